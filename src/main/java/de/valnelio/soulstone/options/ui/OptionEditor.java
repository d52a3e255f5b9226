/*
 * Swing panel for editing character options kept in a document store. A context type chosen on the
 * east side lists stored contexts through two text filters; loading one fills the lower list with
 * its own parts and every stored option whose requirements attach it to that context, grouped
 * under header entries. Selecting an entry puts a matching editor in the center and previews it on
 * the west side, and save stores the edited document. Filter fields and batch actions only raise
 * two volatile flags, which a daemon thread polls and turns into list reloads on the event thread.
 * Most actions read the shared currentType and currentContext.
 */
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
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.json.JSONConverter;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.soulstone.chargen.data.options.CustomOption;
import de.valnelio.soulstone.options.ui.support.DatabaseAccessor;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JComponent;
import de.valnelio.soulstone.chargen.data.ItemSlot;
import de.valnelio.soulstone.chargen.data.Slot;
import de.valnelio.soulstone.chargen.data.options.DefiningOption;
import de.valnelio.soulstone.chargen.data.options.Destination;
import de.valnelio.soulstone.chargen.data.options.Item;
import de.valnelio.soulstone.chargen.data.options.PathSegment;
import de.valnelio.soulstone.chargen.support.ColorDB;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.Comparator;
import de.valnelio.soulstone.chargen.data.Requirement;
import de.valnelio.soulstone.options.ui.support.OptionModification;
import java.util.Vector;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import de.valnelio.soulstone.chargen.data.Feature;
import de.valnelio.soulstone.chargen.data.Power;
import de.valnelio.soulstone.options.legacy.Converter;
import java.io.File;
import java.util.Iterator;
import javax.swing.JFileChooser;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.swing.AutoCompletionField;
import de.valnelio.azatothbasic.document.MutableDocument;
import javax.swing.ImageIcon;
import javax.swing.JTextArea;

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
	 * Type given to the synthetic entries that head each container group in the option list;
	 * render draws entries of this type in bold, contains passes them through the filters and
	 * optionSelected ignores them. It is also in the forbidden list, so the list builders never
	 * scan a container of this name for attachments.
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
		"enchantment", TYPE_VISUAL_HEADER, "pathSegment", "destinationType", "rules");

	/** Interface to the database */
	private Storage database;

	/** Overall management */
	private CharacterManagement management;

	/** The fallback path for options that should appear at nearly every side: templates, child levels, ... */
	private Path unattachedPath;

	/** The fallback path for all options; these will appear on every path */
	private Path everythingPath;

	/**
	 * Preview on the west side; it shows whatever context is highlighted in the context list and,
	 * through optionSelected, the selected option or its context.
	 */
	private OptionDisplay display;

	/**
	 * Gets the west panel as host at construction; optionSelected passes it each selected entry,
	 * and save hands it the document to be stored just before the store.
	 */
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

	/**
	 * Editor for the item context itself; when the item entry is selected, save builds a fresh
	 * Item from this panel instead of from a single-option editor.
	 */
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
	 * When checked, the list builders for race, destination and path contexts drop every option
	 * with a destination type requirement, also one nested in an "or"; the item list does not look
	 * at it.
	 */
	private JCheckBox cbNoDestination;

	/** Condition for triggering a reload of {@link #liContexts} */
	private volatile boolean reloadTopRequested;

	/** Condition for triggering a reload of {@link #liOptions} */
	private volatile boolean reloadBottomRequested;

	/**
	 * Builds the west side (display, concept editor, save, info and context buttons), the east
	 * side (type chooser, filtered context list, context buttons, filtered option list, option
	 * buttons) and the center editor host, then starts the reload thread. The order matters: the
	 * combo box selection at the end of the east side runs selectType, which needs the context
	 * filters, the option list and the button panels to exist already.
	 */
	public OptionEditor(Storage database, CharacterManagement management) {
		super(new BorderLayout());
		this.database = database;
		this.management = management;
		reloadTopRequested = false;
		reloadBottomRequested = false;
		editedIDs = new HashSet<>();

		// These two paths live only in memory: reloadContextList puts them at the top of the path
		// list and reloadPathSubmenu recognizes them by reference, so these same instances must
		// stay in use for the unattached and everything views to work.
		unattachedPath = new Path();
		unattachedPath.setName(UNATTACHED_PATH_NAME);
		everythingPath = new Path();
		everythingPath.setName(EVERYTHING_PATH_NAME);

		// The left side has the current context and a button panel for the current context options
		JPanel paWest = new JPanel(new GridLayout(0, 1));
		// Side panels are SIDE_SIZE plus room for a vertical scroll bar plus a 4-pixel margin;
		// with a scroll bar that prefers 17 pixels this gives 250 + 17 + 4 = 271 pixels. In the
		// west of a BorderLayout only the preferred width counts, so the height of 1 is stretched
		// to fill.
		int sidePanelWidth = SIDE_SIZE + new JScrollBar(SwingConstants.VERTICAL).getPreferredSize().width + 4;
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
		// Each of the three buttons gets a third of SIDE_SIZE by integer division, 250 / 3 = 83
		// pixels, keeping its own preferred height.
		button.setPreferredSize(new Dimension(SIDE_SIZE / buttonsInRow, button.getPreferredSize().height));
		paLocalButtonHost.add(button);
		// Help text for the variable and placeholder syntax used in option texts; it ends with the
		// names of all player stats.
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
			// Breaks after the 9th, 13th, 17th, 21st and 25th stat, so the first row holds nine
			// names and the next rows four each; any stats after the 25th continue on the last
			// row.
			if (infoIndex == 9 || infoIndex == 13 || infoIndex == 17 || infoIndex == 21 || infoIndex == 25) {
				infoText += "\n";
			}
		}
		// The lambda below needs an effectively final variable, and infoText is reassigned in the
		// loop, so its final value is copied here.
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
		// Set before the listener is added, so this fires no selectType; the real first selection
		// happens at the end of the east side with index 0.
		cbType.setSelectedItem("path");
		// Changing the type only swaps the context list; what happens to the loaded context and
		// its option list is decided in selectType.
		cbType.addActionListener(event -> selectType(StringToolkit.toString(cbType.getSelectedItem())));
		paEast.append(addLabel("Type", cbType, LABEL_SIZE));

		tfFilterTop1 = new JTextField();
		tfFilterTop1.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		// Caret listeners fire on every caret move, typed or clicked; they only raise the flag, so
		// the loop thread folds a burst of keystrokes into one reload at its next poll.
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
		// Highlighting a context only previews it; it becomes the edited context only through the
		// load button in loadContext.
		liContexts.addListSelectionListener(selectionEvent -> {
			display.show(liContexts.getSelectedValue());
		});
		liContexts.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The first argument true asks render for the compact context form, which for destinations
		// adds their sorted type list.
		liContexts.setCellRenderer((list, element, index, selected, hasFocus) -> render(true, list, element, index, selected, hasFocus));
		JScrollPane scrollPane = new JScrollPane(liContexts, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		scrollPane.setPreferredSize(new Dimension(0, 200));
		paEast.append(scrollPane);

		// The new, load and delete buttons act on whatever type the combo box last set as
		// currentType.
		JButton buLeft = buildButton("new ...", event -> newContext());
		new ButtonLabelOnComboBoxChanger("new ", cbType, buLeft);
		JButton buRight = buildButton("load ...", event -> loadContext());
		new ButtonLabelOnComboBoxChanger("load ", cbType, buRight);
		paEast.append(buildPair(buLeft, buRight));

		buLeft = buildButton("delete ...", event -> deleteContext());
		new ButtonLabelOnComboBoxChanger("delete ", cbType, buLeft);
		buRight = buildButton("legacy import", event -> importContext());
		paEast.append(buildPair(buLeft, buRight));
		// Category rework runs over all containers, independent of the chosen type.
		paEast.append(buildButton("rework categories", event -> reworkCategories()));

		tfFilterBottom1 = new JTextField();
		tfFilterBottom1.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		tfFilterBottom1.addCaretListener(caretEvent -> reloadBottomRequested = true);
		tfFilterBottom2 = new JTextField();
		tfFilterBottom2.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		tfFilterBottom2.addCaretListener(caretEvent -> reloadBottomRequested = true);
		cbNoDestination = new JCheckBox("Only without destination attachments");
		cbNoDestination.setSelected(false);
		// A checkbox's change listener also fires on rollover and press, not only on toggling;
		// each event merely raises the reload flag, so the loop still reloads at most once per
		// poll.
		cbNoDestination.addChangeListener(changeEvent -> reloadBottomRequested = true);
		paEast.append(buildSpace(2));
		paEast.append(addLabel("Filter", tfFilterBottom1, LABEL_SIZE));
		paEast.append(buildSpace(2));
		paEast.append(addLabel("Filter", tfFilterBottom2, LABEL_SIZE));
		paEast.append(buildSpace(2));
		paEast.append(cbNoDestination);
		paEast.append(buildSpace(2));
		liOptions = new JList<>();
		// The list builders clear this flag around their programmatic reselection so
		// optionSelected does not rebuild the editor, and restore it in finally blocks.
		reactToLiOptionsChanges = true;
		liOptions.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		liOptions.setCellRenderer((list, element, index, selected, hasFocus) -> render(false, list, element, index, selected, hasFocus));
		// Mouse drags report a series of adjusting events; only the final one opens an editor.
		liOptions.addListSelectionListener(selectionEvent -> {
			if (!selectionEvent.getValueIsAdjusting()) {
				optionSelected();
			}
		});
		scrollPane = new JScrollPane(liOptions, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		JPanel paLowerList = new JPanel(new BorderLayout());
		paEast.append(paLowerList);
		paLowerList.add(scrollPane, BorderLayout.CENTER);
		// This panel is not added yet; selectType puts it into paButtonHost once a type is chosen,
		// after emptying the host.
		paButtons = new JPanel(new GridLayout(0, 2));
		paButtonHost = new JPanel(new BorderLayout());
		paLowerList.add(paButtonHost, BorderLayout.SOUTH);
		// These four start disabled: loadContext enables new, and fill option set only for path
		// contexts, while optionSelected decides copy and delete for the chosen entry.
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
		// Fires the combo box listener, so selectType("race") sets currentType, fills the context
		// list and adds the option buttons; it must run after every component those steps touch
		// has been built.
		cbType.setSelectedIndex(0);

		// Center holds the editor panels
		paEditor = new JPanel(new BorderLayout());
		paEditor.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		add(paEditor, BorderLayout.CENTER);

		raceHeader = new RaceEditorHeaderPanel();
		destinationHeader = new DestinationEditorHeaderPanel();
		// The header panels and item editor are built once and reused; optionSelected only swaps
		// them into the editor host and feeds them the current context.
		pathHeader = new PathEditorHeaderPanel(database);
		itemEditor = new ItemEditorPanel(management);

		// Daemon thread, so the endless polling loop never keeps the application alive on its own.
		Thread loopThread = new Thread(() -> loop());
		loopThread.setDaemon(true);
		loopThread.start();
	}

	/**
	 * Polls the reload flags every 750 ms and runs the reloads on the event thread. Exceptions
	 * are swallowed, so one failed reload never ends the loop.
	 */
	private void loop() {
		while (true) {
			try {
				// A top reload always includes a bottom reload, because the option list depends on
				// the context list. The flags are cleared on the event thread just before the
				// reloads, so requests raised meanwhile are kept for the next cycle.
				if (reloadTopRequested) {
					SwingUtilities.invokeAndWait(() -> {
						reloadTopRequested = false;
						reloadBottomRequested = false;
						reloadTop(true);
						reloadBottom(true);
					});
				} else if (reloadBottomRequested) {
					SwingUtilities.invokeAndWait(() -> {
						reloadBottomRequested = false;
						reloadBottom(true);
					});
				}
			} catch (Exception e) {
			}
			TimeToolkit.sleep(750);
		}
	}

	/**
	 * Picks statistics by the combo box type, not by the loaded context; the race and path
	 * branches return a panel, the others a string, and the message dialog accepts either.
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

		JOptionPane.showMessageDialog(this, info, "Context info", JOptionPane.INFORMATION_MESSAGE);
	}

	private Object getRaceInfoText() {
		// Loads every race document and counts how many are marked alpha; for 10 races with 2
		// alpha the label reads "Race count: 10 (8 usable, 2 alpha)".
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
		// Each array has one slot per defense in the order DUR, REF, WIL, MGS, the same order
		// addDefenseToArray and the stats array below use.
		int[] primary = new int[4];
		int[] secondary = new int[4];
		int[] tertiary = new int[4];
		int[] all = new int[4];
		int[] alphaPrimary = new int[4];
		int[] alphaSecondary = new int[4];
		int[] alphaTertiary = new int[4];
		int[] alphaAll = new int[4];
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
			// The rank columns count each preference once, while the cumulated column weighs them
			// 3, 2 and 1 by rank. A race preferring REF, then DUR, then WIL adds 3 to REF, 2 to
			// DUR and 1 to WIL there.
			addDefenseToArray(race.getPreferredDefense(0), primaryTarget, 1);
			addDefenseToArray(race.getPreferredDefense(1), secondaryTarget, 1);
			addDefenseToArray(race.getPreferredDefense(2), tertiaryTarget, 1);
			addDefenseToArray(race.getPreferredDefense(0), allTarget, 3);
			addDefenseToArray(race.getPreferredDefense(1), allTarget, 2);
			addDefenseToArray(race.getPreferredDefense(2), allTarget, 1);
		}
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
			// The four "all" columns add the alpha tallies to the usable ones, so they cover every
			// race, while the first four numeric columns cover usable races only.
			paDefenses.add(buildLabel((primary[i] + alphaPrimary[i]) + ""));
			paDefenses.add(buildLabel((secondary[i] + alphaSecondary[i]) + ""));
			paDefenses.add(buildLabel((tertiary[i] + alphaTertiary[i]) + ""));
			paDefenses.add(buildLabel((all[i] + alphaAll[i]) + ""));
		}

		List<String> skillGrants = new ArrayList<>();
		for (Race race : races) {
			// Collects skill IDs granted by the four racial parts, indexes 0, 1, 2 and -1; a skill
			// granted twice appears twice, so the counts below are grant counts.
			for (Option part : ListToolkit.convertToList(race.getRacialPart(0), race.getRacialPart(1),
				race.getRacialPart(2), race.getRacialPart(-1))) {
				for (SkillGrant skill : part.getGrantedSkills()) {
					skillGrants.add(skill.getSkillID());
				}
			}
		}
		List<Skill> skills = database.silentGetDocuments("skill", 0, Integer.MAX_VALUE).stream().map(d -> new Skill(d)).collect(Collectors.toList());
		// Sorts by descending grant count by subtracting counts; List.sort is stable, so skills
		// with equal counts, including all never-granted ones at 0, keep their database order.
		skills.sort((first, second) -> {
			return ListToolkit.count(skillGrants, second.getID()) - ListToolkit.count(skillGrants, first.getID());
		});
		JPanel paSkills = new JPanel(new GridLayout(0, 3));
		paSkills.add(buildLabel("Skills", null, true));
		// Two empty cells complete the heading row of the three-column grid, so skill entries
		// start on a new row.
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


    private Object getDestinationInfoText() {
        return "No context info available.";
    }

    /**
     * Creates an info panel with statistics and such about the stored paths.
     * @return panel with path statistics
     */
    private Object getPathInfoText() {
        List<Path> paths = database.silentGetDocuments("path", 0, Integer.MAX_VALUE).stream()
                .map(document -> new Path(document)).collect(Collectors.toList());
        int alpha = 0;
        int nonAlpha = 0;
        for (Path path : paths) {
            if (path.isAlpha()) {
                alpha ++;
            } else {
                nonAlpha ++;
            }
        }
        JLabel laCount = SwingToolkit.buildLabel(
                "Path count: " + paths.size() + " ("
                + nonAlpha + " usable, "
                + alpha + " alpha)", null, true);
        // Defense stats
        int[] primary = new int[4];
        int[] secondary = new int[4];
        int[] tertiary = new int[4];
        int[] all = new int[4];
        int[] alphaPrimary = new int[4];
        int[] alphaSecondary = new int[4];
        int[] alphaTertiary = new int[4];
        int[] alphaAll = new int[4];
        for (Path path : paths) {
            int[] targetPrimary;
            int[] targetSecondary;
            int[] targetTertiary;
            int[] targetAll;
            if (path.isAlpha()) {
                targetPrimary = alphaPrimary;
                targetSecondary = alphaSecondary;
                targetTertiary = alphaTertiary;
                targetAll = alphaAll;
            } else {
                targetPrimary = primary;
                targetSecondary = secondary;
                targetTertiary = tertiary;
                targetAll = all;
            }
            // Same weighting as for races: 1 in each rank column and 3, 2, 1 by rank in the
            // cumulated column, with alpha paths tallied apart and only added in the "all"
            // columns.
            addDefenseToArray(path.getPreferredDefense(0), targetPrimary, 1);
            addDefenseToArray(path.getPreferredDefense(1), targetSecondary, 1);
            addDefenseToArray(path.getPreferredDefense(2), targetTertiary, 1);
            addDefenseToArray(path.getPreferredDefense(0), targetAll, 3);
            addDefenseToArray(path.getPreferredDefense(1), targetAll, 2);
            addDefenseToArray(path.getPreferredDefense(2), targetAll, 1);
        }
        JPanel paDefenses = new JPanel(new GridLayout(0, 9));
        paDefenses.add(SwingToolkit.buildLabel("Defense", null, true));
        paDefenses.add(SwingToolkit.buildLabel("Primary", null, true));
        paDefenses.add(SwingToolkit.buildLabel("Secondary", null, true));
        paDefenses.add(SwingToolkit.buildLabel("Tertiary", null, true));
        paDefenses.add(SwingToolkit.buildLabel("Cumulated", null, true));
        paDefenses.add(SwingToolkit.buildLabel("Primary all", null, true));
        paDefenses.add(SwingToolkit.buildLabel("Secondary all", null, true));
        paDefenses.add(SwingToolkit.buildLabel("Tertiary all", null, true));
        paDefenses.add(SwingToolkit.buildLabel("Cumulated all", null, true));
        PlayerStat[] stats = new PlayerStat[]{PlayerStat.DUR, PlayerStat.REF,
                                              PlayerStat.WIL, PlayerStat.MGS};
        for (int i = 0; i < stats.length; i ++) {
            paDefenses.add(SwingToolkit.buildLabel(PlayerStat.getStatReadable(stats[i])));
            paDefenses.add(SwingToolkit.buildLabel(primary[i] + ""));
            paDefenses.add(SwingToolkit.buildLabel(secondary[i] + ""));
            paDefenses.add(SwingToolkit.buildLabel(tertiary[i] + ""));
            paDefenses.add(SwingToolkit.buildLabel(all[i] + ""));
            paDefenses.add(SwingToolkit.buildLabel((primary[i] + alphaPrimary[i]) + ""));
            paDefenses.add(SwingToolkit.buildLabel((secondary[i] + alphaSecondary[i]) + ""));
            paDefenses.add(SwingToolkit.buildLabel((tertiary[i] + alphaTertiary[i]) + ""));
            paDefenses.add(SwingToolkit.buildLabel((all[i] + alphaAll[i]) + ""));
        }
        // Skills
        List<String> skills = new ArrayList<>();
        for (Path path : paths) {
            // Counts skills granted directly by paths, once per grant.
            for (SkillGrant skill : path.getGrantedSkills()) {
                skills.add(skill.getSkillID());
            }
        }
        List<Skill> completeSkills = database.silentGetDocuments("skill", 0, Integer.MAX_VALUE)
                .stream().map(document -> new Skill(document)).collect(Collectors.toList());
        completeSkills.sort((a, b) -> (ListToolkit.count(skills, b.getID()) - ListToolkit
                .count(skills, a.getID())));
        JPanel paSkills = new JPanel(new GridLayout(0, 3));
        paSkills.add(SwingToolkit.buildLabel("Skills", null, true));
        paSkills.add(SwingToolkit.buildSpace(0));
        paSkills.add(SwingToolkit.buildSpace(0));
        for (Skill skill : completeSkills) {
            paSkills.add(SwingToolkit.buildLabel(skill.getName() + ": "
                    + ListToolkit.count(skills, skill.getID())));
        }
        // Destination-Types
        JComponent paTypes = buildRaceDestinationDependencies(false, paths);
        // Skill Groups
        List<String> skillGroups = DatabaseAccessor.getSkillGroups(database);
        skills.sort((a, b) -> (a.compareTo(b)));
        List<Skill> skillList = database.silentGetDocuments("skill", 0, Integer.MAX_VALUE)
                     .stream().map(document -> new Skill(document)).collect(Collectors.toList());
        // One line per skill group in the order the accessor returns the groups, listing its
        // members' names alphabetically, such as "combat (2): Archery, Fencing".
        JPanel paSkillGroups = new JPanel(new GridLayout(0, 1));
        paSkillGroups.add(SwingToolkit.buildLabel("Skills", null, true));
        for (String group : skillGroups) {
            List<String> members = new ArrayList<>();
            for (Skill egg : skillList) {
                if (egg.getGroup().equals(group)) {
                    members.add(egg.getName());
                }
            }
            members.sort((a, b) -> (a.compareTo(b)));
            String text = group;
            text += " (" + members.size() + "): ";
            text += ListToolkit.convertToString(members, ", ");
            paSkillGroups.add(SwingToolkit.buildLabel(text));
        }
        // Special path stuff
        int major = 0;
        int minor = 0;
        int target = 0;
        int exploit = 0;
        // Scans every container except "rules" for the effect markers from the help text; each
        // document counts at most once per marker however often it contains it, and lowering the
        // JSON makes the match ignore case, so "<effect:otherMajor>" counts toward Major.
        for (String container : database.silentGetContainers()) {
            if (!container.equals("rules")) {
                List<Document> documents = database.silentGetDocuments(container, 0, Integer.MAX_VALUE);
                for (Document doc : documents) {
                    String json = JSONConverter.getJSON(doc);
                    json = json.toLowerCase();
                    if (json.contains("effect:othermajor")) major ++;
                    if (json.contains("effect:otherminor")) minor ++;
                    if (json.contains("effect:othertarget")) target ++;
                    if (json.contains("effect:otherexploit")) exploit ++;
                }
            }
        }
        JPanel paOtherPath = new JPanel(new GridLayout(0, 4));
        paOtherPath.add(SwingToolkit.buildLabel("Other path", null, true));
        paOtherPath.add(SwingToolkit.buildSpace(0));
        paOtherPath.add(SwingToolkit.buildSpace(0));
        paOtherPath.add(SwingToolkit.buildSpace(0));
        paOtherPath.add(SwingToolkit.buildLabel("Major: " + major));
        paOtherPath.add(SwingToolkit.buildLabel("Minor: " + minor));
        paOtherPath.add(SwingToolkit.buildLabel("Target: " + target));
        paOtherPath.add(SwingToolkit.buildLabel("Exploit: " + exploit));
        // Spells
        JPanel paSpells = new JPanel(new BorderLayout());
        paSpells.add(SwingToolkit.buildLabel("Spells", null, true), BorderLayout.NORTH);
        List<CustomOption> spells = database.silentGetDocuments("spell", 0, Integer.MAX_VALUE)
                .stream().map(document -> new CustomOption(document)).collect(Collectors.toList());
        Set<String> firsts = new HashSet<>();
        Set<String> doubles1 = new HashSet<>();
        Set<String> seconds = new HashSet<>();
        Set<String> doubles2 = new HashSet<>();
        Set<String> thirds = new HashSet<>();
        Set<String> doubles3 = new HashSet<>();
        // Collect name parts that occur more than once at the same position in spell names
        for (CustomOption spell : spells) {
            String name = spell.getName();
            // Only names with at least two spaces are compared: "Frost Bolt of Ice" splits into
            // first "Frost", second "Bolt" and rest "of Ice", while a two-word name such as "Fire
            // Bolt" is skipped entirely. A part becomes a double when an earlier spell already had
            // it at the same position.
            if (name.contains(" ")) {
                String first = StringToolkit.cutToFirst(name, " ");
                name = StringToolkit.cutAfterFirst(name, " ");
                if (name.contains(" ")) {
                    String second = StringToolkit.cutToFirst(name, " ");
                    name = StringToolkit.cutAfterFirst(name, " ");
                    if (firsts.contains(first)) {
                        doubles1.add(first);
                    }
                    if (seconds.contains(second)) {
                        doubles2.add(second);
                    }
                    if (thirds.contains(name)) {
                        doubles3.add(name);
                    }
                    firsts.add(first);
                    seconds.add(second);
                    thirds.add(name);
                }
            }
        }
        String doublesText;
        if (!doubles1.isEmpty() || !doubles2.isEmpty() || !doubles3.isEmpty()) {
            doublesText = "";
            int doubleIndex = 0;
            for (Set<String> doubles : ListToolkit.convertToList(doubles1, doubles2, doubles3)) {
                if (!doubles.isEmpty()) {
                    doublesText += "Doubles ";
                    // The index grows only for non-empty sets, so lines are numbered by what is
                    // shown: if only second parts repeat, the single line reads "Doubles 1".
                    doublesText += ++ doubleIndex;
                    doublesText += ": ";
                    doublesText += ListToolkit.convertToString(doubles.stream()
                                                              .sorted().collect(Collectors.toList()), ", ");
                    doublesText += "\n";
                }
            }
            // At least one set is non-empty here, so the text ends with a newline, which this
            // removes.
            doublesText = doublesText.substring(0, doublesText.length() - 1);
        } else {
            doublesText = "No doubles :D";
        }
        paSpells.add(SwingToolkit.buildTextArea(doublesText, false));
        AdditionPanel pa = new AdditionPanel(5);
        pa.append(laCount);
        pa.append(paDefenses);
        pa.append(paSkills);
        pa.append(paTypes);
        pa.append(paSkillGroups);
        pa.append(paOtherPath);
        pa.append(paSpells);
        return pa;
    }

    /**
     * Builds a panel with the count of each destination type, the least and most
     * common destination type combinations and the paths of each path group.
     * @return panel with destination type and path group statistics
     */
    private JComponent buildRaceDestinationDependencies(boolean includeAlpha,
                                                        List<Path> paths) {
        // Reassigning the parameter filters into a new list; the caller's list stays unchanged.
        if (!includeAlpha) {
            paths = paths.stream().filter(p -> (!p.isAlpha())).collect(Collectors.toList());
        }
        List<String> destinationTypes = DatabaseAccessor.getDestinationTypes(database);
        destinationTypes.sort((a, b) -> (a.compareTo(b)));
        List<String> groups = new ArrayList<>();
        Map<String, Integer> singleMap = new HashMap<>();
        Map<String, Integer> tripleMap = new HashMap<>();
        // Builds every three-type combination with i < j < k from the sorted type list, so each
        // key lists its types alphabetically, like the sorted list
        // getRequiredDestinationTypesForPath returns. With types a, b, c, d this gives four keys
        // such as "a / b / c" and "b / c / d", each starting at 0.
        for (int i = 0; i < destinationTypes.size(); i ++) {
            String typeA = destinationTypes.get(i);
            singleMap.put(typeA, 0);
            for (int j = i + 1; j < destinationTypes.size(); j ++) {
                String typeB = destinationTypes.get(j);
                for (int k = j + 1; k < destinationTypes.size(); k ++) {
                    String typeC = destinationTypes.get(k);
                    String combinationName = typeA + " / " + typeB
                                           + " / " + typeC;
                    tripleMap.put(combinationName, 0);
                }
            }
        }
        for (Path path : paths) {
            String group = path.getPathGroup();
            if (!groups.contains(group)) {
                groups.add(group);
            }
            // The required types are distinct, so each path adds at most 1 to each type's single
            // count.
            List<String> types = getRequiredDestinationTypesForPath(path);
            for (String type : destinationTypes) {
                if (types.contains(type)) {
                    singleMap.put(type, singleMap.get(type) + 1);
                }
            }
            // Only paths requiring exactly three types count toward combinations; a path with two
            // or four types only adds to the single counts.
            if (types.size() == 3) {
                String combinationName = ListToolkit.convertToString(types, " / ");
                tripleMap.put(combinationName, tripleMap.get(combinationName) + 1);
            }
        }
        AdditionPanel paTypes = new AdditionPanel(2);
        if (includeAlpha) {
            paTypes.append(SwingToolkit.buildLabel("Destination types (with alpha)", null, true));
        } else {
            paTypes.append(SwingToolkit.buildLabel("Destination types", null, true));
        }
        JPanel paSingleTypes = new JPanel(new GridLayout(0, 4));
        for (String type : destinationTypes) {
            paSingleTypes.add(SwingToolkit.buildLabel(type + ": " + singleMap.get(type)));
        }
        paTypes.append(paSingleTypes);
        List<String> combinations = new ArrayList<>(tripleMap.keySet());
        Collections.sort(combinations);
        // Finds the lowest and highest combination count, then collects every combination hitting
        // each.
        int min = Integer.MAX_VALUE;
        int max = 0;
        for (String combination : combinations) {
            int value = tripleMap.get(combination);
            if (value < min) {
                min = value;
            }
            if (value > max) {
                max = value;
            }
        }
        List<String> minCombinations = new ArrayList<>();
        List<String> maxCombinations = new ArrayList<>();
        for (String combination : combinations) {
            int value = tripleMap.get(combination);
            if (value == min) {
                minCombinations.add(combination);
            }
            if (value == max) {
                maxCombinations.add(combination);
            }
        }
        // If all combinations share one count, a single sentence replaces both lists, such as
        // "Each destination type combination exists 1 times in paths."
        if (min != max) {
            JPanel paMin = new JPanel(new GridLayout(0, 4));
            paMin.add(SwingToolkit.buildLabel("Minimum count (" + min + "):"));
            for (String combination : minCombinations) {
                paMin.add(SwingToolkit.buildLabel(combination));
            }
            paTypes.append(paMin);
            JPanel paMax = new JPanel(new GridLayout(0, 4));
            paMax.add(SwingToolkit.buildLabel("Maximum count (" + max + "):"));
            for (String combination : maxCombinations) {
                paMax.add(SwingToolkit.buildLabel(combination));
            }
            paTypes.append(paMax);
        } else {
            paTypes.append(SwingToolkit.buildLabel("Each destination type combination exists "
                                                 + min + " times in paths."));
        }
        // Groups were collected in order of first appearance; sorting makes the listing
        // alphabetical, while the path names inside each group keep the order of the path list.
        groups.sort((a, b) -> (a.compareTo(b)));
        if (includeAlpha) {
            paTypes.append(SwingToolkit.buildLabel("Path groups (with alpha)", null, true));
        } else {
            paTypes.append(SwingToolkit.buildLabel("Path groups", null, true));
        }
        JPanel paGroups = new JPanel(new GridLayout(0, 1));
        for (String group : groups) {
            List<String> pathNames = new ArrayList<>();
            for (Path path : paths) {
                if (path.getPathGroup().equals(group)) {
                    pathNames.add(path.getName());
                }
            }
            String text = StringToolkit.formatWord(group);
            text += " (";
            text += pathNames.size();
            text += "): ";
            text += ListToolkit.convertToString(pathNames, ", ");
            paGroups.add(SwingToolkit.buildLabel(text, null, false));
        }
        paTypes.append(paGroups);
        return paTypes;
    }

    /**
     * Dummy method for item statistics.
     * @return a placeholder text about items
     */
    private Object getItemInfoText() {
        return "This has to be implemented yet.";
    }

    /**
     * Adds a value to the array slot belonging to the given defense.
     */
    private void addDefenseToArray(PlayerStat defense, int[] array, int valueToAdd) {
        // Maps a defense to its array slot, 0 to 3 for DUR, REF, WIL and MGS; any other stat adds
        // nothing.
        switch (defense) {
            case DUR:
                array[0] += valueToAdd;
                break;
            case REF:
                array[1] += valueToAdd;
                break;
            case WIL:
                array[2] += valueToAdd;
                break;
            case MGS:
                array[3] += valueToAdd;
                break;
            default:
                break;
        }
    }


	/**
	 * Draws one list cell as a fresh JLabel. The text starts with a space and adds type-specific
	 * details: races show their formatted family, destinations in the compact form their sorted
	 * types, paths their required types, segments their levels, items their slots and skills their
	 * group. A trailing " *" marks alpha entries.
	 */
	private JComponent render(boolean small, JList<? extends Option> list, Option value, int index, boolean isSelected, boolean cellHasFocus) {
		String result = " ";
		boolean bold = false;
		JLabel pan = new JLabel();
		if (value != null) {
			switch (value.getType()) {
			case "race":
				Race race = new Race(value);
				result += race.getName();
				result += " (";
				result += StringToolkit.formatWord(race.getRacialFamily());
				result += ")";
				if (race.isAlpha()) {
					result += " *";
				}
				break;
			case "destination":
				Destination destination = new Destination(value);
				result += destination.getName();
				if (small) {
					// Duplicate types are removed and the rest sorted, so a destination of types
					// b, a, b shows "[a/b]".
					List<String> typeList = destination.getDestinationTypes();
					ListToolkit.deleteDoubles(typeList);
					Comparator<String> comp = (first, second) -> {
						return (first.compareTo(second));
					};
					typeList.sort(comp);
					result += " [";
					result += ListToolkit.convertToString(typeList, "/");
					result += "]";
				}
				if (destination.isAlpha()) {
					result += " *";
				}
				break;
			case "path":
				Path path = new Path(value);
				result += path.getName();
				{
					// Uses the path's required destination types, already distinct and sorted,
					// joined with "|", such as "[a|b]"; paths without type requirements show no
					// brackets.
					List<String> pathDestinations = getRequiredDestinationTypesForPath(path);
					if (!pathDestinations.isEmpty()) {
						result += " [";
						result += ListToolkit.convertToString(pathDestinations, "|");
						result += "]";
					}
				}
				if (path.isAlpha()) {
					result += " *";
				}
				break;
			case "pathSegment":
				PathSegment segment = new PathSegment(value);
				result += segment.getName();
				{
					List<String> levels = new ArrayList<String>();
					// Shows both availability levels: 0 or anything above the maximum level shows
					// "-", a positive level its number, and a negative level is left out. With a
					// maximum level of 7, a segment with levels 1 and 8 reads " [Levels 1/-]";
					// with only one level listed the label says "Level".
					for (int i = 0; i < 2; ++i) {
						int level = segment.getAvailabilityLevel(i);
						if ((level > management.getMaxLevel()) || (level == 0)) {
							levels.add("-");
						} else if ((level > 0)) {
							levels.add(level + "");
						}
					}
					if (!levels.isEmpty()) {
						result += " [Level";
						result += (levels.size() == 1) ? " " : "s ";
						result += ListToolkit.convertToString(levels, "/");
						result += "]";
					}
				}
				break;
			case "item":
				Item item = new Item(value);
				result += item.getName();
				{
					List<ItemSlot> slots = item.getLegalSlots();
					if (!slots.isEmpty()) {
						result += " [";
						// The joined slot text is lowered and underscores become spaces, so
						// "SOME_SLOT" would read "some slot".
						result += ListToolkit.convertToString(slots, ", ").toLowerCase().replace("_", " ");
						result += "]";
					}
				}
				break;
			case "skill":
				Skill skill = new Skill(value);
				result += skill.getName();
				result += " [";
				result += skill.getGroup();
				result += "]";
				break;
			case "header":
				// Headers show their name without the leading space and in bold; the bold branch
				// below also skips the selection highlight, so a header never looks selected.
				bold = true;
				result = value.getName();
				break;
			default:
				CustomOption option = new CustomOption(value);
				result += option.getName();
	
				// Elite options are underlined by deriving the label font with UNDERLINE_ON added
				// to its existing attributes.
				if (option.isElite()) {
					Font f = pan.getFont();
					 
					//create map with existing attributes of font
					Map<TextAttribute, Object> attributes = new HashMap<>(f.getAttributes());
					 
					//add underline
					attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
					 
					//set derived font to label
					pan.setFont(f.deriveFont(attributes));
				}
			}
		}
		pan.setText(result);
		if (bold) {
			SwingToolkit.makeBold(pan);
		} else if (isSelected) {
			pan.setOpaque(true);
			pan.setBackground(ColorDB.BACKGROUND_SELECTED);
		}
		// IDs reported through addEditInfo show in italics until the next save clears the set.
		if (value != null && editedIDs.contains(value.getID())) {
			SwingToolkit.makeItalic(pan);
		}
		return pan;
	}

	
	/**
	 * Turns the current editor state into one document to store (toSave) and one context to select
	 * afterwards (toShow), depending on the context type and the selected entry; sub-options are
	 * stored alone while the context stays. Any exception is shown with its message and stack
	 * trace instead of propagating; a missing message prints as "null".
	 */
	private void save() {

		if (currentContext == null) { 
			return;
		}

		try { 
			Option toSave = null;
			Option toShow = null;
			switch (currentContext.getType()) {
			case "item":
				if (currentOptionPanel == null) {
					// With the item itself selected, optionSelected dropped the option panel, so a
					// fresh Item with the same ID is filled from the item editor and replaces
					// currentContext.
					Item item = new Item(currentContext.getID());
					itemEditor.insertItem(item);
					toSave = item;
					toShow = item;
					currentContext = item;
	
				} else {
					// An enchantment is being edited: it is stored on its own and the item stays
					// the context.
					Option option = currentOptionPanel.getOption();
	
					toSave = option;
					toShow = currentContext;
				}
				break;
			case "race":
				// The race is rebuilt under the same ID from the header panel; whether it is
				// stored depends on the branch below.
				Race race = new Race(currentContext.getID());
				raceHeader.insertRace(race);
				boolean proceedWithRaceStuff = true;
				if (currentOptionPanel != null) {
					Option option = currentOptionPanel.getOption();
					if ("subDocument".equals(option.getType())) {
						// A racial part is put into the context under its name, and the race is
						// then saved as usual below.
						currentContext.put(option.getName(), option);
					} else {
						// Any other sub-option is stored on its own while the context stays
						// displayed, as in the branches below.
						proceedWithRaceStuff = false;
						toSave = option;
						toShow = currentContext;
					}
				}
				if (proceedWithRaceStuff) {
					// The header supplies the race fields, so the four racial parts, including one
					// just put into the context above, are copied over from the context before
					// storing.
					Race rSource = new Race(currentContext);
					for (int type : new int[]{ 0, 1, 2, -1 }) {
						race.setRacialPart(type, rSource.getRacialPart(type));
					}
					toSave = race;
					toShow = race;
				}
				break;
			case "destination":
				if (currentOptionPanel != null) {
					Option option = currentOptionPanel.getOption();
					switch (option.getType()) {
					case "destination":
						// The destination itself is being edited: it is rebuilt under the same ID
						// from the option panel and the header, and each of its types gets a
						// destinationType document if none exists yet. Without an open option
						// panel nothing is stored, though edit marks are still cleared and the
						// list reloaded.
						Destination destination = new Destination(currentContext.getID());
						currentOptionPanel.fillOption(destination);
						destinationHeader.insertDestination(destination);
						for (String type : destination.getDestinationTypes()) {
							validateDestinationTypeOption(type);
						}
						currentContext.put(option.getName(), option);
						toSave = destination;
						toShow = destination;

						break;
					default:
						toSave = option;
						toShow = currentContext;
						break;
					}
				}
				break;
			case "path":
				if (currentOptionPanel != null) {
					Option option = currentOptionPanel.getOption();
					switch (option.getType()) {
					case "pathSegment":
						// A segment save rebuilds the path from the header under its ID and the
						// segment from the panel under the selected segment's ID, so the stored
						// path keeps that ID for the segment.
						Path path = new Path(currentContext.getID());
						PathSegment segment = new PathSegment(option.getID());
						currentOptionPanel.fillOption(segment);
						pathHeader.insertPath(path);
						// Segments come from the loaded context, not the header; the old segment
						// with the same ID is removed and the edited one appended, so after a save
						// the edited segment sits last while the others survive unchanged.
						List<PathSegment> segs = ((Path) (currentContext)).getSegments();
						PathSegment remove = null;
						for (PathSegment seg : segs) {
							if (seg.getID().equals(segment.getID())) {
								remove = seg;
								break;
							}
						}
						if (remove != null) {
							segs.remove(remove);
						}
						segs.add(segment);
						path.setSegments(segs);
						toSave = path;
						toShow = path;
						break;
					default:
						toSave = option;
						toShow = currentContext;
					}
				}
				break;

			}
			// The concept editor gets the document before the store, so anything it writes into it
			// is stored too; the container is the document's own type.
			if (toSave != null) {
				conceptEditor.apply(toSave);
				database.store(toSave.getType(), toSave);
			}
			// Every italic mark goes, including marks for options edited but not stored by this
			// save.
			editedIDs.clear();
			// Only a context (a defining option or an item) replaces currentContext and is
			// reselected in the context list; a stored sub-option leaves the context list alone.
			if ((toShow != null) && ((toShow instanceof DefiningOption) || (toShow.getType().equals("item")))) {
				currentContext = toShow;
				reloadContextList(toShow.getID());
			}
			// Reloaded without keeping the selection; an empty selection makes optionSelected
			// return early, so the open editor stays in place.
			reloadBottom(false);
		} catch (Exception e) {
			String msg = e.getMessage();
			for (StackTraceElement ste : e.getStackTrace()) {
				msg += "\n" + ste.toString();
			}
			JOptionPane.showMessageDialog(this, msg, "Save failed", JOptionPane.ERROR_MESSAGE);
		}

	}


	/**
	 * Returns the destinationType document stored under the type, creating and storing one named
	 * after the type when the lookup finds nothing. The destination list calls this for every
	 * type, so merely viewing a destination can add documents.
	 */
	private Option validateDestinationTypeOption(String type) {
		Option result;
		Document doc = database.silentGet("destinationType", type);
		if (doc == null) {
			result = new CustomOption("destinationType", type);
			result.setName(type);
			database.silentStore("destinationType", result);
		} else {
			result = Option.convert(doc);
		}
		return (result);
	}


	/**
	 * Remembers the selected context by ID, since the reload builds the list anew from stored
	 * documents.
	 */
	private void reloadTop(boolean keepSelection) {
		String id = null;
		if (keepSelection) {
			Document selected = liContexts.getSelectedValue();
			if (selected != null) {
				id = selected.getID();
			}
		}
		reloadContextList(id);
	}
	
	
	/**
	 * Nothing happens before a context is loaded; otherwise the type of the context, not the combo
	 * box, chooses the list builder.
	 */
	private void reloadBottom(boolean keepSelection) {
		if (currentContext != null) {
			String id = null;
			if (keepSelection) {
				Document selected = liOptions.getSelectedValue();
				if (selected != null) {
					id = selected.getID();
				}
			}
			switch (currentContext.getType()) {
			case ("race"):
				reloadRaceSubmenu(id);
				break;
			case ("destination"):
				reloadDestinationSubmenu(id);
				break;
			case ("path"):
				reloadPathSubmenu(id);
				break;
			case ("item"):
				reloadItemSubmenu(id);
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Reacts only to a real change of type. The option list and button host are emptied,
	 * currentType switches and the context list is rebuilt without a selection; the loaded context
	 * stays until another one is loaded. Setting the combo back in the refusing branch calls this
	 * method again, but then the type equals currentType and nothing happens. Set, new and copy
	 * are disabled either way.
	 */
	private void selectType(String type) {

		if (!type.equals(currentType)) {
			if (checkForChanges()) {
				paButtonHost.removeAll();
				liOptions.setListData(new Option[0]);
	
				currentType = type;
	
				reloadContextList(null);
				paButtonHost.add(paButtons);
				paButtonHost.updateUI();
			} else {
				cbType.setSelectedItem(currentType);
			}
			buSet.setEnabled(false);
			buNew.setEnabled(false);
			buCopy.setEnabled(false);
		}
	}


	/**
	 * Creates an empty context of the current type, stores it at once and selects it in the list;
	 * it still has to be loaded to be edited. Unknown types return before storing.
	 */
	private void newContext() {

		if (checkForChanges()) { 
			Option newOption;
			switch (currentType) {
			case "race":
				newOption = new Race();
				break;
			case "destination":
				newOption = new Destination();
				break;
			case "path":
				newOption = new Path();
				{
					// primary slots path segment
					PathSegment psceSegment = new PathSegment();
					psceSegment.setName("Primary slots");
					psceSegment.setAvailabilityLevel(0, 1);
					psceSegment.setAvailabilityLevel(1, 8);
					List<Slot> slots = new ArrayList<Slot>();


					int level = 1;
					slots.add(new Slot(level, "Exploit", ListToolkit.convertToList("exploit"), ListToolkit.convertToList("race", "destination", "path0")));
					slots.add(new Slot(level, "Trait", ListToolkit.convertToList("trait"), ListToolkit.convertToList("race", "destination", "path0")));
					slots.add(new Slot(level, "Utility", ListToolkit.convertToList("utility"), ListToolkit.convertToList("race", "destination", "path0")));

					level = 3;
					slots.add(new Slot(level, "Exploit", ListToolkit.convertToList("exploit"), ListToolkit.convertToList("race", "destination", "path0")));
					slots.add(new Slot(level, "Trait", ListToolkit.convertToList("trait"), ListToolkit.convertToList("race", "destination", "path0")));

					level = 5;
					slots.add(new Slot(level, "Exploit", ListToolkit.convertToList("exploit"), ListToolkit.convertToList("race", "destination", "path0")));
					slots.add(new Slot(level, "Trait", ListToolkit.convertToList("trait"), ListToolkit.convertToList("race", "destination", "path0")));
					slots.add(new Slot(level, "Utility", ListToolkit.convertToList("utility"), ListToolkit.convertToList("race", "destination", "path0")));

					level = 7;
					slots.add(new Slot(level, "Exploit", ListToolkit.convertToList("exploit"), ListToolkit.convertToList("race", "destination", "path0")));
					slots.add(new Slot(level, "Trait", ListToolkit.convertToList("trait"), ListToolkit.convertToList("race", "destination", "path0")));
					slots.add(new Slot(level, "Utility", ListToolkit.convertToList("utility"), ListToolkit.convertToList("race", "destination", "path0")));
					psceSegment.setGrantedSlots(slots);
				
					{
						// "Secondary slots" swaps the availability levels to 8 and 1 and grants
						// six "2nd - " slots, two each at levels 2, 4 and 6, listing path1 instead
						// of path0.
						PathSegment segment = new PathSegment();
						segment.setName("Secondary slots");
						segment.setAvailabilityLevel(0, 8);
						segment.setAvailabilityLevel(1, 1);
						slots = new ArrayList<Slot>();

						level = 2;
						slots.add(new Slot(level, "2nd - Exploit", ListToolkit.convertToList("exploit"), ListToolkit.convertToList("race", "destination", "path1")));
						slots.add(new Slot(level, "2nd - Utility", ListToolkit.convertToList("utility"), ListToolkit.convertToList("race", "destination", "path1")));

						level = 4;
						slots.add(new Slot(level, "2nd - Trait", ListToolkit.convertToList("trait"), ListToolkit.convertToList("race", "destination", "path1")));
						slots.add(new Slot(level, "2nd - Utility", ListToolkit.convertToList("utility"), ListToolkit.convertToList("race", "destination", "path1")));

						level = 6;
						slots.add(new Slot(level, "2nd - Exploit", ListToolkit.convertToList("exploit"), ListToolkit.convertToList("race", "destination", "path1")));
						slots.add(new Slot(level, "2nd - Trait", ListToolkit.convertToList("trait"), ListToolkit.convertToList("race", "destination", "path1")));
						segment.setGrantedSlots(slots);
						{
							// "Primary elite" has levels 5 and 8 and grants one
							// ELITE_PICKS_ALLOWED bonus; the three segments are set on the path in
							// this order.
							PathSegment eliteSegment = new PathSegment();
							eliteSegment.setName("Primary elite");
							eliteSegment.setAvailabilityLevel(0, 5);
							eliteSegment.setAvailabilityLevel(1, 8);
							eliteSegment.setStatBonus(PlayerStat.ELITE_PICKS_ALLOWED, 1);
							((Path) newOption).setSegments(ListToolkit.convertToList(psceSegment, segment, eliteSegment));
						}

					}

				}
				break;
			case "item":
				newOption = new Item();
				break;
			default:
				return;
			}
			database.silentStore(currentType, newOption);
			reloadContextList(newOption.getID());
		}
	}
	
	
	/**
	 * Loads only when exactly one context is selected; it then becomes currentContext, the editor
	 * host is cleared and the option list rebuilt. Otherwise the list selection moves back to the
	 * loaded context. Fill option set is enabled only for paths, matching newOptionSet's casts to
	 * Path.
	 */
	private void loadContext() {
		List<Option> selected = liContexts.getSelectedValuesList();
		if ((selected.size() == 1) && checkForChanges()) {
			currentOptionPanel = null;
			currentContext = selected.get(0);
			paEditor.removeAll();
			reloadBottom(false);
			paEditor.updateUI();
			buNew.setEnabled(true);
			buSet.setEnabled((currentContext != null) && ("path".equals(currentContext.getType())));
			buCopy.setEnabled(false);
		} else {
			if (currentContext != null) {
				liContexts.setSelectedValue(currentContext, true);
				buNew.setEnabled(true);
				buCopy.setEnabled(false);
			}
		}
	}

	/**
	 * reloads the sub-menu for all attachments of the selected path
	 *
	 * @param selectedID ID of the option which should be selected after the reload
	 */
	@SuppressWarnings("unchecked")
	private void reloadPathSubmenu(String selectedID) {
		// Builds the path's option list: a "Segments" header with the segments sorted by name,
		// then for each allowed container in alphabetical order a header followed by its matching
		// options sorted by name. A header is added only before the first match, so containers
		// without matches leave no trace.
		Path p = (Path) currentContext;

		// refill
		List<Option> choices = new ArrayList<>();

		// add path-segments of this path-type
		List<PathSegment> pathSegments = p.getSegments();
		pathSegments.sort((a, b) -> sortAsOption(a, b));
		if (!pathSegments.isEmpty()) {
			CustomOption co = new CustomOption("Segments");
			co.setType("header");
			co.setName("Segments");
			choices.add(co);
			choices.addAll(pathSegments);
		}

		// find all containers that represent attachable option-types
		List<String> containers = new ArrayList<>();
		for (String coll : database.silentGetContainers()) {
			// ignore option-types that should not be attached to things
			if (FORBIDDEN_OPTION_TYPES.contains(coll)) {
				continue;
			}

			containers.add(coll);
		}

		containers.sort((a, b) -> a.compareTo(b));
		for (String cont : containers) {
			boolean contAdded = false;

			// add all options that are attached to this path
			List<Document> ds = new ArrayList<>(database.silentGetDocuments(cont, 0, Integer.MAX_VALUE));
			ds.sort((a, b) -> sortAsOption(a, b));

			for (Document d : ds) {
				CustomOption o = new CustomOption(d);

				// add the option if it is attached to this path or if it shall be displayed as unattached
				boolean add = false;
				// The two in-memory paths are told apart by reference. For the unattached path the
				// null arguments act as wildcards, so an option qualifies only with no path, path
				// group, destination type, race or racial family requirement, also none inside an
				// "or"; the everything path takes every option of every allowed container.
				if (p == unattachedPath) {
					// should we add this as unattached (not attached to any path at all)?
					add = !attachedToPath(o, null) && !attachedToDestination(o, null) && !attachedToRace(o, null);
				} else if (p == everythingPath) {
					add = true;
				} else {
					add = attachedToPath(o, p);
				}

				if (add) {
					if (!contAdded) {
						contAdded = true;
						Option header = new CustomOption(cont);
						header.setType("header");
						header.setName(cont);
						choices.add(header);
					}

					choices.add(o);
				}
			}
		}

		// filter on texts
		boolean destinationAttachmentsAllowed = !cbNoDestination.isSelected();
		// Filtering runs after the headers were added and contains passes headers, so a header may
		// remain even when every option under it was filtered out.
		choices = choices.stream().filter(o -> {
			return contains(o, tfFilterBottom1.getText().trim(), tfFilterBottom2.getText().trim())
				&& hasNoUnwantedDestinationAttachments(o, destinationAttachmentsAllowed);
		}).collect(Collectors.toList());

		liOptions.setListData(new Vector<>(choices));

		// Reselects by ID with reactToLiOptionsChanges off, so optionSelected returns early and
		// the current editor is kept.
		if (selectedID != null) {
			for (Option o : choices) {
				if (selectedID.equals(o.getID())) {
					try {
						reactToLiOptionsChanges = false;
						liOptions.setSelectedValue(o, true);
					} finally {
						reactToLiOptionsChanges = true;
					}
					break;
				}
			}
		}
	}

	/**
	 * Orders documents by the name Option.getName reads from them.
	 */
	private int sortAsOption(Document a, Document b) {
		return Option.getName(a).compareTo(Option.getName(b));
	}

	@SuppressWarnings("unchecked")
	private void reloadRaceSubmenu(String selectedID) {
		// Starts with the race's four racial parts, then adds attached options per container like
		// the path list, without a segments section.
		Race r = (Race) currentContext;

		// refill
		List<Option> choices = new ArrayList<>();

		// add the root choices
		choices.add(r.getRacialPart(0));
		choices.add(r.getRacialPart(1));
		choices.add(r.getRacialPart(2));
		choices.add(r.getRacialPart(-1));

		// find all containers that represent attachable option-types
		List<String> containers = new ArrayList<>();
		for (String coll : database.silentGetContainers()) {
			// ignore option-types that should not be attached to things
			if (FORBIDDEN_OPTION_TYPES.contains(coll)) {
				continue;
			}

			containers.add(coll);
		}

		containers.sort((a, b) -> a.compareTo(b));
		for (String cont : containers) {
			boolean contAdded = false;

			// find all possible choices for this context
			List<Document> ds = new ArrayList<>(database.silentGetDocuments(cont, 0, Integer.MAX_VALUE));
			ds.sort((a, b) -> sortAsOption(a, b));

			for (Document d : ds) {
				CustomOption o = new CustomOption(d);
				if (attachedToRace(o, r)) {
					if (!contAdded) {
						contAdded = true;
						Option header = new CustomOption(cont);
						header.setType("header");
						header.setName(cont);
						choices.add(header);
					}

					choices.add(o);
				}
			}
		}

		// filter on texts
		boolean destinationAttachmentsAllowed = !cbNoDestination.isSelected();
		choices = choices.stream().filter(o -> {
			return contains(o, tfFilterBottom1.getText().trim(), tfFilterBottom2.getText().trim())
				&& hasNoUnwantedDestinationAttachments(o, destinationAttachmentsAllowed);
		}).collect(Collectors.toList());

		liOptions.setListData(new Vector<>(choices));

		// The racial parts are searched first, then every listed entry. A part the filters removed
		// still counts as found, so the selection ends up empty and the second search is skipped.
		if (selectedID != null) {
			boolean found = false;
			for (Option o : ListToolkit.convertToList(r.getRacialPart(0), r.getRacialPart(1), r.getRacialPart(2), r.getRacialPart(-1))) {
				if (selectedID.equals(o.getID())) {
					try {
						reactToLiOptionsChanges = false;

						liOptions.setSelectedValue(o, true);
						found = true;
					} finally {
						reactToLiOptionsChanges = true;
					}
					break;
				}
			}

			if (!found) {
				for (Option o : choices) {
					if (selectedID.equals(o.getID())) {
						try {
							reactToLiOptionsChanges = false;
							liOptions.setSelectedValue(o, true);
						} finally {
							reactToLiOptionsChanges = true;
						}
						break;
					}
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void reloadDestinationSubmenu(String selectedID) {
		// find all containers that represent attachable option-types
		List<String> containers = new ArrayList<>();
		for (String coll : database.silentGetContainers()) {
			// ignore option-types that should not be attached to things
			if (FORBIDDEN_OPTION_TYPES.contains(coll)) {
				continue;
			}

			containers.add(coll);
		}

		containers.sort((a, b) -> a.compareTo(b));

		// refill
		List<Option> choices = new ArrayList<>();
		// The destination itself comes first, followed by one destinationType entry per type in
		// sorted order; fetching those can create missing type documents.
		choices.add(currentContext);

		// Copied before sorting so the destination's own type list keeps its order.
		List<String> destinationTypes = new ArrayList<>(((Destination) currentContext).getDestinationTypes());
		Collections.sort(destinationTypes);
		for (String type : destinationTypes) {
			choices.add(validateDestinationTypeOption(type));
		}

		for (String cont : containers) {
			boolean contAdded = false;

			// find all possible choices for this context
			List<Document> ds = new ArrayList<>(database.silentGetDocuments(cont, 0, Integer.MAX_VALUE));
			ds.sort((a, b) -> sortAsOption(a, b));

			for (Document d : ds) {
				CustomOption o = new CustomOption(d);
				// Only options requiring one of this destination's types and naming no path count;
				// an option that also names a path shows in that path's list instead.
				if (attachedToDestination(o, (Destination) currentContext)) {
					if (!contAdded) {
						contAdded = true;
						Option header = new CustomOption(cont);
						header.setType("header");
						header.setName(cont);
						choices.add(header);
					}

					choices.add(o);
				}
			}
		}

		// filter on texts
		boolean destinationAttachmentsAllowed = !cbNoDestination.isSelected();
		choices = choices.stream().filter(o -> {
			return contains(o, tfFilterBottom1.getText().trim(), tfFilterBottom2.getText().trim())
				&& hasNoUnwantedDestinationAttachments(o, destinationAttachmentsAllowed);
		}).collect(Collectors.toList());

		liOptions.setListData(new Vector<>(choices));

		if (selectedID != null) {
			for (Option o : choices) {
				if (selectedID.equals(o.getID())) {
					try {
						reactToLiOptionsChanges = false;
						liOptions.setSelectedValue(o, true);
					} finally {
						reactToLiOptionsChanges = true;
					}
					break;
				}
			}
		}
	}

	/**
	 * reloads the sub-menu for all attachments of the selected item
	 *
	 * @param selectedID ID of the option which should be selected after the reload
	 */
	@SuppressWarnings("unchecked")
	private void reloadItemSubmenu(String selectedID) {
		// refill
		List<Option> choices = new ArrayList<>();
		// Lists the item itself, then enchantments whose requirements name this item; only the
		// text filters apply here, not the destination checkbox.
		choices.add(currentContext);

		// find all enchantments that are attached to the current item
		boolean contAdded = false;

		List<Document> ds = new ArrayList<>(database.silentGetDocuments("enchantment", 0, Integer.MAX_VALUE));
		ds.sort((a, b) -> sortAsOption(a, b));

		for (Document d : ds) {
			CustomOption o = new CustomOption(d);
			if (attachedToItem(o, (Item) currentContext)) {
				if (!contAdded) {
					contAdded = true;
					Option header = new CustomOption("enchantment");
					header.setType("header");
					header.setName("Enchantments");
					choices.add(header);
				}

				choices.add(o);
			}
		}

		// filter on texts
		choices = choices.stream().filter(o -> {
			return contains(o, tfFilterBottom1.getText().trim(), tfFilterBottom2.getText().trim());
		}).collect(Collectors.toList());

		liOptions.setListData(new Vector<>(choices));

		if (selectedID != null) {
			for (Option o : choices) {
				if (selectedID.equals(o.getID())) {
					try {
						reactToLiOptionsChanges = false;
						liOptions.setSelectedValue(o, true);
					} finally {
						reactToLiOptionsChanges = true;
					}
					break;
				}
			}
		}
	}

	/**
	 * Looks at top-level "or" and "equipment_item" requirements only; the first one that names the
	 * item, directly or inside nested "or"s, decides.
	 */
	private boolean attachedToItem(Option option, Item item) {
		for (Requirement r : option.getRequirements()) {
			switch (r.getRequirementType()) {
			case "or": // check all "or" requirements
			case "equipment_item":
				if (attachedToItem(r, item)) {
					return true;
				}
				break;

			default:
				// ignore
				break;
			}
		}

		return false;
	}

	private boolean attachedToItem(Requirement r, Item item) {
		boolean attached = false;

		switch (r.getRequirementType()) {
		case "or":
			for (Requirement sub : r.getRequiredList()) {
				if (attachedToItem(sub, item)) {
					attached = true;
					break;
				}
			}
			break;

		case "equipment_item":
			// A null item matches any equipment item requirement, like the null wildcards of the
			// race, path and destination checks.
			if (item == null) {
				attached = true;
			} else {
				attached = item.getID().equals(r.getRequired());
			}
			break;

		default:
			break;
		}

		return attached;
	}

	/**
	 * is the given option attached to the given race?
	 *
	 * @param option option to check
	 * @param race race that is used as root for the check, null for any race
	 * @return true iff one of the option's requirements demands the given race or its racial family
	 */
	private boolean attachedToRace(Option option, Race race) {
		// A null race turns every race or racial family requirement into a match, which the
		// unattached path view uses to find options bound to no race.
		for (Requirement r : option.getRequirements()) {
			switch (r.getRequirementType()) {
			case "or": // check all "or" requirements
			case "racialFamily":
			case "race":
				if (isRaceRequirement(r, race)) {
					return true;
				}
				break;

			default:
				// ignore
				break;
			}
		}

		return false;
	}

	/**
	 * Resolves nested "or" requirements recursively, and one matching branch is enough, so or[race
	 * X, path Y] matches race X. A family requirement matches when it names the race's family, a
	 * race requirement when it names the race's ID.
	 */
	private boolean isRaceRequirement(Requirement r, Race race) {
		boolean raceReq = false;

		switch (r.getRequirementType()) {
		case "or":
			for (Requirement sub : r.getRequiredList()) {
				if (isRaceRequirement(sub, race)) {
					raceReq = true;
					break;
				}
			}
			break;

		case "racialFamily":
			if (race == null) {
				// dummy requirement
				raceReq = true;
			} else {
				// see if there is a racial family that belongs to the current race
				raceReq = race.getRacialFamily().equals(r.getRequired());
			}
			break;

		case "race":
			if (race == null) {
				// dummy requirement
				raceReq = true;
			} else {
				raceReq = race.getID().equals(r.getRequired());
			}
			break;

		default:
			break;
		}

		return raceReq;
	}

	/**
	 * is the given option attached to the given path?
	 *
	 * @param o option to check
	 * @param p path that is used as root for the check
	 * @return true iff one of the option's path-, pathGroup- or "or"-requirements refers to the given path
	 */
	public static boolean attachedToPath(Option o, Path p) {
		// is there any requirement that makes this option path-specific?
		for (Requirement r : o.getRequirements()) {
			// A null path, as the unattached view passes it, makes any path or path group
			// requirement a match.
			switch (r.getRequirementType()) {
			case "or": // check all "or" requirements
			case "path":
			case "pathGroup":
				if (isPathRequirement(r, p)) {
					return true;
				}
				break;

			default:
				// ignore
				break;
			}
		}

		return false;
	}

	/**
	 * is the given option attached to the given destination?
	 *
	 * @param o option to check
	 * @param destination destination that is used as root for the check, null for any destination
	 * @return true iff the given option requires one of the destination's types and has no path-requirement
	 */
	private boolean attachedToDestination(Option o, Destination destination) {
		// A null destination leaves the type list null, which makes any type requirement a match.
		// An option counts only if some requirement asks for one of the types and none is a
		// top-level path requirement or an "or" holding a path or group: type a plus path P shows
		// under P, not under a destination of type a. An "or" holding both sets both flags and
		// never counts.
		List<String> destinationTypes = destination == null ? null : destination.getDestinationTypes();

		boolean destinationReq = false;
		boolean pathReq = false;
		for (Requirement r : o.getRequirements()) {
			switch (r.getRequirementType()) {
			case "or": // check all "or" requirements
				if (attachedToDestinationTypes(r, destinationTypes)) {
					destinationReq = true;
				}
				if (isPathRequirement(r, null)) {
					pathReq = true;
				}
				break;

			case "type":
				if (attachedToDestinationTypes(r, destinationTypes)) {
					destinationReq = true;
				}
				break;

			case "path":
				if (isPathRequirement(r, null)) {
					pathReq = true;
				}
				break;

			default:
				break;
			}
		}

		// an option is attached to a destination if it has a destination-type requirement but no path-requirement
		return destinationReq && !pathReq;
	}

	/**
	 * Helper-function for attachedToDestination - used for recursive checks due to "or"-requirements
	 *
	 * @param r current requirement that shall be checked
	 * @param destinationTypes IDs of destination-types that should be attached
	 * @return true iff the given requirement demands one of the destination-types
	 */
	private boolean attachedToDestinationTypes(Requirement r, List<String> destinationTypes) {
		boolean attached = false;

		switch (r.getRequirementType()) {
		case "or":
			for (Requirement sub : r.getRequiredList()) {
				if (attachedToDestinationTypes(sub, destinationTypes)) {
					attached = true;
					break;
				}
			}
			break;

		case "type":
			if (destinationTypes == null) {
				// dummy requirement
				attached = true;
			} else {
				// see if there is a destination-type-requirement that matches a destination-type
				// of the current destination
				attached = destinationTypes.contains(r.getRequired());
			}
			break;

		default:
			break;
		}

		return attached;
	}

	/**
	 * lets the user modify the stats of the currently selected options; shows a dialog
	 * and sets the new value for the given stat-type for all selected options
	 */
	private void modifyStat() {
		// Every stat gets a radio button and the first starts selected, so the group always has a
		// selection. With Adjust on, the spinner value is added to the current bonus (2 plus 1
		// gives 3); with Adjust off it replaces it (1).
		JPanel pa = new JPanel(new BorderLayout());

		final JCheckBox cbAdjust = new JCheckBox("Adjust");
		cbAdjust.setSelected(true);
		pa.add(cbAdjust, BorderLayout.NORTH);

		final JPanel paGrid = new JPanel(new GridLayout(0, 3));
		boolean first = true;
		final ButtonGroup playerStatGroup = new ButtonGroup();
		for (PlayerStat stat : PlayerStat.values()) {
			final JRadioButton cbStat = new JRadioButton(PlayerStat.getStatReadable(stat), first);
			cbStat.setActionCommand(stat.toString());
			first = false;
			paGrid.add(cbStat);
			playerStatGroup.add(cbStat);
		}
		pa.add(paGrid);

		final JSpinner spinner = new JSpinner(new SpinnerNumberModel(1, -99, 99, 1));
		pa.add(SwingToolkit.addLabel("Value", spinner, LABEL_SIZE), BorderLayout.SOUTH);

		modifySelected(o -> {
			PlayerStat chosen = PlayerStat.valueOf(playerStatGroup.getSelection().getActionCommand());
			int value = cbAdjust.isSelected() ? o.getStatBonus(chosen) : 0;
			value += (int) spinner.getValue();

			o.setStatBonus(chosen, value);
		}, pa, "stat");
	}

	/**
	 * Variable bonuses are strings, and a missing or empty one counts as "0". With Adjust on the
	 * current bonus must parse as an integer: "2" plus 1 gives "3", while a bonus such as "<ARC>"
	 * makes parsing fail and leaves the option unchanged. With Adjust off nothing is parsed and
	 * the bonus is overwritten.
	 */
	private void modifyVariable() {
		JPanel pa = new JPanel(new GridLayout(3, 1));

		final JCheckBox cbAdjust = new JCheckBox("Adjust");
		cbAdjust.setSelected(true);
		pa.add(cbAdjust);

		final JTextField tf = new JTextField("variable");
		pa.add(SwingToolkit.addLabel("Variable", tf, LABEL_SIZE));

		final JSpinner spinner = new JSpinner(new SpinnerNumberModel(1, -99, 99, 1));
		pa.add(SwingToolkit.addLabel("Value", spinner, LABEL_SIZE));

		modifySelected(o -> {
			String var = tf.getText();
			String bonus = o.getVariableBonus(var);
			if (!StringToolkit.hasContent(bonus)) {
				bonus = "0";

			}

			try {
				int value = cbAdjust.isSelected() ? Integer.parseInt(bonus) : 0;
				value += (int) spinner.getValue();

				o.setVariableBonus(var, value + "");
			} catch (Exception ex) {
				// Number format invalid!
			}
		}, pa, "variable");
	}

	/**
	 * applies a user modification-function to all selected options
	 *
	 * @param mod modification to apply
	 * @param message text to show in the to-be-displayed dialog
	 * @param whatToMod short name of the thing to modify
	 */
	private void modifySelected(OptionModification mod, Object message, String whatToMod) {
		// Returns without changes when nothing is selected or the dialog is not confirmed; the
		// title reports the count, such as "Modify stat for 4 options".
		int selected = this.liOptions.getSelectedValuesList().size();
		if (selected <= 0 || JOptionPane.showConfirmDialog(OptionEditor.this, message,
			"Modify " + whatToMod + " for " + selected + " options", JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
			return;
		}

		// Each selected option is changed and stored right away; the list refresh is only
		// requested through the flag, so the loop thread rebuilds it once within about 750 ms,
		// however many options changed.
		for (Option o : this.liOptions.getSelectedValuesList()) {
			if (o != null) {
				mod.modify(o);

				String type = o.getType();
				// Each changed option is stored in the container named by its own type; a path
				// segment or racial part lives inside the current context, which is stored instead
				// (a racial part is put into the race under its name, as save does).
				if ("subDocument".equals(type)) {
					currentContext.put(o.getName(), o);
				}
				if ("pathSegment".equals(type) || "subDocument".equals(type)) {
					this.database.silentStore(currentContext.getType(), currentContext);
				} else {
					this.database.silentStore(type, o);
				}

				// request a reload of the submenu
				reloadBottomRequested = true;
			}
		}
	}

	public CharacterManagement getManagement() {
		return management;
	}

	/**
	 * Collects every "type" requirement of the path, including those nested in "or"s at any depth,
	 * drops duplicates and sorts: [type b, or[type a, type b]] gives [a, b]. The alphabetical
	 * order matters for the combination keys in buildRaceDestinationDependencies and for the
	 * labels render draws.
	 */
	public static List<String> getRequiredDestinationTypesForPath(Path path) {
		// get all destination-types that are required by the path
		List<String> destinations = new ArrayList<>();
		for (Requirement r : path.getRequirements()) {
			addRequiredDestinations(r, destinations);
		}

		ListToolkit.deleteDoubles(destinations);
		destinations.sort((a, b) -> a.compareTo(b));

		return destinations;
	}

	/**
	 * Other requirement kinds, such as path or race, add nothing.
	 */
	private static void addRequiredDestinations(Requirement r, List<String> destinations) {
		switch (r.getRequirementType()) {
		case "or":
			for (Requirement orReq : r.getRequiredList()) {
				addRequiredDestinations(orReq, destinations);
			}
			break;

		case "type":
			destinations.add(r.getRequired());
			break;

		default:
			break;
		}
	}
	
	/**
	 * A null path makes any path or path group requirement a match; otherwise a path requirement
	 * must name the path's ID and a group requirement its group. An "or" matches if any member
	 * does.
	 */
	private static boolean isPathRequirement(Requirement requirement, Path path) {
		switch (requirement.getRequirementType()) {
		
		case "or": {
			for (Requirement inner : requirement.getRequiredList()) {
				if (isPathRequirement(inner, path)) {
					return true;
				}
			}
			return false;
		}
		
		case "path": {
			if (path == null) return true;
			return path.getID().equals(requirement.getRequired());
		}
		case "pathGroup": {
			if (path == null) return true;
			return path.getPathGroup().equals(requirement.getRequired());
		}

		default: return false;
		
		}
	}
	
	/**
	 * Folders named race, destination and path, in any case, come first in that order; all others
	 * share index 100 and fall back to name order. [trait, Path, race, exploit] sorts to race,
	 * Path, exploit, trait.
	 */
	private int sortFilesByType(File first, File second) {
		int indexFirst = getFileIndex(first);
		int indexSecond = getFileIndex(second);
		if (indexFirst == indexSecond) return first.getName().compareTo(second.getName());
		return (indexFirst - indexSecond);
	}

	private int getFileIndex(File file) {
		switch (file.getName().toLowerCase()) {
		case "race":
			return 0;
		case "destination":
			return 1;
		case "path":
			return 2;
		default:
			return 100;
		}
	}
	
	/**
	 * Gathers every feature and power category across all containers, shows one text field per
	 * category and renames the categories whose field was filled. Sources record the owning option
	 * once per feature or power, so an option may appear several times; each option is converted
	 * once and kept, so renaming changes these objects, which are then stored.
	 */
	private void reworkCategories() {
		Map<String, List<Feature>> features = new HashMap<>();
		Map<String, List<Power>> powers = new HashMap<>();
		Map<String, List<Option>> sources = new HashMap<>();
		
		for (String container : database.silentGetContainers()) {
			for (Document doc : database.silentGetDocuments(container, 0, Integer.MAX_VALUE)) {
				Option option = Option.convert(doc);
				if (option == null) continue;
				
				for (Feature feature : option.getFeatures()) {
					String category = feature.getCategory();
					if (!features.containsKey(category)) features.put(category, new ArrayList<>());
					if (!sources.containsKey(category)) sources.put(category, new ArrayList<>());
					features.get(category).add(feature);
					sources.get(category).add(option);
				}
				for (Power power : option.getPowers()) {
					String category = power.getCategory();
					if (!powers.containsKey(category)) powers.put(category, new ArrayList<>());
					if (!sources.containsKey(category)) sources.put(category, new ArrayList<>());
					powers.get(category).add(power);
					sources.get(category).add(option);
				}
			}
		}
		
		JPanel paGrid = new JPanel(new GridLayout(0, 3, 10, 2));
		Map<String, JTextField> categoryReworks = new HashMap<>();
		
		Set<String> categorySet = new HashSet<>();
		categorySet.addAll(powers.keySet());
		categorySet.addAll(features.keySet());
		List<String> categories = new ArrayList<>(categorySet);
		Collections.sort(categories);
		
		for (String category : categories) {
			if (!powers.containsKey(category)) powers.put(category, new ArrayList<>());
			if (!features.containsKey(category)) features.put(category, new ArrayList<>());
			
			JTextField tfCategory = new JTextField();
			// The count is powers plus features in that category, so 3 powers and 2 features label
			// it "(5)".
			int count = powers.get(category).size() + features.get(category).size();
			JComponent categoryContainer = SwingToolkit.addLabel(StringToolkit.formatWord(category) + " (" + count + ")", tfCategory, 200);
			JPanel paCat = new JPanel(new BorderLayout());
			paCat.add(categoryContainer, BorderLayout.CENTER);
			JButton buCat = new JButton("i");
			buCat.addActionListener(event -> {
				List<Option> list = sources.get(category);
				String info = "";
				// Lists at most the first 20 sources; with 23 it adds "plus 3 more".
				for (int i = 0; i < Math.min(20, list.size()); i++) {
					if (i > 0) info += "\n";
					Option listedOption = list.get(i);
					info += listedOption.getType() + ": " + listedOption.getName();
				}
				if (list.size() > 20) {
					info += "\n\nplus ";
					info += (list.size() - 20);
					info += " more";
				}
				JOptionPane.showMessageDialog(this, info, "Source options", JOptionPane.INFORMATION_MESSAGE);
			});
			paCat.add(buCat, BorderLayout.EAST);
			paGrid.add(paCat);
			categoryReworks.put(category, tfCategory);
		}
		
		JScrollPane jsp = new JScrollPane(paGrid, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jsp.setBorder(BorderFactory.createEmptyBorder());
		jsp.setPreferredSize(new Dimension(1200, 700));
		// Cancelling leaves every category as it was.
		if (JOptionPane.showConfirmDialog(this, jsp, "Categories", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) return;
		
		Set<Option> optionsToUpdate = new HashSet<>();
		for (String category : categoryReworks.keySet()) {
			// An empty field keeps the category; a filled one renames it in lower case, so two
			// categories given the same text merge into one.
			String newText = categoryReworks.get(category).getText().trim();
			if (newText.isEmpty() || !sources.containsKey(category)) continue;
			
			newText = newText.toLowerCase();
			
			for (Option option : sources.get(category)) {
				for (Feature feature : option.getFeatures()) {
					if (category.equals(feature.getCategory())) {
						feature.setCategory(newText);
					}
				}
				for (Power power : option.getPowers()) {
					if (category.equals(power.getCategory())) {
						power.setCategory(newText);
					}
				}
				// The sources hold the same option objects, so the set keeps each affected option
				// once and it is stored once below, however many of its features or powers were
				// renamed.
				optionsToUpdate.add(option);
			}
		}
		
		for (Option toUpdate : optionsToUpdate) {
			if (toUpdate == null) continue;
			// Each option is stored into the container named by its type.
			String container = toUpdate.getType();
			database.silentStore(container, toUpdate);
		}
	}
	
	/**
	 * Imports option files: the chosen folder holds one subfolder per type, each file in it is
	 * converted and stored under that type, and successes and failures are counted per type. The
	 * summary dialog and context reload run even when the chooser is cancelled, then listing
	 * totals of 0.
	 */
	private void importContext() {
		JFileChooser fcSource = new JFileChooser("D:\\soulstone\\options");
		fcSource.setDialogTitle("Choose old soulstone folder to import");
		fcSource.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		Map<String, Integer> successful = new HashMap<>();
		Map<String, Integer> failed = new HashMap<>();
		
		if (fcSource.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File folder = fcSource.getSelectedFile();
			if (folder != null) {
				List<String> legalTypes = ListToolkit.convertToList(new String[]{"race", "destination", "path", "exploit", "trait", "utility"});
				List<File> subfolders = new ArrayList<>();
				for (File subfolder : folder.listFiles()) {
					subfolders.add(subfolder);
				}
				// Subfolders are processed in the order sortFilesByType gives, race, destination
				// and path first.
				subfolders.sort((first, second) -> sortFilesByType(first, second));
				
				for (File subfolder : subfolders) {
					String type = subfolder.getName().toLowerCase();
					// An "attack" folder is imported as exploit; the rename happens before the
					// check against the legal types, so such folders pass it.
					if (type.equals("attack")) type = "exploit";
					if (!subfolder.isDirectory() || !legalTypes.contains(type)) continue;
					for (File file : subfolder.listFiles()) {
						if (!file.isFile()) continue;
						
						try {
							// A null result and an exception both count as one failure for the
							// type, and the loop goes on with the next file.
							Option option = Converter.convert(file, type);
							if (option == null) {
								int failCount;
								if (failed.containsKey(type)) failCount = failed.get(type);
								else failCount = 0;
								failed.put(type, failCount + 1);
							}
							else {
								database.store(type, option);
								
								int successCount;
								if (successful.containsKey(type)) successCount = successful.get(type);
								else successCount = 0;
								successful.put(type, successCount + 1);
							}
							
						} catch (Exception e) {
							int failCount;
							if (failed.containsKey(type)) failCount = failed.get(type);
							else failCount = 0;
							failed.put(type, failCount + 1);
						}
					}
				}
			}
		}
		
		Set<String> keys = new HashSet<>(successful.keySet());
		keys.addAll(failed.keySet());
		List<String> keyList = new ArrayList<>(keys);
		keyList.sort((first, second) -> first.compareTo(second));
		String message = "";
		int totalSuccessful = 0;
		int totalFailed = 0;
		
		// Each type gets one line, such as "exploit: 4 successful; 1 failed", sorted by type,
		// followed by the totals.
		for (String key : keyList) {
			int successes = successful.containsKey(key) ? successful.get(key) : 0;
			int fails = failed.containsKey(key) ? failed.get(key) : 0;
			totalSuccessful += successes;
			totalFailed += fails;
			
			message += key;
			message += ": ";
			message += successes;
			message += " successful; ";
			message += fails;
			message += " failed";
			message += "\n";
		}
		
		message += "\nTotal: ";
		message += totalSuccessful;
		message += " successful; ";
		message += totalFailed;
		message += " failed";
		
		JOptionPane.showMessageDialog(this, message, "Import finished", JOptionPane.INFORMATION_MESSAGE);
		
		Option selected = liContexts.getSelectedValue();
		String selectedID;
		if (selected == null) selectedID = null;
		else selectedID = selected.getID();
		reloadContextList(selectedID);
	}
	
	/**
	 * Deletes the highlighted context, not necessarily the loaded one, from the container of the
	 * current type after a yes/no confirmation; entries without a name are skipped. The list is
	 * rebuilt without a selection.
	 */
	private void deleteContext() {
		Option toDelete = liContexts.getSelectedValue();
		if (toDelete == null) return;
		
		String name = toDelete.getName();
		if (name == null) return;
		
		if (JOptionPane.showConfirmDialog(this, "Do you really want to delete " + name + "?", "Delete", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
		
		database.silentDelete(currentType, toDelete.getID());
		this.reloadContextList(null);
	}
	
	/**
	 * Filters the raw documents with the top filters before converting them, then sorts by ID and
	 * then by name; stream sorting is stable, so equal names end up in ID order. For paths the two
	 * in-memory paths go in front, bypassing the filters, and the entry with the given ID, if any,
	 * is selected.
	 */
	private void reloadContextList(String selectedID) {
		List<Document> documents = database.silentGetDocuments(currentType, 0, Integer.MAX_VALUE);
		List<Option> contextOptions = documents.stream()
				.filter(document -> contains(document, tfFilterTop1.getText().trim(), tfFilterTop2.getText().trim()))
				.map(doc -> Option.convert(doc))
				.sorted((first, second) -> first.getID().compareTo(second.getID()))
				.sorted((first, second) -> first.getName().compareTo(second.getName()))
				.collect(Collectors.toList());
		if (currentType == "path") {
			contextOptions.add(0, unattachedPath);
			contextOptions.add(1, everythingPath);
		}
		liContexts.setListData(new Vector<>(contextOptions));
		if (null != selectedID) {
			for (Option option : contextOptions) {
				if (!selectedID.equals(option.getID())) continue;
				liContexts.setSelectedValue(option, true);
				break;
			}
		}
	}
	
	/**
	 * With the flag set everything passes. Otherwise an option fails when any top-level
	 * requirement is a destination type requirement or an "or" containing one at any depth.
	 */
	private boolean hasNoUnwantedDestinationAttachments(Document document, boolean pathAttachmentsAllowed) {
		if (pathAttachmentsAllowed) return true;
		
		Option option = Option.convert(document);
		for (Requirement requirement : option.getRequirements()) {
			if (isDestinationRequirement(requirement)) {
				return false;
			}
		}
		return true;
	}
	
	private boolean isDestinationRequirement(Requirement requirement) {
		if (requirement.getRequirementType().equals("type")) {
			return true;
		}
		if (requirement.getRequirementType().equals("or")) {
			for (Requirement innerRequirement : requirement.getRequiredList()) {
				if (isDestinationRequirement(innerRequirement)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Headers pass at once, and a failing conversion just falls through to the text check. The
	 * document passes if, for some pick of one alternative per non-empty filter, it contains all
	 * picked texts: filters "fire|ice" and "bolt" give the picks [fire, bolt] and [ice, bolt].
	 * Empty filters let everything pass.
	 */
	private boolean contains(Document document, String... toCheckArray) {
		try {
			Option converted = Option.convert(document);
			if (converted.getType().equals("header")) {
				return true;
			}
		} catch (Exception ignore) {}
		
		// each filter text may hold alternatives separated by '|'
		List<List<String>> toCheck = new ArrayList<>();
		for (String check : toCheckArray) {
			if (!StringToolkit.hasContent(check)) continue;
			List<String> checkForThisBox = new ArrayList<>();
			
			// The bar is escaped because split takes a regular expression, in which a bare "|"
			// would match the empty string and cut the text into single characters.
			for (String part : check.split("\\|")) {
				part = part.trim();
				if (!StringToolkit.hasContent(part)) continue;
				checkForThisBox.add(part);
			}
			
			if (checkForThisBox.isEmpty()) continue;
			toCheck.add(checkForThisBox);
		}
		
		if (toCheck.isEmpty()) return true;
		
		// build every combination taking one alternative from each filter
		List<List<String>> combinations = new ArrayList<>();
		// Two alternatives in one filter and three in the other give 2 × 3 = 6 combinations to
		// test.
		for (List<String> list : toCheck) {
			if (combinations.isEmpty()) {
				for (String entry : list) {
					List<String> newList = new ArrayList<>(1);
					newList.add(entry);
					combinations.add(newList);
				}
			} else {
				List<List<String>> newCombinations = new ArrayList<>();
				for (List<String> existing : combinations) {
					for (String entry : list) {
						List<String> newList = new ArrayList<>(existing);
						newList.add(entry);
						newCombinations.add(newList);
					}
				}
				combinations = newCombinations;
			}
		}
		for (List<String> combination : combinations) {
			if (contains(document, combination)) return true;
		}
		return false;
	}
	
	/**
	 * Matching ignores case. Each check counts as met once any single non-metadata field contains
	 * it; a check with a leading '!' fails as soon as any field contains its text. The method
	 * returns false if a check is still unmet after every field.
	 */
	private boolean contains(Document document, List<String> toCheck) {
		// Negated checks start as found and are not counted in toFind, so only positive checks
		// must be found. For ["fire", "!ice"] toFind starts at 1; any field containing "ice"
		// returns false at once, and a field containing "fire" brings toFind to 0.
		boolean[] found = new boolean[toCheck.size()];
		String[] checks = new String[toCheck.size()];
		int toFind = toCheck.size();
		for (int i = 0; i < toCheck.size(); i++) {
			checks[i] = toCheck.get(i).toLowerCase();
			found[i] = checks[i].startsWith("!");
			if (found[i]) toFind--;
		}
		
		for (String key : document.getKeys()) {
			if (key.startsWith("metadata_")) continue;
			
			String content;
			
			// Lists of documents and single subdocuments are matched in their JSON form, so
			// filters also reach text inside nested documents; other values use their string form,
			// and a missing one counts as empty.
			if (!document.getDocumentList(key).isEmpty()) {
				content = "";
				for (Document doc : document.getDocumentList(key)) {
					content += JSONConverter.getJSON(doc, true);
				}
			} else if (document.tryGetDocument(null, key) != null) {
				content = JSONConverter.getJSON(document.tryGetDocument(null, key), true);
			} else {
				content = StringToolkit.toString(document.get(key));
			}
			
			if (content == null) content = "";
			content = content.trim().toLowerCase();
			for (int i = 0; i < checks.length; i++) {
				// a leading '!' means the text must not be contained
				String checkString;
				boolean targetBool;
				if (checks[i].startsWith("!")) {
					checkString = checks[i].substring(1);
					targetBool = false;
				}
				else {
					checkString = checks[i];
					targetBool = true;
				}
				
				if (!targetBool && content.contains(checkString)) return false;
				if (found[i] || (content.contains(checkString) != targetBool)) continue;
				
				found[i] = true;
				toFind--;
			}
		}
		return toFind == 0;
	}
	
	/**
	 * Works in two modes. For a normal path a dialog describes, per type row, option counts and
	 * slots per level; confirming rebuilds the path's "Primary slots" and "Secondary slots"
	 * segments and stores generated placeholder options attached to the path. For the unattached
	 * or everything path a routine dialog is offered instead. Only path contexts enable the
	 * button, so the casts to Path hold.
	 */
	private void newOptionSet()
	{
		if(!"unattached".equals(currentContext.getName())&&!"everything".equals(currentContext.getName()))
		{
			// Create UI
			JPanel paChoiceHost=new JPanel(new BorderLayout());
			
			JPanel paQuantities;
			
			JCheckBox[] cbStrike;
			JCheckBox[] cbShot;
			JCheckBox[] cbBolt;
			
			JPanel paBasics=null;
			
			// Nine type rows, each spinner running from 0 to typeQuantity + 1 = 9. The grid has 5
			// + 2 × maxLevel columns; with a maximum level of 8 that is 21: type, joint, main,
			// off, free, then eight primary and eight secondary level columns.
			int lines=9;
			
			AutoCompletionField[] tfType=new AutoCompletionField[lines];
			JSpinner[] spJoint=new JSpinner[lines];
			JSpinner[] spMain=new JSpinner[lines];
			JSpinner[] spOff=new JSpinner[lines];
			JSpinner[] spFree=new JSpinner[lines];
			
			// Indexed as [level][row], the reverse of the grid, which is filled row by row.
			JSpinner[][] spPrimary;
			JSpinner[][] spSecondary;
			
			int typeQuantity=8;
			
			int maxLevel=management.getMaxLevel();
			
			// Build quantity panel
			spPrimary=new JSpinner[maxLevel][];
			spSecondary=new JSpinner[maxLevel][];
			paQuantities=new JPanel(new GridLayout(0,5+2*maxLevel,2,2));
			
			// build headers
			paQuantities.add(SwingToolkit.buildLabel("Type","",true));
			paQuantities.add(SwingToolkit.buildLabel("Joint","",true));
			paQuantities.add(SwingToolkit.buildLabel("Main","",true));
			paQuantities.add(SwingToolkit.buildLabel("Off","",true));
			paQuantities.add(SwingToolkit.buildLabel("Free","",true));
			for(int i=0;i<maxLevel;i++)
			{
				spPrimary[i]=new JSpinner[lines];
				spSecondary[i]=new JSpinner[lines];
			}
			
			for(int i=0;i<maxLevel;i++)
			{
				paQuantities.add(SwingToolkit.buildLabel("Primary "+(i+1),"",true));
			}
			for(int i=0;i<maxLevel;i++)
			{
				paQuantities.add(SwingToolkit.buildLabel("Secondary"+(i+1),"",true));
			}

			for(int i=0;i<lines;i++)
			{
				tfType[i]=new AutoCompletionField("",ListToolkit.convertToList("exploit","trait","expertise","keystone","utility","strike","shot","bolt"));
				tfType[i].setPreferredSize(new Dimension(50,20));
				spJoint[i]=new JSpinner(new SpinnerNumberModel(0,0,typeQuantity+1,1));
				spMain[i]=new JSpinner(new SpinnerNumberModel(0,0,typeQuantity+1,1));
				spOff[i]=new JSpinner(new SpinnerNumberModel(0,0,typeQuantity+1,1));
				spFree[i]=new JSpinner(new SpinnerNumberModel(0,0,typeQuantity+1,1));
				
				paQuantities.add(tfType[i]);
				paQuantities.add(spJoint[i]);
				paQuantities.add(spMain[i]);
				paQuantities.add(spOff[i]);
				paQuantities.add(spFree[i]);
				
				for(int j=0;j<maxLevel;j++)
				{
					spPrimary[j][i]=new JSpinner(new SpinnerNumberModel(0,0,typeQuantity+1,1));
					paQuantities.add(spPrimary[j][i]);
				}
				for(int j=0;j<maxLevel;j++)
				{
					spSecondary[j][i]=new JSpinner(new SpinnerNumberModel(0,0,typeQuantity+1,1));
					paQuantities.add(spSecondary[j][i]);
				}
			}
			paChoiceHost.add(paQuantities,BorderLayout.CENTER);
			
			// Build basic panel
			paBasics=new JPanel(new GridLayout(0,10));
			cbStrike=new JCheckBox[lines];
			cbShot=new JCheckBox[lines];
			cbBolt=new JCheckBox[lines];
			for(int i=0;i<lines;i++)
			{
				paBasics.add(new JLabel(""));
				paBasics.add(new JLabel(""));
				paBasics.add(new JLabel(""));
				paBasics.add(SwingToolkit.buildLabel("basic "+(i+1),"",true));
				cbStrike[i]=new JCheckBox("Strike");
				cbShot[i]=new JCheckBox("Shot");
				cbBolt[i]=new JCheckBox("Bolt");
				paBasics.add(cbStrike[i]);
				paBasics.add(cbShot[i]);
				paBasics.add(cbBolt[i]);
				paBasics.add(new JLabel(""));
				paBasics.add(new JLabel(""));
				paBasics.add(new JLabel(""));
			}
			paChoiceHost.add(paBasics,BorderLayout.SOUTH);
			
			// Build button panel
			JPanel paButtons=new JPanel(new GridLayout(1,0));
			// Delete all resets every row, spinner and checkbox.
			paButtons.add(SwingToolkit.buildButton("Delete all","",ae ->
			{
				for(int i=0;i<maxLevel;i++)
				{
					for(int j=0;j<lines;j++)
					{
						spPrimary[i][j].setValue(0);
						spSecondary[i][j].setValue(0);
					}
				}	
				for(int i=0;i<lines;i++)
				{
					tfType[i].setText("");
					spJoint[i].setValue(0);
					spMain[i].setValue(0);
					spOff[i].setValue(0);
					spFree[i].setValue(0);
					cbStrike[i].setSelected(false);
					cbShot[i].setSelected(false);
					cbBolt[i].setSelected(false);
				}
			}));
			// Regular fills rows 0 to 4 with keystone, expertise, trait, exploit and utility
			// counts and sets single slots at levels 1 to 5; each level index is checked against
			// maxLevel so a low maximum level stays in bounds. For example spPrimary[0][2] gives
			// the trait row one primary slot at level 1. Rows 5 to 8 are emptied and basics row 0
			// gets Strike.
			paButtons.add(SwingToolkit.buildButton("Regular","",ae ->
			{
				tfType[0].setText("keystone");
				spJoint[0].setValue(0);
				spMain[0].setValue(1);
				spOff[0].setValue(0);
				spFree[0].setValue(2);
				
				tfType[1].setText("expertise");
				spJoint[1].setValue(0);
				spMain[1].setValue(0);
				spOff[1].setValue(0);
				spFree[1].setValue(3);
				
				tfType[2].setText("trait");
				spJoint[2].setValue(0);
				spMain[2].setValue(2);
				spOff[2].setValue(2);
				spFree[2].setValue(3);
				
				tfType[3].setText("exploit");
				spJoint[3].setValue(0);
				spMain[3].setValue(2);
				spOff[3].setValue(1);
				spFree[3].setValue(3);

				tfType[4].setText("utility");
				spJoint[4].setValue(1);
				spMain[4].setValue(2);
				spOff[4].setValue(1);
				spFree[4].setValue(3);
				
				for(int i=0;i<maxLevel;i++)
				{
					for(int j=0;j<lines;j++)
					{
						spPrimary[i][j].setValue(0);
						spSecondary[i][j].setValue(0);
					}
				}	
				if(maxLevel>0)
				{
					spPrimary[0][2].setValue(1);
					spPrimary[0][3].setValue(1);
				}
				if(maxLevel>1)
				{
					spSecondary[1][2].setValue(1);
					spSecondary[1][4].setValue(1);
				}
				if(maxLevel>2)
				{
					spPrimary[2][0].setValue(1);
				}
				if(maxLevel>3)
				{
					spPrimary[3][1].setValue(1);
					spSecondary[3][1].setValue(1);
				}
				if(maxLevel>4)
				{
					spPrimary[4][4].setValue(1);
				}
				
				for(int i=5;i<lines;i++)
				{
					tfType[i].setText("");
					spJoint[i].setValue(0);
					spMain[i].setValue(0);
					spOff[i].setValue(0);
					spFree[i].setValue(0);
				}
				cbStrike[0].setSelected(true);
			}));
			// Inflated repeats Regular and adds a "special" row 5 with larger counts and slots at
			// levels 1 to 5; rows 6 to 8 are emptied.
			paButtons.add(SwingToolkit.buildButton("Inflated","",ae ->
			{
				tfType[0].setText("keystone");
				spJoint[0].setValue(0);
				spMain[0].setValue(1);
				spOff[0].setValue(0);
				spFree[0].setValue(2);
				
				tfType[1].setText("expertise");
				spJoint[1].setValue(0);
				spMain[1].setValue(0);
				spOff[1].setValue(0);
				spFree[1].setValue(3);
				
				tfType[2].setText("trait");
				spJoint[2].setValue(0);
				spMain[2].setValue(2);
				spOff[2].setValue(2);
				spFree[2].setValue(3);
				
				tfType[3].setText("exploit");
				spJoint[3].setValue(0);
				spMain[3].setValue(2);
				spOff[3].setValue(1);
				spFree[3].setValue(3);

				tfType[4].setText("utility");
				spMain[4].setValue(2);
				spOff[4].setValue(1);
				spFree[4].setValue(3);
				
				tfType[5].setText("special");
				spJoint[5].setValue(1);
				spMain[5].setValue(3);
				spOff[5].setValue(2);
				spFree[5].setValue(5);
				
				for(int i=0;i<maxLevel;i++)
				{
					for(int j=0;j<lines;j++)
					{
						spPrimary[i][j].setValue(0);
						spSecondary[i][j].setValue(0);
					}
				}	
				if(maxLevel>0)
				{
					spPrimary[0][2].setValue(1);
					spPrimary[0][3].setValue(1);
					spPrimary[0][5].setValue(3);
					spSecondary[0][5].setValue(1);
				}
				if(maxLevel>1)
				{
					spPrimary[1][5].setValue(2);
					spSecondary[1][2].setValue(1);
					spSecondary[1][4].setValue(1);
					spSecondary[1][5].setValue(2);
				}
				if(maxLevel>2)
				{
					spPrimary[2][0].setValue(1);
					spPrimary[2][5].setValue(1);
					spSecondary[2][5].setValue(1);
				}
				if(maxLevel>3)
				{
					spPrimary[3][1].setValue(1);
					spPrimary[3][5].setValue(2);
					spSecondary[3][1].setValue(1);
					spSecondary[3][5].setValue(1);
				}
				if(maxLevel>4)
				{
					spPrimary[4][4].setValue(1);
					spPrimary[4][5].setValue(1);
					spSecondary[4][5].setValue(1);
				}
				
				for(int i=6;i<lines;i++)
				{
					tfType[i].setText("");
					spJoint[i].setValue(0);
					spMain[i].setValue(0);
					spOff[i].setValue(0);
					spFree[i].setValue(0);
				}
				cbStrike[0].setSelected(true);
			}));
			
			paChoiceHost.add(paButtons,BorderLayout.NORTH);
			
			// Create result object depending on context
			if(JOptionPane.showConfirmDialog(this,paChoiceHost,"New path set",JOptionPane.OK_CANCEL_OPTION)==JOptionPane.OK_OPTION)
			{
				String generatedID=null;
				
				// Existing "Primary slots" and "Secondary slots" segments are dropped by name and
				// replaced below; every other segment, such as an elite one, is kept.
				Path currentPath=(Path)currentContext;
				List<String> mainDestinations=getRequiredDestinationTypesForPath(currentPath);
				
				List<String> destinations=DatabaseAccessor.getDestinationTypes(database);
				
				List<PathSegment> segments=currentPath.getSegments();
				List<PathSegment> toKeep=new ArrayList<>();
				for(PathSegment segment:segments)
				{
					if(!"Primary slots".equals(segment.getName()) && !"Secondary slots".equals(segment.getName()) )
					{
						toKeep.add(segment);
					}
				}
				segments=toKeep;
				
				List<Slot> primarySlots=new ArrayList<>();
				List<Slot> secondarySlots=new ArrayList<>();
				
				// build basics
				for(int i=0;i<lines;i++)
				{
					// A row with any checkbox ticked gives one level 0 primary slot accepting the
					// ticked kinds and listing path0 and path1 as sources. Names follow the row,
					// not the count: row 0 is "Basic", row 2 "Basic 3", even if row 1 is unticked.
					boolean strike=cbStrike[i].isSelected();
					boolean shot=cbShot[i].isSelected();
					boolean bolt=cbBolt[i].isSelected();
					if(strike||shot||bolt)
					{
						List<String> legalTypes=new ArrayList<>();
						if(strike)
						{
							legalTypes.add("strike");
						}
						if(shot)
						{
							legalTypes.add("shot");
						}
						if(bolt)
						{
							legalTypes.add("bolt");
						}
						primarySlots.add(new Slot(0,"Basic"+(i==0?"":" "+(i+1)),legalTypes,ListToolkit.convertToList("race","destination","path0","path1")));
					}
				}
				
				// build regular primary and secondary slots
				for(int i=0;i<lines;i++)
				{
					// Rows with an empty type are skipped entirely.
					String type=tfType[i].getText().trim();
					if(StringToolkit.hasContent(type))
					{
						// build regular slots
						for(int level=0;level<maxLevel;level++)
						{
							int p=(Integer)spPrimary[level][i].getValue();
							int s=(Integer)spSecondary[level][i].getValue();
							
							// primary slots
							String slotPrefix=StringToolkit.capitalizeFirst(type);
							// Primary slots take the capitalized type as name, numbered only when
							// a level has more than one: two trait slots at level index 0 become
							// "Trait 1" and "Trait 2" at level 1, a single one just "Trait".
							// Secondary slots do the same with the prefix "2nd - " and path1 as
							// source.
							for(int j=0;j<p;j++)
							{
								String slotName=slotPrefix;
								if(p>1)
								{
									slotName+=" "+(j+1);
								}
								primarySlots.add(new Slot(level+1,slotName,ListToolkit.convertToList(type),ListToolkit.convertToList("race","destination","path0")));
							}
							
							// secondary slots
							for(int j=0;j<s;j++)
							{
								String slotName=slotPrefix;
								if(s>1)
								{
									slotName+=" "+(j+1);
								}
								secondarySlots.add(new Slot(level+1,"2nd - "+slotName,ListToolkit.convertToList(type),ListToolkit.convertToList("race","destination","path1")));
							}
						}
						
						// build elites
						int eliteCount=0;
						for(int j=0;j<eliteCount;j++)
						{
							CustomOption generated=new CustomOption(type);
							generated.setName("Elite "+type+" "+(j+1));
							generated.setMultiplePick(false);
							generated.setElite(true);
							
							List<Requirement> requirements=new ArrayList<>();
							requirements.add(Requirement.buildPathRequirement(null,(Path)currentContext));
							generated.setRequirements(requirements);
							
							database.silentStore(type, generated);
							if(generatedID==null)
							{
								generatedID=generated.getID();
							}
						}
						
						// build regular options (free, main, off, joint)
						int count;
						// Free options are named "Free trait 1" and so on, each stored in the
						// container named by the type with just a requirement on the current path.
						int freeCount=(Integer)spFree[i].getValue();
						for(int j=0;j<freeCount;j++)
						{
							CustomOption generated=new CustomOption(type);
							generated.setName("Free "+type+" "+(j+1));
							generated.setMultiplePick(false);
							
							List<Requirement> requirements=new ArrayList<>();
							requirements.add(Requirement.buildPathRequirement(null,(Path)currentContext));
							generated.setRequirements(requirements);
							
							database.silentStore(type, generated);
							// Keeps the first generated option's ID so the final reload selects
							// it; if nothing was generated, no entry is selected.
							if(generatedID==null)
							{
								generatedID=generated.getID();
							}
						}
						// For each destination type in the store, the main count applies if the
						// path requires that type and the off count otherwise; each option, such
						// as "trait x 1", requires the path and that type.
						List<String> done=new ArrayList<>();
						for(String destination:destinations)
						{
							done.add(destination);
							if(mainDestinations.contains(destination))
							{
								count=(Integer)spMain[i].getValue();
							}
							else
							{
								count=(Integer)spOff[i].getValue();
							}
							for(int j=0;j<count;j++)
							{
								CustomOption generated=new CustomOption(type);
								generated.setName(type+" "+destination+" "+(j+1));
								generated.setMultiplePick(false);
								
								List<Requirement> requirements=new ArrayList<>();
								requirements.add(Requirement.buildPathRequirement(null,(Path)currentContext));
								requirements.add(Requirement.buildDestinationRequirement(StringToolkit.generateRandomID(), destination));
								generated.setRequirements(requirements);
								
								database.silentStore(type, generated);
								if(generatedID==null)
								{
									generatedID=generated.getID();
								}
							}
							// Joint options pair this main type with each later main type not yet
							// in done, so each pair is built once: with main types a, b, c in that
							// order and a joint count of 1 the names are "trait Joint a b 1",
							// "trait Joint a c 1" and "trait Joint b c 1".
							if(mainDestinations.contains(destination))
							{
								// joint
								count=(Integer)spJoint[i].getValue();
								for(String otherDestination:destinations)
								{
									if(!done.contains(otherDestination)&&mainDestinations.contains(otherDestination))
									{
										for(int j=0;j<count;j++)
										{
											CustomOption generated=new CustomOption(type);
											generated.setName(type+" Joint "+destination+" "+otherDestination+" "+(j+1));
											generated.setMultiplePick(false);
											
											List<Requirement> requirements=new ArrayList<>();
											requirements.add(Requirement.buildPathRequirement(null,(Path)currentContext));
											requirements.add(Requirement.buildDestinationRequirement(StringToolkit.generateRandomID(), destination));
											requirements.add(Requirement.buildDestinationRequirement(StringToolkit.generateRandomID(), otherDestination));
											generated.setRequirements(requirements);
											
											database.silentStore(type, generated);
											if(generatedID==null)
											{
												generatedID=generated.getID();
											}
										}
									}
								}
							}
							for(int j=0;j<eliteCount;j++) // only Main
							{
								if(mainDestinations.contains(destination))
								{
									CustomOption generated=new CustomOption(type);
									generated.setName("Elite "+type+" "+destination+" "+(j+1));		
									generated.setMultiplePick(false);
									generated.setElite(true);
									
									List<Requirement> requirements=new ArrayList<>();
									requirements.add(Requirement.buildPathRequirement(null,(Path)currentContext));
									requirements.add(Requirement.buildDestinationRequirement(StringToolkit.generateRandomID(), destination));
									generated.setRequirements(requirements);
									
									database.silentStore(type, generated);
									if(generatedID==null)
									{
										generatedID=generated.getID();
									}
								}
							}
						}
					}
				}
				
				// update path with new segments
				PathSegment primary=new PathSegment();
				primary.setName("Primary slots");
				// Slots are ordered by level, then by name, through compareSlots.
				primarySlots.sort((Slot first,Slot second)->{return compareSlots(first,second);});
				primary.setGrantedSlots(primarySlots);
				// The new primary segment sets only availability level 0, to 1; the secondary one
				// below only level 1, to 1.
				primary.setAvailabilityLevel(0,1);
				segments.add(primary);
				PathSegment secondary=new PathSegment();
				secondary.setName("Secondary slots");
				secondarySlots.sort((Slot first,Slot second)->{return compareSlots(first,second);});
				secondary.setGrantedSlots(secondarySlots);
				secondary.setAvailabilityLevel(1,1);
				segments.add(secondary);
				// currentPath is the loaded context itself, so the context changes in place before
				// being stored, and the list is rebuilt directly, selecting the first generated
				// option.
				currentPath.setSegments(segments);
				database.silentStore("path", currentPath);
				
				// final update
				reloadPathSubmenu(generatedID);
			}
			return;
		}
		// Routine mode for the unattached and everything paths; the only routine is Warrior, and
		// nothing happens unless it is ticked and confirmed.
		JPanel paRadio=new JPanel(new GridLayout(0,3));
		ButtonGroup group=new ButtonGroup();
		JRadioButton rbWarrior=new JRadioButton("Warrior");
		group.add(rbWarrior);
		paRadio.add(rbWarrior);
		if(JOptionPane.showConfirmDialog(this, paRadio,"Perform routine",JOptionPane.OK_CANCEL_OPTION)==JOptionPane.OK_OPTION)
		{
			if(rbWarrior.isSelected())
			{
				// Removes all earlier generated "Warrior: " options from the auto container before
				// regenerating them.
				for(Document d:database.silentGetDocuments("auto", 0, Integer.MAX_VALUE))
				{
					Option o=Option.convert(d);
					if(o.getName().startsWith("Warrior: "))
					{
						database.silentDelete("auto", d.getID());
					}
				}
				
				// Sorting the war options by ID fixes the pair order: each pair is used once, the
				// earlier ID as warA giving the first half of the name and the later as warB the
				// second half. A warA name without "/" still works, its whole name serving as the
				// first half.
				List<CustomOption> warOptions=database.silentGetDocuments("war", 0, Integer.MAX_VALUE).stream().map(doc->new CustomOption(doc)).sorted((first,second)->{return first.getID().compareTo(second.getID());}).collect(Collectors.toList());
				for(int a=0;a<warOptions.size();a++)
				{
					CustomOption warA=warOptions.get(a);
					for(int b=a+1;b<warOptions.size();b++)
					{
						CustomOption warB=warOptions.get(b);
						if(warB.getName().split("/").length<2)
						{
							continue;
						}
						CustomOption generated=new CustomOption("auto");
						// The name joins the part of warA's name before the first "/" with the
						// part of warB's name after it; pairs whose warB name has no "/" are
						// skipped. Example: "Axe / Cleave" and "Spear / Thrust" give
						// "Axe Warstrike Thrust".
						String name=warA.getName().split("/")[0].trim();
						name+=" Warstrike ";
						name+=warB.getName().split("/")[1].trim();
						generated.setName("Warrior: "+name);
						generated.setMultiplePick(false);
						Power power=new Power(StringToolkit.generateRandomID());
						power.put("name",name);
						power.put("action","standard");
						power.put("type","weapon");
						power.put("defenses","ARC + DUR");
						power.put("target","one enemy");
						power.put("range","melee 1");
						power.put("hit","[DD] weapon damage.");
						power.put("keywords","war");
						generated.setPowers(ListToolkit.convertToList(power));
						List<Requirement> requirements=new ArrayList<>();
						// The generated option requires both source options explicitly, then gets
						// copies of their destination type requirements, each under a fresh ID.
						requirements.add(Requirement.buildExplicitRequirement(StringToolkit.generateRandomID(),"war",warA.getID()));
						requirements.add(Requirement.buildExplicitRequirement(StringToolkit.generateRandomID(),"war",warB.getID()));
						
						List<Requirement> relevantRequirements=new ArrayList<>();
						for(Requirement r:warA.getRequirements())
						{
							if(r.getRequirementType().equals("type") || r.getRequirementType().equals("or"))
							{
								relevantRequirements.add(r);
							}
						}
						for(Requirement r:warB.getRequirements())
						{
							if(r.getRequirementType().equals("type") || r.getRequirementType().equals("or"))
							{
								relevantRequirements.add(r);
							}
						}
						
						// flatten nested "or" requirements until only type requirements remain
						boolean containsOr=true;
						// Each pass replaces every "or" by its type and "or" members and drops all
						// other members, until a pass finds no "or". or[type a, or[type b, race
						// x]] becomes [type a, or[type b, race x]], then [type a, type b], with
						// race x gone.
						while(containsOr)
						{
							List<Requirement> orRequirements=new ArrayList<>();
							for(Requirement r:relevantRequirements)
							{
								if(r.getRequirementType().equals("or"))
								{
									orRequirements.add(r);
								}
							}
							containsOr=!orRequirements.isEmpty();
							relevantRequirements.removeAll(orRequirements);
							for(Requirement orRequirement:orRequirements)
							{
								for(Requirement r:orRequirement.getRequiredList())
								{
									if(r.getRequirementType().equals("type") || r.getRequirementType().equals("or"))
									{
										relevantRequirements.add(r);
									}
								}
							}
						}
						
						Set<String> destinationTypes=new HashSet<>();
						
						for(Requirement r:relevantRequirements)
						{
							destinationTypes.add(r.getRequired());
							Requirement destinationRequirement=new Requirement(new SimpleDocument(StringToolkit.generateRandomID(),r));
							requirements.add(destinationRequirement);
						}
						generated.setRequirements(requirements);
						// The set counts distinct types, so a type required by both sources counts
						// once; a pair covering a and b is stored, one covering a, b and c is not.
						if(destinationTypes.size()<3)
						{
							database.silentStore("auto", generated);
						}
					}
				}
			}
		}
	}


    /**
     * Orders by level ascending, then by slot name; level 3 sorts before level 5, and two level 3
     * slots "Exploit" and "Trait" sort by name.
     */
    private int compareSlots(Slot slotA, Slot slotB) {
        int levelA = slotA.getLevel();
        int levelB = slotB.getLevel();
        if (levelA == levelB) {
            return slotA.getSlotName().compareTo(slotB.getSlotName());
        }
        return levelA -levelB;
    }

    /**
     * Asks for type, name and attachment of a new option and stores it attached to the current
     * context. Path contexts other than unattached also offer segment mode (a new empty segment)
     * and main, off and all modes, which create one option per destination type of that group.
     * Item contexts fix the type to enchantment and offer no attachment choice; the unattached
     * path offers none either and stores its option without requirements.
     */
    private void newOption() {
        if ("everything".equals(currentContext.getName())) {
            JOptionPane.showMessageDialog(this, "You can't build an option with this context.",
                    "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        //Build panel
        JPanel paChoice = new JPanel(new GridLayout(0, 1, 2, 2));
        AutoCompletionField tfType = new AutoCompletionField(ListToolkit.convertToList(new String[] { "exploit",
                "trait", "expertise", "keystone", "utility", "auto" }));
        tfType.setMinimumTextSize(1);
        JTextField tfName = new JTextField();

        JRadioButton rbSegment = new JRadioButton("segment");
        JRadioButton rbSingle = new JRadioButton("single");
        JRadioButton rbMainDestinations = new JRadioButton("main");
        JRadioButton rbOffDestinations = new JRadioButton("off");
        JRadioButton rbAllDestinations = new JRadioButton("all");
        ButtonGroup buttonGroup = new ButtonGroup();
        for (JRadioButton button : new JRadioButton[] { rbSegment, rbSingle, rbMainDestinations, rbOffDestinations,
                rbAllDestinations }) {
            buttonGroup.add(button);
        }
        rbSingle.setSelected(true);


        JTextArea taMessage = SwingToolkit.buildTextArea("Please choose what option to build.", false);
        JComboBox<String> cbAttachement = new JComboBox<>();
        boolean isUnattached = "unattached".equals(currentContext.getName());
        if (currentType.equals("item")) {
            tfType.setText("enchantment");
        } else {
            paChoice.add(SwingToolkit.addLabel("Type", tfType, LABEL_SIZE));
            if (currentType.equals("path") && !isUnattached) {
                JPanel paButtons = new JPanel(new GridLayout(1, 0));
                for (JRadioButton button : new JRadioButton[] { rbSegment, rbSingle, rbMainDestinations,
                        rbOffDestinations, rbAllDestinations }) {
                    paButtons.add(button);
                    button.addActionListener(ae -> {
                        setActivationOnButtonState(button, rbSegment, tfType);
                    });
                }
                paChoice.add(paButtons);
            }
        }
        paChoice.add(SwingToolkit.addLabel("Name", tfName, LABEL_SIZE));
        if (!isUnattached && !currentType.equals("item")) {
            paChoice.add(SwingToolkit.addLabel("Attachement", cbAttachement, LABEL_SIZE));
        }
        switch (currentType) {
            case "race":
                cbAttachement.addItem("Race " + currentContext.getName());
                cbAttachement.addItem("Family " + ((Race)currentContext).getRacialFamily());
                break;
            case "destination":
                for (String destinationType : ((Destination) currentContext).getDestinationTypes()) {
                    cbAttachement.addItem(destinationType);
                }
                break;
            case "path":
                cbAttachement.addItem("Path " + currentContext.getName());
                cbAttachement.addItem("Group " + ((Path) currentContext).getPathGroup());
                break;
        }

        JPanel paChoiceHost = new JPanel(new BorderLayout(2,2));
        paChoiceHost.add(taMessage, BorderLayout.NORTH);
        paChoiceHost.add(paChoice, BorderLayout.CENTER);

        boolean userDialog = true;
        int chosen = JOptionPane.CANCEL_OPTION;

        // The forbidden list is lowered, gains "skill" outside the unattached and everything
        // paths, and loses "enchantment" for items and the everything path. Since the everything
        // context is refused above, skills can only be created under the unattached path.
        List<String> forbidden = FORBIDDEN_OPTION_TYPES.stream().map(s -> s.toLowerCase()).collect(Collectors.toList());
        if (currentContext != unattachedPath && currentContext != everythingPath) {
            forbidden.add("skill");
        }
        if (currentContext.getType().equals("item") || currentContext == everythingPath) {
            forbidden.remove("enchantment");
        }
        // Repeats until the input is valid and the name free, or the dialog is cancelled; a cancel
        // leaves userDialog false because chosen is not OK. Each failure writes its reason into
        // the message area of the same panel, which the next round shows.
        while (userDialog) {
            chosen = JOptionPane.showConfirmDialog(this, paChoiceHost, "New option",
                    JOptionPane.OK_CANCEL_OPTION);

            boolean legalName = StringToolkit.isLegalName(tfName.getText().trim(), 3, false, true);
            boolean legalType = rbSegment.isSelected() ||  StringToolkit.isLegalName(tfType.getText().trim(), 3,
                                    false, true);
            boolean forbiddenType = forbidden.contains(tfType.getText().trim().toLowerCase());

            if (chosen == JOptionPane.OK_OPTION && (!legalName || !legalType || forbiddenType)) {
                if (!legalName) {
                    taMessage.setText("Please use a name with at least 3 characters, not starting with a number.");
                } else if (!legalType) {
                    taMessage.setText("Please use a type with at least 3 characters that's not starting with a " +
                            "number.");
                } else if (forbiddenType) {
                    taMessage.setText("Please don't use a type from the following list: " + ListToolkit
                            .convertToString(forbidden, ", "));
                }
            } else {
                userDialog = false;
            }
            String name = tfName.getText().trim();
            // Names must be unique within the container of the typed type only; the same name
            // under another type is allowed.
            if (chosen == JOptionPane.OK_OPTION) {
                for (Document d : database.silentGetDocuments(tfType
                        .getText().trim().toLowerCase(), 0, Integer.MAX_VALUE)) {
                    CustomOption forComparison = new CustomOption(d);
                    if (name.equals(forComparison.getName())) {
                        taMessage.setText("Name " + name + " is already taken.");
                        userDialog = true;
                        break;
                    }
                }
            }
        }
        if (chosen == JOptionPane.OK_OPTION) {
            // A segment starts empty, is appended to the current path, and the path is stored and
            // the list reselected at the new segment.
            if (rbSegment.isSelected()) {
                PathSegment segment = new PathSegment();
                segment.setName(tfName.getText().trim());
                List<PathSegment> segments = ((Path) currentContext).getSegments();
                segments.add(segment);
                ((Path) currentContext).setSegments(segments);
                database.silentStore("path", currentContext);
                reloadPathSubmenu(segment.getID());
            } else {
                String type = tfType.getText().trim().toLowerCase();
                String name = tfName.getText().trim();
                // In main, off and all modes the path's required types count as main, every other
                // stored type as off. Each option is named "<name> <type>" and requires the path
                // or its group, according to the attachment choice, plus that type.
                if (!rbSingle.isSelected()) {
                    String generatedID = null;
                    Path currentPath = (Path) currentContext;
                    List<String> mainDestinations = OptionEditor.getRequiredDestinationTypesForPath(currentPath);
                    List<String> destinations = new ArrayList<>();
                    for (String destinationType : DatabaseAccessor.getDestinationTypes(database)) {
                        if (rbAllDestinations.isSelected())
                            destinations.add(destinationType);
                        else if (rbMainDestinations.isSelected() && mainDestinations.contains(destinationType))
                            destinations.add(destinationType);
                        else if (rbOffDestinations.isSelected() && ! mainDestinations.contains(destinationType))
                            destinations.add(destinationType);
                    }
                    for (String destination : destinations) {
                        CustomOption generated = new CustomOption(type);
                        generated.setName(name + " " + destination);
                        generated.setMultiplePick(false);
                        List<Requirement> requirements = new ArrayList<>();
                        if (cbAttachement.getSelectedItem().equals("Path " + currentContext.getName())) {
                            requirements.add(Requirement.buildPathRequirement(null, (Path) currentContext));
                        } else {
                            requirements.add(Requirement.buildPathGroupRequirement(null, ((Path) currentContext).getPathGroup()));
                        }
                        requirements.add(Requirement.buildDestinationRequirement(StringToolkit.generateRandomID(),
                        destination));

                        generated.setRequirements(requirements);
                        database.silentStore(type, generated);
                        if (generatedID == null) {
                            generatedID = generated.getID();
                        }
                    }
                    reloadPathSubmenu(generatedID);
                } else {
                    CustomOption generated;
                    // A skill is built as a Skill under a random ID and gets no requirements.
                    if (type.equals("skill")) {
                        generated = new Skill(StringToolkit.generateRandomID());
                    } else {
                        generated = new CustomOption(type);
                    }
                    generated.setName(name);
                    if (currentContext != null && !type.equals("skill")) {
                        List<Requirement> requirements = new ArrayList<>();
                        switch (currentContext.getType()) {
                            case "race":
                                if (cbAttachement.getSelectedItem().equals("Race " + currentContext.getName())) {
                                    requirements.add(Requirement.buildRaceRequirement(null,
                                            (Race) currentContext));
                                } else {
                                    requirements.add(Requirement.buildRacialFamilyRequirement(null,
                                            ((Race) currentContext).getRacialFamily()));
                                }
                                break;
                            case "destination":
                                requirements.add(Requirement.buildDestinationRequirement(null,
                                        cbAttachement.getSelectedItem().toString()));
                                break;
                            case "path":
                                if (cbAttachement.getSelectedItem().equals("Path " + currentContext.getName())) {
                                    requirements.add(Requirement.buildPathRequirement(null,
                                            (Path) currentContext));
                                } else {
                                    requirements.add(Requirement.buildPathGroupRequirement(null,
                                            ((Path) currentContext).getPathGroup()));
                                }
                                break;
                            case "item":
                                Requirement itemAttachment = Requirement.buildEquipmentItemRequirement(null, (Item)
                                        currentContext);
                                Requirement itemOrRequirement = Requirement.buildOrRequirement(null, itemAttachment);
                                requirements.add(itemOrRequirement);
                        }
                        // Under the unattached path the requirements are built but never set, so
                        // the option stays free of attachments and shows in that view.
                        if (!isUnattached) {
                            generated.setRequirements(requirements);
                        }
                    }

                    // Boons, perks and enchantments may be picked several times, every other type
                    // only once.
                    switch (generated.getType()) {
                        case "boon":
                        case "perk":
                        case "enchantment":
                            generated.setMultiplePick(true);
                            break;
                        default:
                            generated.setMultiplePick(false);
                    }

                    database.silentStore(type, generated);
                    switch (currentType) {
                        case "race":
                            reloadRaceSubmenu(generated.getID());
                            break;
                        case "path":
                            reloadPathSubmenu(generated.getID());
                            break;
                        case "destination":
                            reloadDestinationSubmenu(generated.getID());
                            break;
                    }
                }
            }
        }
    }


    /**
     * The type field is enabled unless segment mode fired the event; every radio button passes
     * itself as trigger.
     */
    private void setActivationOnButtonState(JRadioButton buTriggering, JRadioButton buDeactivation,
                                            JTextField toDeactivate) {
        toDeactivate.setEnabled(buTriggering != buDeactivation);
    }

    /**
     * Copies every selected option except contexts, destination types, segments and racial parts
     * into a new document with a fresh ID and the same keys, and writes them as JSON under
     * "options" to the clipboard. With nothing eligible the clipboard stays as it was.
     */
    private void copyOptionToClipboard() {
        ArrayList<Document> copies = new ArrayList<>();
        for (Option selected : liOptions.getSelectedValuesList()) {
            if (selected != null) {
                switch (selected.getType()) {
                    case "path":
                    case "race":
                    case "destination":
                    case "destinationType":
                    case "pathSegment":
                    case "item":
                    case "subDocument":
                        break;
                    default:
                        MutableDocument copy = new SimpleDocument(StringToolkit.generateRandomID());
                        for (String key : selected.getKeys()) {
                            copy.put(key, selected.get(key));
                        }
                        copies.add(copy);
                }
            }
        }
        if (!copies.isEmpty()) {
            MutableDocument doc = new SimpleDocument();
            doc.put("options", copies);
            StringToolkit.writeTextToClipboard(JSONConverter.getJSON(doc));
        }
    }

    /**
     * Reads documents under "options" from clipboard JSON, asks for one type for all of them,
     * defaulting to the first one's type, and stores each under that type. Blank input stores
     * nothing; text that is not valid JSON is dropped silently.
     */
    private void copyOptionFromClipboard() {
        String text = StringToolkit.readTextFromClipboard();
        try {
            Document doc = JSONConverter.getDocument(text);
            List<Option> options = new ArrayList<>();
            for (Document d : doc.getDocumentList("options")) {
                Option o = Option.convert(d);
                if (o != null) {
                    options.add(o);
                }
            }
            if (!options.isEmpty()) {
                int size = options.size();
                String typeText = size == 1?"Enter the type the option shall have.":
                        "Enter the type the " + size + " options shall have.";
                String input = JOptionPane.showInputDialog(this, typeText,
                     options.get(0).getType());
                if (StringToolkit.hasContent(input)) {
                    input = input.toLowerCase();
                    for (Option o : options) {
                        o.setType(input);
                        database.silentStore(input, o);
                    }
                }
                reloadBottomRequested = true;
            }
        } catch (Exception e) {
            // The text isn't a valid JSON, aborting attempt.
        }
    }

    /**
     * Duplicates each selected option except contexts and racial parts. A segment can be copied
     * onto a chosen path under a fresh ID and a new name; a plain option is stored into its own
     * container under a fresh ID, its name extended by " copy " and a random ID.
     */
    private void copyOption() {
        for (Option selected : liOptions.getSelectedValuesList()) {
            if (selected != null) {
                switch (selected.getType()) {
                    case "path":
                    case "race":
                    case "destination":
                    case "destinationType":
                    case "item":
                        break;
                    case "subDocument":
                        break;
                    case "pathSegment":
                        List<String> paths = DatabaseAccessor.getPaths(database);
                        paths.add(0, "NONE");
                        JList<String> list = new JList<>(paths.toArray(new String[paths.size()]));
                        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                        list.setSelectedIndex(0);
                        JScrollPane jsp = new JScrollPane(list,
                                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane
                                .HORIZONTAL_SCROLLBAR_NEVER);
                        jsp.setPreferredSize(new Dimension(400, 600));
                        JOptionPane.showMessageDialog(this, jsp, "Select a path to copy to",
                                JOptionPane.ERROR_MESSAGE, new ImageIcon());
                        // Choosing NONE, which is preselected, copies nothing; with a blank or
                        // cancelled name the segment is not added, though the path is stored
                        // again.
                        String pathName = list.getSelectedValue();
                        if (!"NONE".equals(pathName)) {
                            Path p = DatabaseAccessor.getPath(database, pathName);
                            List<PathSegment> segments = p.getSegments();
                            MutableDocument doc = new SimpleDocument(StringToolkit.generateRandomID(), selected);
                            PathSegment newSegment = new PathSegment(doc);
                            String newName = JOptionPane.showInputDialog(this, "Enter new segment name",
                                    newSegment.getName());
                            if (StringToolkit.hasContent(newName)) {
                                newName = newName.trim();
                                newSegment.setName(newName);
                                segments.add(newSegment);

                                p.setSegments(segments);
                            }
                            database.silentStore("path", p);
                        }
                        break;
                    default:
                        MutableDocument copy = new SimpleDocument(StringToolkit.generateRandomID());
                        for (String key : selected.getKeys()) {
                            if (key.equals("name")) {
                                copy.put(key, selected.get(key) + " copy " + StringToolkit.generateRandomID());
                            } else {
                                copy.put(key, selected.get(key));
                            }
                        }
                        database.silentStore(selected.getType(), copy);
                        reloadBottomRequested = true;
                }
            }
        }
    }

    /**
     * The confirmation text starts a new line after the third name and then after every fifth,
     * since the counter starts at 2: breaks follow names 3, 8 and 13. The trailing separator is ",
     * " or ", " plus a newline, so two or three characters are cut.
     */
    private void deleteOption() {
        List<Option> optionsToDelete = liOptions.getSelectedValuesList();
        List<String> optionsAsString = optionsToDelete.stream().map(o -> o.getName()).collect(Collectors.toList());
        String listAsString = "";
        int count = 2;
        for (String optionName : optionsAsString) {
            listAsString += optionName;
            listAsString += ", ";
            count ++;
            if (count == 5) {
                listAsString += "\n";
                count = 0;
            }
        }
        // Strip the trailing separator, if any names were appended
        if (!listAsString.isEmpty()) {
            if (StringToolkit.getLastCharacter(listAsString) == '\n') {
                listAsString = listAsString.substring(0, listAsString.length() -3);
            } else {
                listAsString = listAsString.substring(0, listAsString.length() -2);
            }
        }
        if ((! optionsToDelete.isEmpty()) && JOptionPane.showConfirmDialog(this, "Really delete " + listAsString +
                "?", "Deletion", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

            // Segments live inside the path, so deleting one removes it from the loaded path and
            // stores the path; other options are deleted from the container named by their type.
            for (Option toDelete : optionsToDelete) {
                if (toDelete.getType().equals("pathSegment")) {
                    Path path = (Path) currentContext;
                    List<PathSegment> segments = path.getSegments();
                    PathSegment segmentToDelete = null;
                    for (PathSegment entry : segments) {
                        if (entry.getID().equals(toDelete.getID())) {
                            segmentToDelete = entry;
                            break;
                        }
                    }
                    if (segmentToDelete != null) {
                        segments.remove(segmentToDelete);
                        path.setSegments(segments);
                        database.silentStore("path", path);
                    }
                } else {
                    database.silentDelete(toDelete.getType(), toDelete.getID());
                }
            }
            reloadBottom(false);
        }
    }

	/**
	 * Opens the editor for the option list's selection. Programmatic reselection, an empty
	 * selection and headers only refresh the editor host. For race contexts an edited racial part
	 * is first put back into the race when another entry is chosen. Then the editor matching the
	 * context type goes into the center, the west display previews the entry, and copy and delete
	 * are enabled for anything but contexts and racial parts.
	 */
	private void optionSelected()
	{
		Option selected = liOptions.getSelectedValue();
		if(!reactToLiOptionsChanges || selected == null || selected.getType().equals("header"))
		{
			paEditor.updateUI();
			return;
		}


		switch(currentContext.getType())
		{
			case "race":
				if(currentOptionPanel != null)
				{
					Option lastEdited = currentOptionPanel.getOption();
					// The entries are compared by name; after putting the part back the list is
					// rebuilt with the new entry selected, with reselection events suppressed.
					if(!lastEdited.getName().equals(selected.getName()))
					{
						if(lastEdited.getType().equals("subDocument"))
						{
							currentContext.put(lastEdited.getName(), lastEdited);
							reloadRaceSubmenu(selected.getID());
						}
					}
					paEditor.remove(currentOptionPanel);
				}
				break;
		}

		paEditor.removeAll();


		switch(currentContext.getType())
		{
			case "race":
				if(selected.getType().equals("subDocument"))
				{
					paEditor.add(raceHeader, BorderLayout.NORTH);
					raceHeader.setRace((Race)currentContext);
					display.show(selected);
				}
				else
				{
					if(!(selected instanceof DefiningOption) && !selected.getType().equals("header"))
					{
						display.show(selected);
					}
				}
				currentOptionPanel = new SingleOptionEditorPanel(selected, false, this, database, true);
				paEditor.add(currentOptionPanel, BorderLayout.CENTER);
				break;
			case "destination":
				if(selected.getType().equals("destination"))
				{
					paEditor.add(destinationHeader, BorderLayout.NORTH);
					destinationHeader.setDestination((Destination)currentContext);
					display.show(currentContext);
				}
				else
				{
					if(!(selected instanceof DefiningOption) && !selected.getType().equals("header"))
					{
						display.show(selected);
					}
				}
				if(currentOptionPanel != null)
				{
					paEditor.remove(currentOptionPanel);
				}
				currentOptionPanel = new SingleOptionEditorPanel(selected, !selected.getType().equals("destination"), this, database, true);
				paEditor.add(currentOptionPanel, BorderLayout.CENTER);
				break;
			case "path":
				if(selected.getType().equals("pathSegment"))
				{
					paEditor.add(pathHeader, BorderLayout.NORTH);
					pathHeader.setPath((Path)currentContext);
					display.show(currentContext);
				}
				else
				{
					if(!(selected instanceof DefiningOption)  && !selected.getType().equals("header"))
					{
						display.show(selected);
					}
				}
				currentOptionPanel = new SingleOptionEditorPanel(selected, true, this, database, true);
				paEditor.add(currentOptionPanel, BorderLayout.CENTER);
				break;
			// Entries other than "item" and "enchantment" leave the editor empty. "item" drops
			// currentOptionPanel, so the next save rebuilds the item from the item editor.
			case "item":
				if(selected.getType().equals("item"))
				{
					currentOptionPanel = null;
					paEditor.add(itemEditor, BorderLayout.CENTER);
					itemEditor.setItem((Item)currentContext);
					display.show(selected);
				}
				else if(selected.getType().equals("enchantment"))
				{
					display.show(selected);
					currentOptionPanel = new SingleOptionEditorPanel(selected, true, this, database, true);
					paEditor.add(currentOptionPanel, BorderLayout.CENTER);
				}
				break;
		}
		
		// Top-level documents and sub documents can neither be deleted nor copied here
		switch(selected.getType())
		{
			case "race":
			case "destination":
			case "path":
			case "item":
			case "subDocument":
				buDelete.setEnabled(false);
				buCopy.setEnabled(false);
				break;
			default:
				buDelete.setEnabled(true);
				buCopy.setEnabled(true);
		}
		conceptEditor.show(selected);
		paEditor.updateUI();
	}

	/**
	 * Returns true, so every caller proceeds without asking about unsaved changes.
	 */
	private boolean checkForChanges()
	{
		return true;
	}
	
	/**
	 * Records an ID so render draws it in italics until the next save clears the set; the list is
	 * repainted only on the first report of an ID.
	 */
	public void addEditInfo(String id)
	{
		if(this.editedIDs.contains(id))
		{
			return;
		}
		this.editedIDs.add(id);
		liOptions.updateUI();
	}

}
