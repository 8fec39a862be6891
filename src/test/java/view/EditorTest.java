/*
 * Drives the editor's real window end to end: main is started once, and its static text fields,
 * menu items and swap button are then read by reflection. Every test shares that single window and
 * the static field map, so each test writes its own values before it acts. Values are set and read
 * through the event queue. Saving and opening go through the program's own file chooser, which
 * choose finds among the open windows and answers. It also captures whatever the program prints
 * meanwhile.
 */
package view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/** Runs the program as main starts it and drives its own button, menu items and file chooser. */
class EditorTest {

	/**
	 * Names of static text fields in Editor; their order is also the order of the maps built
	 * below.
	 */
	private static final String[] FIELDS = { "jtfCompetition", "jtfClub1", "jtfClub2",
			"jtfGoalkeeper1", "jtfDefense1", "jtfMidfielder1", "jtfForwards1", "jtfCoach1",
			"jtfGoalkeeper2", "jtfDefense2", "jtfMidfielder2", "jtfForwards2", "jtfCoach2",
			"jtfStadium", "jtfDay", "jtfMonth", "jtfYear", "jtfClock", "jtfReferee", "jtfAux1",
			"jtfAux2" };

	private static final Map<String, JTextField> fields = new LinkedHashMap<>();

	/**
	 * JUnit gives each test method a fresh directory, which the file count in the save test
	 * depends on.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void start() throws Exception {
		Editor.main(new String[0]);
		// Waiting on an empty task lets any GUI work that main posted to the event queue run
		// before the fields are looked up.
		EventQueue.invokeAndWait(() -> {
		});
		for (String name : FIELDS)
			fields.put(name, (JTextField) field(name));
	}

	private static Object field(String name) throws Exception {
		Field f = Editor.class.getDeclaredField(name);
		f.setAccessible(true);
		// Passing null works only because the fields are static.
		return f.get(null);
	}

	private static Map<String, String> sheet() {
		Map<String, String> s = new LinkedHashMap<>();
		for (String name : FIELDS)
			s.put(name, name.substring(3));
		s.put("jtfDefense1", "Ana, Bia, Cris");
		s.put("jtfMidfielder1", "Davi, Edu");
		s.put("jtfForwards1", "Fabio, Gil");
		s.put("jtfDefense2", "Hugo, Ivo");
		s.put("jtfMidfielder2", "Jonas, Kaio");
		s.put("jtfForwards2", "Leo, Mauro");
		s.put("jtfStadium", "Maracanã");
		s.put("jtfClock", "16:00");
		return s;
	}

	private static void fill(Map<String, String> s) throws Exception {
		// Text is set on the event thread, as Swing components expect.
		EventQueue.invokeAndWait(() -> s.forEach((name, text) -> fields.get(name).setText(text)));
	}

	private static Map<String, String> read() throws Exception {
		Map<String, String> s = new LinkedHashMap<>();
		EventQueue.invokeAndWait(() -> fields.forEach((name, jtf) -> s.put(name, jtf.getText())));
		return s;
	}

	/**
	 * Clicks the menu item, waits for the chooser it opens, picks the file (null cancels) and
	 * returns what the program printed meanwhile.
	 */
	private static String choose(String item, File file) throws Exception {
		JMenuItem menuItem = (JMenuItem) field(item);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The stream flushes automatically, so messages reach the buffer as they are printed.
		System.setOut(new PrintStream(printed, true));
		try {
			CountDownLatch done = new CountDownLatch(1);
			// The click is posted without waiting, because a modal chooser blocks inside doClick
			// until it is answered. The latch then marks when the whole menu action has returned.
			EventQueue.invokeLater(() -> {
				menuItem.doClick();
				done.countDown();
			});
			AtomicReference<JFileChooser> chooser = new AtomicReference<>();
			// Polls every 50 ms for up to 200 tries, about 10 seconds, and stops once a chooser is
			// found.
			for (int i = 0; i < 200 && chooser.get() == null; i++) {
				Thread.sleep(50);
				EventQueue.invokeAndWait(() -> {
					for (Window w : Window.getWindows())
						if (w.isShowing() && chooser.get() == null)
							chooser.set(find(w));
				});
			}
			assertNotNull(chooser.get(), "no file chooser opened");
			EventQueue.invokeAndWait(() -> {
				if (file == null) {
					chooser.get().cancelSelection();
				} else {
					chooser.get().setSelectedFile(file);
					chooser.get().approveSelection();
				}
			});
			// Waits until the save or open has finished, so callers can check files and fields
			// right away.
			assertTrue(done.await(10, TimeUnit.SECONDS));
		} finally {
			// Restored in finally so a failed assertion does not leave System.out captured.
			System.setOut(out);
		}
		return printed.toString();
	}

	private static JFileChooser find(Container c) {
		for (Component k : c.getComponents()) {
			// Searches depth first through nested containers and returns the first chooser found.
			JFileChooser found = k instanceof JFileChooser ? (JFileChooser) k
					: k instanceof Container ? find((Container) k) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	void startOpensTheWindowWithItsMenuAndSwapButton() throws Exception {
		JFrame frame = (JFrame) field("frame");
		assertNotNull(frame, "main did not build the window");
		assertTrue(frame.isShowing());
		assertFalse(frame.getTitle().isEmpty());
		JMenu menu = frame.getJMenuBar().getMenu(0);
		assertEquals("Arquivo", menu.getText());
		assertEquals("Abrir", menu.getItem(0).getText());
		assertEquals("Salvar", menu.getItem(1).getText());
		JButton swap = (JButton) field("btnTrocarLados");
		assertEquals("Trocar lados", swap.getText());
		assertNotNull(swap.getIcon());
	}

	@Test
	void trocarLadosSwapsTheSquadsButNotTheClubs() throws Exception {
		Map<String, String> before = sheet();
		fill(before);
		JButton swap = (JButton) field("btnTrocarLados");
		// doClick runs on the event thread and returns after the swap listener has run.
		EventQueue.invokeAndWait(swap::doClick);
		Map<String, String> after = read();
		for (String sector : new String[] { "Goalkeeper", "Defense", "Midfielder", "Forwards",
				"Coach" }) {
			assertEquals(before.get("jtf" + sector + "2"), after.get("jtf" + sector + "1"));
			assertEquals(before.get("jtf" + sector + "1"), after.get("jtf" + sector + "2"));
		}
		assertEquals(before.get("jtfClub1"), after.get("jtfClub1"));
		assertEquals(before.get("jtfClub2"), after.get("jtfClub2"));
	}

	@Test
	void salvarWritesTheSheetOnlyToNextgameXml() throws Exception {
		fill(sheet());
		File saved = dir.resolve("nextgame.xml").toFile();
		choose("menuSalvar", saved);
		// The file is decoded as ISO-8859-1, so the accented stadium name only matches if it was
		// written in that encoding.
		String xml = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(xml.contains("<stadium>Maracanã</stadium>"), xml);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(saved);
		NodeList defenders = doc.getElementsByTagName("defender");
		// Five defenders: Ana, Bia and Cris from side 1, then Hugo and Ivo from side 2. Item 3 is
		// therefore side 2's first, and the list entries come back trimmed of spaces.
		assertEquals(5, defenders.getLength());
		assertEquals("Ana", defenders.item(0).getTextContent());
		assertEquals("Cris", defenders.item(2).getTextContent());
		assertEquals("Hugo", defenders.item(3).getTextContent());
		assertEquals("Club2", doc.getElementsByTagName("name").item(1).getTextContent());
		// The clock text 16:00 is stored as separate hour and minute elements.
		assertEquals("16", doc.getElementsByTagName("hour").item(0).getTextContent());
		assertEquals("00", doc.getElementsByTagName("minute").item(0).getTextContent());

		File other = dir.resolve("jogo.xml").toFile();
		// Saving under any other name only prints a message that names the file, and nothing is
		// written.
		assertTrue(choose("menuSalvar", other).contains("jogo.xml"));
		assertFalse(other.exists());
		assertFalse(choose("menuSalvar", null).isEmpty());
		// Only nextgame.xml exists, so neither the second save nor the cancelled one created a
		// file.
		assertEquals(1, dir.toFile().list().length);
	}

	@Test
	void abrirFillsEveryFieldBack() throws Exception {
		Map<String, String> s = sheet();
		// Side 2 gets one-name lists, so round trips with a single entry are covered too.
		s.put("jtfDefense2", "Zé");
		s.put("jtfMidfielder2", "Solo");
		s.put("jtfForwards2", "Fredinho");
		fill(s);
		File saved = dir.resolve("nextgame.xml").toFile();
		choose("menuSalvar", saved);
		Map<String, String> empty = new LinkedHashMap<>();
		for (String name : FIELDS)
			empty.put(name, "");
		// Clearing every field first ensures the final values can only have come from the opened
		// file.
		fill(empty);
		choose("menuAbrir", saved);
		assertEquals(s, read());
	}
}
