package de.valnelio.soulstone.options.ui;
import static de.valnelio.azatothbasic.swing.SwingToolkit.addLabel;
import static de.valnelio.azatothbasic.swing.SwingToolkit.buildButton;
import static de.valnelio.azatothbasic.swing.SwingToolkit.buildLabel;
import static de.valnelio.azatothbasic.swing.SwingToolkit.buildPair;
import static de.valnelio.azatothbasic.swing.SwingToolkit.buildSpace;

import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.swing.AdditionPanel;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;
import de.valnelio.soulstone.chargen.data.PlayerStat;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.data.options.Path;
import de.valnelio.soulstone.chargen.data.options.Race;
import de.valnelio.soulstone.chargen.data.options.Skill;
import de.valnelio.soulstone.chargen.data.options.SkillGrant;
import de.valnelio.soulstone.chargen.management.CharacterManagement;
import de.valnelio.soulstone.chargen.ui.OptionDisplay;
import de.valnelio.soulstone.options.ui.support.ButtonLabelOnComboBoxChanger;
import de.valnelio.soulstone.options.ui.support.DestinationEditorHeaderPanel;
import de.valnelio.soulstone.options.ui.support.ItemEditorPanel;
import de.valnelio.soulstone.options.ui.support.PathEditorHeaderPanel;
import de.valnelio.soulstone.options.ui.support.RaceEditorHeaderPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

/**
 * Panel to edit the options/ options sets. Also displays the current options.
 */
public class OptionEditor extends JPanel {
	private static final long serialVersionUID = 2533035886514558759L;

	/** Width (or height or size) of side panels, in pixels */
	private static final int SIDE_SIZE = 250;

	/** KEy used to store all options in the database */
	private static final String KEY_OPTIONS = "options";

	/** Width (or height or size) of labels, indirectly also of components, in pixels */
	public static final int LABEL_SIZE = 70;

	/**
	 * A stated name for the path to be used for stuff that is not contained in other paths; <strong>must not</strong> be used as name for any other thing!
	 */
	public static final String UNATTACHED_PATH_NAME = "unattached";

	/**
	 * A stated name for the path to be used for stuff that should appear on every path; <strong>must not</strong> be used as name for any other thing!
	 */
	public static final String EVERYTHING_PATH_NAME = "everything";

	/**
	 * This type name is also listed in FORBIDDEN_OPTION_TYPES, so header options are skipped when
	 * found inside a context.
	 */
	private static final String TYPE_VISUAL_HEADER = "header";

	/** Prefix for races to display in the list (without family) */
	private static final String UI_RACE_PREFIX = "Race ";

	/** Prefix for racial families to display in the list */
	private static final String UI_RACIAL_FAMILY_PREFIX = "Family ";

	/** Prefix for pathes to display in the list (without groups) */
	private static final String UI_PATH_PREFIX = "Path ";

	/** Prefix for path groups to display in the list */
	private static final String UI_PATH_GROUP_PREFIX = "Group ";

	/** List of types that will be ignored if found in a context option */
	private static final List<String> FORBIDDEN_OPTION_TYPES = ListToolkit.convertToList("race", "destination", "path", "subDocument", "item",
		"enchantment", TYPE_VISUAL_HEADER, "pathSegment", "destinationType");

	/** Interface to the database */
	private Storage database;

	/** Overall management */
	private CharacterManagement management;

	/** The fallback path for options that should appear at nearly every side: templates, child levels, ... */
	private Path unattachedPath;

	/** The fallback path for all options; these will appear on every path */
	private Path everythingPath;

	private OptionDisplay display;

	private ConceptEditor conceptEditor;

	/** List of contexts */
	private JList<Option> liContexts;

	/** List of the options of the current context */
	private JList<Option> liOptions;

	/** Button panel for the context options that is displayed optionally */
	private JPanel paButtons;

	/** Button panel above the context options that buttons that might be displayed or not displayed based on the context */
	private JPanel paButtonHost;

	/** Button enabled for any suited option to apply directly on a set of options */
	private JButton buSet;

	/** Button enabled for new options always */
	private JButton buNew;

	/** Button to copy an option */
	private JButton buCopy;

	/** Button for deleting contexts or options */
	private JButton buDelete;

	/** For the context selection */
	private JComboBox<String> cbType;

	/** Policy to react or ignore changes in {@link #liOptions} */
	private boolean reactToLiOptionsChanges;

	/** Panel containing all context editors */
	private JPanel paEditor;

	/** Header panel for the race */
	private RaceEditorHeaderPanel raceHeader;

	/** Header panel for the destination */
	private DestinationEditorHeaderPanel destinationHeader;

	/** Header panel for the path */
	private PathEditorHeaderPanel pathHeader;

	private ItemEditorPanel itemEditor;

	/** Current context type */
	private String currentType;

	/** Current context */
	private Option currentContext;

	/** Current single option editor */
	private SingleOptionEditorPanel currentOptionPanel;

	/** IDs of all edited documents */
	private Set<String> editedIDs;

	/** Type filter text for {@link #liContexts} */
	private JTextField tfFilterTop1;

	/** Name filter text for {@link #liContexts} */
	private JTextField tfFilterTop2;

	/** Type filter text for {@link #liOptions} */
	private JTextField tfFilterBottom1;

	/** Name filter text for {@link #liOptions} */
	private JTextField tfFilterBottom2;

	/**
	 * Restricts liOptions to options without destination attachments. Any change to it requests a
	 * reload of the lower list.
	 */
	private JCheckBox cbNoDestination;

	/** Condition for triggering a reload of {@link #liContexts} */
	private boolean reloadTopRequested;

	/** Condition for triggering a reload of {@link #liOptions} */
	private boolean reloadBottomRequested;

	/**
	 * Builds the west display with the save, info and context buttons, the east context and option
	 * lists, and the center editor area. It then starts the background reload loop.
	 */
	public OptionEditor(Storage database, CharacterManagement management) {
		super(new BorderLayout());
		this.database = database;
		this.management = management;
		reloadTopRequested = false;
		reloadBottomRequested = false;
		editedIDs = new HashSet<>();

		unattachedPath = new Path();
		unattachedPath.setName(UNATTACHED_PATH_NAME);
		everythingPath = new Path();
		everythingPath.setName(EVERYTHING_PATH_NAME);

		// The left side has the current context and a button panel for the current context options
		JPanel paWest = new JPanel(new GridLayout(0, 1));
		// The side width is the content width plus the vertical scroll bar and 4 pixels of slack,
		// so 250 pixels of content still fit when a scroll bar shows. With a 17-pixel scroll bar
		// this gives 271.
		int sidePanelWidth = SIDE_SIZE + new JScrollBar(SwingConstants.VERTICAL).getPreferredSize().width + 4;
		// Only the width matters here, because BorderLayout stretches the west component to the
		// full height. The height of 1 is just a placeholder.
		paWest.setPreferredSize(new Dimension(sidePanelWidth, 1));
		add(paWest, BorderLayout.WEST);

		JPanel paWestTop = new JPanel(new BorderLayout());
		paWest.add(paWestTop);
		display = new OptionDisplay(true, database, management);
		display.setPreferredSize(new Dimension(sidePanelWidth, 1));
		paWestTop.add(display, BorderLayout.CENTER);

		conceptEditor = new ConceptEditor(paWest, database);

		int buttonsInRow = 3;
		JPanel paLocalButtonHost = new JPanel(new GridLayout(0, buttonsInRow));
		JButton button = buildButton("save", "", event -> save());
		// Each of the three buttons gets a third of SIDE_SIZE, so 250 / 3 = 83 pixels.
		button.setPreferredSize(new Dimension(SIDE_SIZE / buttonsInRow, button.getPreferredSize().height));
		paLocalButtonHost.add(button);
		String infoText = "You can add player stats to variables like <ARC> or <.5ARC> (the latter for a factor)";
		infoText += "\nWithin a power, you can refer to the power itself with ~, while <power:xxx> refers to the power xxx";
		infoText += "\nTo add several bonuses to variables, separate them by + or -";
		infoText += "\nTo add the effect from pathes or races use <effect:race> or <effect:xxx>";
		infoText += "\nxxx is primary/secondary/other followed by major/minor/target/exploit";
		infoText += "\nxxx in case of 'target', add how the target is addressed, like 'target:the target' or 'target:an enemy within 5'";
		infoText += "\notherpath is the name of the other path; only applicable for path options";
		infoText += "\nYou can add player stats and variables to anything else like <.2MyVar>";
		infoText += "\nYou can add the level like <level> and calculate with it";
		infoText += "\nYou can add text to replace via <1:text to replace>. If the slot provides replacement for the given number,";
		infoText += "\nit will be slotted in there, otherwise it will be the stated text ('text to replace').";
		infoText += "\nThe available player stats are:\n";
		int infoIndex = 0;
		for (PlayerStat stat : PlayerStat.values()) {
			infoText += stat.toString() + "   ";
			infoIndex++;
			// Line breaks come after the 9th, 13th, 17th, 21st and 25th stat. The first line holds
			// nine stats and each later line four, and any stats after the 25th stay on the last
			// line.
			if (infoIndex == 9 || infoIndex == 13 || infoIndex == 17 || infoIndex == 21 || infoIndex == 25) {
				infoText += "\n";
			}
		}
		// The dialog lambda needs an effectively final copy, because infoText is reassigned in the
		// loop above.
		String infoTextStatic = infoText;
		button = buildButton("info", "", event -> JOptionPane.showMessageDialog(this, infoTextStatic, "Info", JOptionPane.INFORMATION_MESSAGE));
		button.setPreferredSize(new Dimension(SIDE_SIZE / buttonsInRow, button.getPreferredSize().height));
		paLocalButtonHost.add(button);
		button = buildButton("context", "", event -> showContextInfo());
		button.setPreferredSize(new Dimension(SIDE_SIZE / buttonsInRow, button.getPreferredSize().height));
		paLocalButtonHost.add(button);

		JPanel buSidePanel = new JPanel(new BorderLayout());
		buSidePanel.add(paLocalButtonHost, BorderLayout.WEST);
		paWestTop.add(buSidePanel, BorderLayout.SOUTH);

		// East side holds context (and title) selection and option list comprising the current context
		AdditionPanel paEast = new AdditionPanel();
		paEast.setPreferredSize(new Dimension(SIDE_SIZE, 1));
		add(paEast, BorderLayout.EAST);
		cbType = new JComboBox<>();
		cbType.addItem("race");
		cbType.addItem("destination");
		cbType.addItem("path");
		cbType.addItem("item");
		// This selection happens before the action listener is added, so it does not call
		// selectType.
		cbType.setSelectedItem("path");
		cbType.addActionListener(event -> selectType(StringToolkit.toString(cbType.getSelectedItem())));
		paEast.append(addLabel("Type", cbType, LABEL_SIZE));

		tfFilterTop1 = new JTextField();
		tfFilterTop1.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		// Caret listeners only raise a flag, and the loop thread does the actual reload. So fast
		// typing causes at most one reload per 750 ms cycle instead of one reload per keystroke.
		tfFilterTop1.addCaretListener(caretEvent -> reloadTopRequested = true);
		tfFilterTop2 = new JTextField();
		tfFilterTop2.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		tfFilterTop2.addCaretListener(caretEvent -> reloadTopRequested = true);
		paEast.append(buildSpace(2));
		paEast.append(addLabel("Filter", tfFilterTop1, LABEL_SIZE));
		paEast.append(buildSpace(2));
		paEast.append(addLabel("Filter", tfFilterTop2, LABEL_SIZE));
		paEast.append(buildSpace(2));
		liContexts = new JList<>();
		liContexts.addListSelectionListener(selectionEvent -> {
			display.show(liContexts.getSelectedValue());
		});
		liContexts.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		liContexts.setCellRenderer((list, element, index, selected, hasFocus) -> render(true, list, element, index, selected, hasFocus));
		JScrollPane scrollPane = new JScrollPane(liContexts, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		// Only the height of 200 counts, because the AdditionPanel decides the width.
		scrollPane.setPreferredSize(new Dimension(0, 200));
		paEast.append(scrollPane);

		JButton buLeft = buildButton("new ...", event -> newContext());
		new ButtonLabelOnComboBoxChanger("new ", cbType, buLeft);
		JButton buRight = buildButton("load ...", event -> loadContext());
		new ButtonLabelOnComboBoxChanger("load ", cbType, buRight);
		paEast.append(buildPair(buLeft, buRight));

		buLeft = buildButton("delete ...", event -> deleteContext());
		new ButtonLabelOnComboBoxChanger("delete ", cbType, buLeft);
		buRight = buildButton("legacy import", event -> importContext());
		buRight = buildButton("rework categories", event -> reworkCategories());
		paEast.append(buildPair(buLeft, buRight));

		tfFilterBottom1 = new JTextField();
		tfFilterBottom1.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		tfFilterBottom1.addCaretListener(caretEvent -> reloadBottomRequested = true);
		tfFilterBottom2 = new JTextField();
		tfFilterBottom2.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		tfFilterBottom2.addCaretListener(caretEvent -> reloadBottomRequested = true);
		cbNoDestination = new JCheckBox("Only without destination attachments");
		cbNoDestination.setSelected(false);
		// A change listener on a check box fires on every button model change, including hover and
		// press. Toggling is not the only thing that requests a reload.
		cbNoDestination.addChangeListener(changeEvent -> reloadBottomRequested = true);
		paEast.append(buildSpace(2));
		paEast.append(addLabel("Filter", tfFilterBottom1, LABEL_SIZE));
		paEast.append(buildSpace(2));
		paEast.append(addLabel("Filter", tfFilterBottom2, LABEL_SIZE));
		paEast.append(buildSpace(2));
		paEast.append(cbNoDestination);
		paEast.append(buildSpace(2));
		liOptions = new JList<>();
		reactToLiOptionsChanges = true;
		liOptions.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		liOptions.setCellRenderer((list, element, index, selected, hasFocus) -> render(false, list, element, index, selected, hasFocus));
		liOptions.addListSelectionListener(selectionEvent -> {
			// Intermediate events during a drag or shift-selection are skipped, so optionSelected
			// runs once per finished selection change.
			if (!selectionEvent.getValueIsAdjusting()) {
				optionSelected();
			}
		});
		scrollPane = new JScrollPane(liOptions, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		JPanel paLowerList = new JPanel(new BorderLayout());
		paEast.append(paLowerList);
		paLowerList.add(scrollPane, BorderLayout.CENTER);
		paButtons = new JPanel(new GridLayout(0, 2));
		paButtonHost = new JPanel(new BorderLayout());
		paLowerList.add(paButtonHost, BorderLayout.SOUTH);
		buSet = buildButton("fill option set", event -> newOptionSet());
		buSet.setEnabled(false);
		paButtons.add(buSet);
		buNew = buildButton("new option", event -> newOption());
		buNew.setEnabled(false);
		paButtons.add(buNew);
		buCopy = buildButton("copy option", event -> copyOption());
		buCopy.setEnabled(false);
		paButtons.add(buCopy);
		buDelete = buildButton("delete option", event -> deleteOption());
		buDelete.setEnabled(false);
		paButtons.add(buDelete);
		JButton buToClipboard = buildButton("to clipboard", event -> copyOptionToClipboard());
		buToClipboard.setEnabled(true);
		paButtons.add(buToClipboard);
		JButton buFromClipboard = buildButton("from clipboard", event -> copyOptionFromClipboard());
		buFromClipboard.setEnabled(true);
		paButtons.add(buFromClipboard);
		JButton buStats = buildButton("modify stat", event -> modifyStat());
		buStats.setEnabled(true);
		paButtons.add(buStats);
		JButton buVariables = buildButton("modify variable", event -> modifyVariable());
		buVariables.setEnabled(true);
		paButtons.add(buVariables);
		// JComboBox fires its action event on every setSelectedItem or setSelectedIndex, so this
		// runs selectType("race") once at startup. It is placed after the lists, filters and
		// buttons have been built.
		cbType.setSelectedIndex(0);

		// Center holds the editor panels
		paEditor = new JPanel(new BorderLayout());
		paEditor.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		add(paEditor, BorderLayout.CENTER);

		raceHeader = new RaceEditorHeaderPanel();
		destinationHeader = new DestinationEditorHeaderPanel();
		pathHeader = new PathEditorHeaderPanel(database);
		itemEditor = new ItemEditorPanel(management);

		// The thread is a daemon, so the endless loop does not keep the JVM alive after the window
		// closes.
		Thread loopThread = new Thread(() -> loop());
		loopThread.setDaemon(true);
		loopThread.start();
	}

	/**
	 * Polls the reload flags every 750 ms and reloads the lists off the event thread. Exceptions
	 * are swallowed, so one failed reload never ends the loop.
	 */
	private void loop() {
		while (true) {
			try {
				// A top reload always includes a bottom reload, because the option list depends on
				// the context list. Both flags are cleared only after both reloads.
				if (reloadTopRequested) {
					reloadTop(true);
					reloadBottom(true);
					reloadTopRequested = false;
					reloadBottomRequested = false;
				} else if (reloadBottomRequested) {
					reloadBottom(true);
					reloadBottomRequested = false;
				}
			} catch (Exception e) {
			}
			TimeToolkit.sleep(750);
		}
	}

	/**
	 * Shows statistics for the type that is currently selected in the type combo box. Types not
	 * covered by the switch get a placeholder text.
	 */
	private void showContextInfo() {
		Object info = null;
		switch (currentType) {
		case "race":
			info = getRaceInfoText();
			break;
		case "destination":
			info = getDestinationInfoText();
			break;
		case "path":
			info = getPathInfoText();
			break;
		case "item":
			info = getItemInfoText();
			break;
		default:
			info = "This has to be implemented yet.";
		}

		// The message may be a Swing component, which JOptionPane displays directly, as well as a
		// string.
		JOptionPane.showMessageDialog(this, info, "Context info", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Returns a panel rather than a string, so the info dialog can show a table layout. Races and
	 * skills are read fresh from the database on each call.
	 */
	private Object getRaceInfoText() {
		// The range 0 to Integer.MAX_VALUE loads every race document.
		List<Race> races = database.silentGetDocuments("race", 0, Integer.MAX_VALUE).stream().map(d -> new Race(d)).collect(Collectors.toList());
		int alpha = 0;
		int nonAlpha = 0;
		for (Race race : races) {
			if (race.isAlpha()) {
				alpha++;
			} else {
				nonAlpha++;
			}
		}
		JLabel laCount = buildLabel("Race count: " + races.size() + " (" + nonAlpha + " usable, " + alpha + " alpha)", null, true);
		// Each array has one slot per defense stat, read in the order of the stats array below
		// (DUR, REF, WIL, MGS). addDefenseToArray must fill them in that same order.
		int[] primary = new int[4];
		int[] secondary = new int[4];
		int[] tertiary = new int[4];
		int[] all = new int[4];
		int[] alphaPrimary = new int[4];
		int[] alphaSecondary = new int[4];
		int[] alphaTertiary = new int[4];
		int[] alphaAll = new int[4];
		// Alpha races are counted in separate arrays, so the first columns show usable races only
		// and the "all" columns can add both groups.
		for (Race race : races) {
			int[] primaryTarget;
			int[] secondaryTarget;
			int[] tertiaryTarget;
			int[] allTarget;
			if (race.isAlpha()) {
				primaryTarget = alphaPrimary;
				secondaryTarget = alphaSecondary;
				tertiaryTarget = alphaTertiary;
				allTarget = alphaAll;
			} else {
				primaryTarget = primary;
				secondaryTarget = secondary;
				tertiaryTarget = tertiary;
				allTarget = all;
			}
			addDefenseToArray(race.getPreferredDefense(0), primaryTarget, 1);
			addDefenseToArray(race.getPreferredDefense(1), secondaryTarget, 1);
			addDefenseToArray(race.getPreferredDefense(2), tertiaryTarget, 1);
			// The cumulated column weights the preferences 3/2/1. A race preferring DUR, then REF,
			// then WIL adds 3 to DUR, 2 to REF and 1 to WIL.
			addDefenseToArray(race.getPreferredDefense(0), allTarget, 3);
			addDefenseToArray(race.getPreferredDefense(1), allTarget, 2);
			addDefenseToArray(race.getPreferredDefense(2), allTarget, 1);
		}
		// There are nine columns, matching the nine header labels, and each stat row below adds
		// exactly nine labels.
		JPanel paDefenses = new JPanel(new GridLayout(0, 9));
		paDefenses.add(buildLabel("Defense", null, true));
		paDefenses.add(buildLabel("Primary", null, true));
		paDefenses.add(buildLabel("Secondary", null, true));
		paDefenses.add(buildLabel("Tertiary", null, true));
		paDefenses.add(buildLabel("Cumulated", null, true));
		paDefenses.add(buildLabel("Primary all", null, true));
		paDefenses.add(buildLabel("Secondary all", null, true));
		paDefenses.add(buildLabel("Tertiary all", null, true));
		paDefenses.add(buildLabel("Cumulated all", null, true));
		PlayerStat[] stats = { PlayerStat.DUR, PlayerStat.REF, PlayerStat.WIL, PlayerStat.MGS };
		for (int i = 0; i < stats.length; i++) {
			paDefenses.add(buildLabel(PlayerStat.getStatReadable((stats[i]))));
			paDefenses.add(buildLabel(primary[i] + ""));
			paDefenses.add(buildLabel(secondary[i] + ""));
			paDefenses.add(buildLabel(tertiary[i] + ""));
			paDefenses.add(buildLabel(all[i] + ""));
			// The "all" columns are the usable count plus the alpha count for the same slot.
			paDefenses.add(buildLabel((primary[i] + alphaPrimary[i]) + ""));
			paDefenses.add(buildLabel((secondary[i] + alphaSecondary[i]) + ""));
			paDefenses.add(buildLabel((tertiary[i] + alphaTertiary[i]) + ""));
			paDefenses.add(buildLabel((all[i] + alphaAll[i]) + ""));
		}

		List<String> skillGrants = new ArrayList<>();
		for (Race race : races) {
			// Racial parts 0, 1, 2 and -1 are all scanned. A skill granted by several parts, or by
			// several races, is counted once per grant.
			for (Option part : ListToolkit.convertToList(race.getRacialPart(0), race.getRacialPart(1),
				race.getRacialPart(2), race.getRacialPart(-1))) {
				for (SkillGrant skill : part.getGrantedSkills()) {
					skillGrants.add(skill.getSkillID());
				}
			}
		}
		List<Skill> skills = database.silentGetDocuments("skill", 0, Integer.MAX_VALUE).stream().map(d -> new Skill(d)).collect(Collectors.toList());
		// Skills are sorted by descending grant count. A skill granted 5 times comes before one
		// granted 2 times, and skills never granted end up last. The count is recomputed on each
		// comparison.
		skills.sort((first, second) -> {
			return ListToolkit.count(skillGrants, second.getID()) - ListToolkit.count(skillGrants, first.getID());
		});
		// The header label plus two spacers fill the first row of the three-column grid, so the
		// skill entries start on a fresh row.
		JPanel paSkills = new JPanel(new GridLayout(0, 3));
		paSkills.add(buildLabel("Skills", null, true));
		paSkills.add(buildSpace(0));
		paSkills.add(buildSpace(0));
		for (Skill skill : skills) {
			paSkills.add(buildLabel(skill.getName() + ": " + ListToolkit.count(skillGrants, skill.getID())));
		}

		AdditionPanel panel = new AdditionPanel(5);
		panel.append(laCount);
		panel.append(paDefenses);
		panel.append(paSkills);
		return panel;
	}

}
