/*
 * A Swing form for one football match: the competition, both clubs' lineups and coaches, the
 * stadium, the date and time, the referee and two assistants. It can save them to, and load them
 * from, an ISO-8859-1 XML file. The constructor builds every widget into static fields, and the
 * static methods read those fields, so the constructor must run before any of them. Saving writes
 * the string built by compileXML. Loading reads the whole file into one string, which readAndSet
 * then consumes forward, tag by tag, through parseField and parseTeamSector.
 */
package view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class Editor extends JFrame {

	private static final long serialVersionUID = 1L;
	/**
	 * Set once in main. The static widget fields below are assigned by the constructor, so
	 * building a second Editor would point them at the newer frame's widgets.
	 */
	private static Editor frame;
	private static JMenuBar menuBar;
	private static JMenu menu;
	private static JMenuItem menuSalvar;
	private static JMenuItem menuAbrir;
	private static JButton btnTrocarLados;
	private JPanel contentPane;
	private static JTextField jtfCompetition;
	private static JTextField jtfClub1;
	private static JTextField jtfClub2;
	private static JTextField jtfGoalkeeper1;
	private static JTextField jtfDefense1;
	private static JTextField jtfMidfielder1;
	private static JTextField jtfForwards1;
	private static JTextField jtfCoach1;
	private static JTextField jtfGoalkeeper2;
	private static JTextField jtfDefense2;
	private static JTextField jtfMidfielder2;
	private static JTextField jtfForwards2;
	private static JTextField jtfCoach2;
	private static JPanel panelStadiumDate;
	private static JTextField jtfStadium;
	private static JTextField jtfDay;
	private static JTextField jtfMonth;
	private static JTextField jtfYear;
	private static JPanel panelReferee;
	private static JTextField jtfReferee;
	private static JPanel panelAuxiliars;
	private static JTextField jtfAux1;
	private static JTextField jtfAux2;
	private static JTextField jtfClock;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Runs construction on the Swing event thread, where Swing components are meant to be
		// created and changed.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					frame = new Editor();
					frame.setVisible(true);
					// Must come after the constructor, because btnTrocarLados stays null until the
					// constructor assigns it, and calling this earlier would throw
					// NullPointerException.
					setClickListeners();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Each call adds one more listener, so calling it twice would swap the fields twice per click
	 * and leave them as they were.
	 */
	public static void setClickListeners() {
		btnTrocarLados.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Swaps the five lineup rows only; the club name fields keep their places.
				tradeValues(jtfGoalkeeper1, jtfGoalkeeper2);
				tradeValues(jtfDefense1, jtfDefense2);
				tradeValues(jtfMidfielder1, jtfMidfielder2);
				tradeValues(jtfForwards1, jtfForwards2);
				tradeValues(jtfCoach1, jtfCoach2);
			}
		});
	}

	public static void tradeValues(JTextField j1, JTextField j2) {
		// The first value is kept aside because the next line overwrites it.
		String aux = j1.getText();
		j1.setText(j2.getText());
		j2.setText(aux);
	}

	/**
	 * Builds the document by plain string concatenation in a fixed tag order, which readAndSet
	 * relies on when it reads the file back. Field text goes in unchanged.
	 */
	public static String compileXML() {
		String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<game>"
				+ "<competition>" + jtfCompetition.getText()
				+ "</competition><club><name>" + jtfClub1.getText()
				+ "</name><goalkeeper>" + jtfGoalkeeper1.getText()
				+ "</goalkeeper>";
		// Each ", "-separated piece becomes its own element, so "A, B" gives two defender
		// elements, while "A,B" stays one. An empty field splits into a single empty string and
		// writes one empty element.
		for (String s : jtfDefense1.getText().split(", ")) {
			xml += "<defender>" + s + "</defender>";
		}

		for (String s : jtfMidfielder1.getText().split(", ")) {
			xml += "<midfielder>" + s + "</midfielder>";
		}
		for (String s : jtfForwards1.getText().split(", ")) {
			xml += "<forward>" + s + "</forward>";
		}
		xml += "<coach>" + jtfCoach1.getText() + "</coach></club><club><name>"
				+ jtfClub2.getText() + "</name><goalkeeper>"
				+ jtfGoalkeeper2.getText() + "</goalkeeper>";
		for (String s : jtfDefense2.getText().split(", ")) {
			xml += "<defender>" + s + "</defender>";
		}
		for (String s : jtfMidfielder2.getText().split(", ")) {
			xml += "<midfielder>" + s + "</midfielder>";
		}
		for (String s : jtfForwards2.getText().split(", ")) {
			xml += "<forward>" + s + "</forward>";
		}
		xml += "<coach>" + jtfCoach2.getText() + "</coach></club><stadium>"
				+ jtfStadium.getText() + "</stadium><date><year>"
				+ jtfYear.getText() + "</year><month>" + jtfMonth.getText()
				+ "</month><day>" + jtfDay.getText() + "</day><hour>";
		// For "16:00" the hour is "16". Without a colon, indexOf returns -1 and substring(0, -1)
		// throws, so the hour element is left empty.
		try {
			xml += jtfClock.getText().substring(0,
					jtfClock.getText().indexOf(":"))
					+ "</hour>";
		} catch (StringIndexOutOfBoundsException e) {
			xml += "</hour>";
		}
		// Takes the text after the colon, so "16:00" gives "00". Without a colon, indexOf + 1 is 0
		// and the whole text becomes the minute: "1600" gives an empty hour and minute "1600".
		try {
			xml += "<minute>"
					+ jtfClock.getText().substring(
							jtfClock.getText().indexOf(":") + 1);
		} catch (IndexOutOfBoundsException e) {
			xml += "<minute>";
		}
		// The transmission element is fixed text that no field controls.
		xml += "</minute></date><referee>" + jtfReferee.getText()
				+ "</referee><aux1>" + jtfAux1.getText() + "</aux1><aux2>"
				+ jtfAux2.getText()
				+ "</aux2><transmission>Globo</transmission></game>";
		return xml;
	}

	/**
	 * Create the frame.
	 */
	public Editor() {
		// Lays out the home lineup on the west, the away lineup on the east and the swap button in
		// the centre between them. Match details go on top and at the bottom.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 750, 600);
		setTitle("inFLU");
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);

		menuBar = new JMenuBar();
		menu = new JMenu("Arquivo");
		menuBar.add(menu);
		menuAbrir = new JMenuItem("Abrir");
		menuAbrir.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				JFileChooser c = new JFileChooser();
				int rVal = c.showOpenDialog(Editor.this);
				// Only an approved choice loads the file. Cancel just logs, and other results,
				// such as a dialog error, do nothing.
				if (rVal == JFileChooser.APPROVE_OPTION) {
					File file = c.getSelectedFile();
					readAndSet(file);
				}
				if (rVal == JFileChooser.CANCEL_OPTION) {
					System.out.println("You pressed cancel");
				}
			}
		});// end listener
		menu.add(menuAbrir);
		menuSalvar = new JMenuItem("Salvar");
		menuSalvar.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				JFileChooser c = new JFileChooser();
				int rVal = c.showSaveDialog(Editor.this);
				if (rVal == JFileChooser.APPROVE_OPTION) {
					File file = c.getSelectedFile();

					// The name must equal "nextgame.xml" exactly, case included. Any other name
					// only prints that name and writes nothing.
					if (file.getName().equals("nextgame.xml")) {
						String xml = compileXML();

						BufferedWriter writer;
						try {
							// The false flag truncates an existing file. The ISO-8859-1 charset
							// matches the encoding named in compileXML's header and the one
							// readAndSet decodes with.
							writer = new BufferedWriter(
									new OutputStreamWriter(
											new FileOutputStream(file, false),
											"ISO-8859-1"));
							writer.write(xml);
							// Closing the writer flushes its buffer; without it the text could
							// stay unwritten.
							writer.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else
						System.out.println("O nome é " + file.getName());
				}
				if (rVal == JFileChooser.CANCEL_OPTION) {
					System.out.println("You pressed cancel");
				}
			}
		});// end listener
		menu.add(menuSalvar);
		setJMenuBar(menuBar);

		btnTrocarLados = new JButton("Trocar lados");
		// In BorderLayout's CENTER region the button is stretched to fill the space left between
		// the side panels.
		btnTrocarLados.setPreferredSize(new Dimension(23, 23));
		btnTrocarLados.setIcon(UIManager.getIcon("OptionPane.warningIcon"));
		btnTrocarLados
				.setToolTipText("Clique para trocar as escalações entre casa/visitante");
		contentPane.add(btnTrocarLados, BorderLayout.CENTER);

		JPanel panelTop = new JPanel();
		panelTop.setBorder(new EmptyBorder(5, 5, 5, 5));
		panelTop.setLayout(new BorderLayout(0, 0));
		contentPane.add(panelTop, BorderLayout.NORTH);

		jtfCompetition = new JTextField();
		jtfCompetition.setToolTipText("Competição");
		panelTop.add(jtfCompetition, BorderLayout.NORTH);
		jtfCompetition.setColumns(10);

		jtfClub1 = new JTextField();
		jtfClub1.setToolTipText("Clube 1");
		panelTop.add(jtfClub1, BorderLayout.WEST);
		jtfClub1.setColumns(10);

		jtfClub2 = new JTextField();
		jtfClub2.setToolTipText("Clube 2");
		panelTop.add(jtfClub2, BorderLayout.EAST);
		jtfClub2.setColumns(10);

		JPanel panelWest = new JPanel();
		panelWest.setBorder(new EmptyBorder(5, 5, 5, 5));
		// Zero rows with one column stacks the fields vertically in adding order. panelEast
		// repeats the same order, so matching rows line up for the swap.
		panelWest.setLayout(new GridLayout(0, 1));
		contentPane.add(panelWest, BorderLayout.WEST);

		jtfGoalkeeper1 = new JTextField();
		jtfGoalkeeper1.setToolTipText("Goleiro");
		panelWest.add(jtfGoalkeeper1);
		jtfGoalkeeper1.setColumns(10);

		jtfDefense1 = new JTextField();
		jtfDefense1.setToolTipText("Defesa");
		panelWest.add(jtfDefense1);
		jtfDefense1.setColumns(10);

		jtfMidfielder1 = new JTextField();
		jtfMidfielder1.setToolTipText("Meio");
		panelWest.add(jtfMidfielder1);
		jtfMidfielder1.setColumns(10);

		jtfForwards1 = new JTextField();
		jtfForwards1.setToolTipText("Ataque");
		panelWest.add(jtfForwards1);
		jtfForwards1.setColumns(10);

		jtfCoach1 = new JTextField();
		jtfCoach1.setToolTipText("Técnico");
		panelWest.add(jtfCoach1);
		jtfCoach1.setColumns(10);

		JPanel panelEast = new JPanel();
		panelEast.setBorder(new EmptyBorder(5, 5, 5, 5));
		panelEast.setLayout(new GridLayout(0, 1));
		contentPane.add(panelEast, BorderLayout.EAST);

		jtfGoalkeeper2 = new JTextField();
		jtfGoalkeeper2.setToolTipText("Goleiro");
		panelEast.add(jtfGoalkeeper2);
		jtfGoalkeeper2.setColumns(10);

		jtfDefense2 = new JTextField();
		jtfDefense2.setToolTipText("Defesa");
		panelEast.add(jtfDefense2);
		jtfDefense2.setColumns(10);

		jtfMidfielder2 = new JTextField();
		jtfMidfielder2.setToolTipText("Meio");
		panelEast.add(jtfMidfielder2);
		jtfMidfielder2.setColumns(10);

		jtfForwards2 = new JTextField();
		jtfForwards2.setToolTipText("Ataque");
		panelEast.add(jtfForwards2);
		jtfForwards2.setColumns(10);

		jtfCoach2 = new JTextField();
		jtfCoach2.setToolTipText("Técnico");
		panelEast.add(jtfCoach2);
		jtfCoach2.setColumns(10);

		JPanel panelBottom = new JPanel();
		panelBottom.setBorder(new EmptyBorder(5, 5, 5, 5));
		panelBottom.setLayout(new BorderLayout(0, 0));
		contentPane.add(panelBottom, BorderLayout.SOUTH);

		panelStadiumDate = new JPanel();
		panelStadiumDate.setBorder(new EmptyBorder(5, 5, 5, 5));
		panelStadiumDate.setLayout(new BorderLayout(0, 0));
		panelBottom.add(panelStadiumDate, BorderLayout.NORTH);

		jtfStadium = new JTextField();
		jtfStadium.setToolTipText("Estádio");
		panelStadiumDate.add(jtfStadium, BorderLayout.NORTH);
		jtfStadium.setColumns(10);

		jtfDay = new JTextField();
		jtfDay.setToolTipText("Data - Dia");
		panelStadiumDate.add(jtfDay, BorderLayout.WEST);
		jtfDay.setColumns(10);

		jtfMonth = new JTextField();
		jtfMonth.setToolTipText("Data - Mês");
		panelStadiumDate.add(jtfMonth, BorderLayout.CENTER);
		jtfMonth.setColumns(10);

		jtfYear = new JTextField();
		jtfYear.setToolTipText("Data - Ano");
		panelStadiumDate.add(jtfYear, BorderLayout.EAST);
		jtfYear.setColumns(10);

		panelReferee = new JPanel();
		panelReferee.setBorder(new EmptyBorder(5, 5, 5, 5));
		panelReferee.setLayout(new BorderLayout(0, 0));
		panelBottom.add(panelReferee, BorderLayout.CENTER);

		jtfReferee = new JTextField();
		jtfReferee.setToolTipText("Árbitro");
		panelReferee.add(jtfReferee, BorderLayout.CENTER);
		jtfReferee.setColumns(10);

		panelAuxiliars = new JPanel();
		panelAuxiliars.setBorder(new EmptyBorder(5, 5, 5, 5));
		panelAuxiliars.setLayout(new BorderLayout(0, 0));
		panelBottom.add(panelAuxiliars, BorderLayout.SOUTH);

		jtfAux1 = new JTextField();
		jtfAux1.setToolTipText("Auxiliar 1");
		panelAuxiliars.add(jtfAux1, BorderLayout.WEST);
		jtfAux1.setColumns(10);

		jtfAux2 = new JTextField();
		jtfAux2.setToolTipText("Auxiliar 2");
		panelAuxiliars.add(jtfAux2, BorderLayout.EAST);
		jtfAux2.setColumns(10);

		jtfClock = new JTextField();
		// compileXML splits this value at the first colon into hour and minute.
		jtfClock.setToolTipText("Horário - Formato -> 16:00");
		panelAuxiliars.add(jtfClock, BorderLayout.CENTER);
		jtfClock.setColumns(10);

	}

	/**
	 * Returns on a read error before any field changes. After a successful read, each parse call
	 * narrows the string, so the calls must follow the order compileXML writes.
	 */
	private static void readAndSet(File file) {
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		BufferedReader reader = null;
		String xml;
		try {
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
			reader = new BufferedReader(new InputStreamReader(bis,
					"ISO-8859-1"));
			xml = "";
			// readLine drops the line terminators, so lines are joined with no separator; tags
			// split across lines still match.
			for (String line = reader.readLine(); line != null; line = reader
					.readLine())
				xml += line;
			fis.close();
			bis.close();
			reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// Each call cuts the string to just after the tag it found, so the next search starts
		// there. This is why the second "<name>" search finds the away club rather than the home
		// one.
		xml = parseField(xml, jtfCompetition, "<competition>");

		xml = parseField(xml, jtfClub1, "<name>");

		xml = parseField(xml, jtfGoalkeeper1, "<goalkeeper>");

		xml = parseTeamSector(xml, jtfDefense1, "<defender>");

		xml = parseTeamSector(xml, jtfMidfielder1, "<midfielder>");

		xml = parseTeamSector(xml, jtfForwards1, "<forward>");

		xml = parseField(xml, jtfCoach1, "<coach>");

		xml = parseField(xml, jtfClub2, "<name>");

		xml = parseField(xml, jtfGoalkeeper2, "<goalkeeper>");

		xml = parseTeamSector(xml, jtfDefense2, "<defender>");
		xml = parseTeamSector(xml, jtfMidfielder2, "<midfielder>");

		xml = parseTeamSector(xml, jtfForwards2, "<forward>");
		xml = parseField(xml, jtfCoach2, "<coach>");

		xml = parseField(xml, jtfStadium, "<stadium>");

		xml = parseField(xml, jtfYear, "<year>");

		xml = parseField(xml, jtfMonth, "<month>");

		xml = parseField(xml, jtfDay, "<day>");

		// Reads the hour into the clock field first and saves it with a colon, because the minute
		// parse below overwrites the same field.
		xml = parseField(xml, jtfClock, "<hour>");
		String hour = jtfClock.getText() + ":";

		xml = parseField(xml, jtfClock, "<minute>");
		// Recombines the parts: hour "16" and minute "00" give "16:00", the format compileXML
		// splits again.
		jtfClock.setText(hour + jtfClock.getText());

		xml = parseField(xml, jtfReferee, "<referee>");

		xml = parseField(xml, jtfAux1, "<aux1>");

		xml = parseField(xml, jtfAux2, "<aux2>");
	}

	// Joins all consecutive entries of the tag within the current club
	// into a comma-separated list.
	private static String parseTeamSector(String xml, JTextField jtf, String tag) {
		// The first entry is taken unconditionally. If the tag is missing, indexOf returns -1 and
		// the cut starts tag.length() - 1 characters in.
		xml = xml.substring(xml.indexOf(tag) + tag.length());
		String tagClose = tag.replace("<", "</");
		// Turns "<defender>" into "</defender>" to find where the first entry's text ends.
		String entries = xml.substring(0, xml.indexOf(tagClose)) + ", ";
		// Collects further entries only while the next opening tag comes before the current club's
		// closing tag. This keeps the away club's defenders out of the home list. For example,
		// "<defender>A</defender><defender>B</defender>...</club>" gives "A, B, ".
		while (xml.indexOf(tag) != -1 && xml.indexOf(tag) <= xml.indexOf(
				"</club>")) {

			xml = xml.substring(xml.indexOf(tag) + tag.length());
			entries += xml.substring(0, xml.indexOf(tagClose)) + ", ";
		}
		try {
			// Drops the trailing ", " that every appended entry carries. For example, "A", "B"
			// builds "A, B, " and becomes "A, B".
			entries = entries.substring(0, entries.length() - 2);
			jtf.setText(entries);
		} catch (IndexOutOfBoundsException e) {
			jtf.setText("");
		}
		return xml;
	}

	/**
	 * For "<day>05</day><hour>..." the field gets "05" and the returned string starts at
	 * "05</day>". The value stays in the returned string, and later searches skip past it. If the
	 * closing tag is absent, substring(0, -1) throws StringIndexOutOfBoundsException, and
	 * readAndSet does not catch it, so fields set by earlier calls keep their new text.
	 */
	private static String parseField(String xml, JTextField jtf, String tag) {
		String tagClose = tag.replace("<", "</");
		xml = xml.substring(xml.indexOf(tag) + tag.length());
		jtf.setText(xml.substring(0, xml.indexOf(tagClose)));
		return xml;
	}

}
