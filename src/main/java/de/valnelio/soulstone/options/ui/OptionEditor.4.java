package de.valnelio.soulstone.options.ui;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.PlayerStat;
import de.valnelio.soulstone.chargen.data.Requirement;
import de.valnelio.soulstone.chargen.data.options.CustomOption;
import de.valnelio.soulstone.chargen.data.options.Destination;
import de.valnelio.soulstone.chargen.data.options.Item;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.data.options.Path;
import de.valnelio.soulstone.chargen.data.options.PathSegment;
import de.valnelio.soulstone.chargen.data.options.Race;
import de.valnelio.soulstone.chargen.management.CharacterManagement;
import de.valnelio.soulstone.options.ui.support.OptionModification;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class OptionEditor extends JPanel {

	/** options-types that users cannot reference manually but that need to be ignored */
	private static final List<String> FORBIDDEN_OPTION_TYPES = ListToolkit.convertToList(
		"race", "destination", "path", "subDocument", "item", "enchantment", "header", "pathSegment", "destinationType"
	);

	/** main database */
	private Storage database;

	/** management that contains the character configuration */
	private CharacterManagement management;

	/** path that represents unattached options */
	private Path unattachedPath;

	/** path that represents all option-types */
	private Path everythingPath;

	private JList<Option> liOptions;
	/** react to selection-changes in liOptions? */
	private boolean reactToLiOptionsChanges;

	private Option currentContext;

	private JTextField tfFilterBottom1;
	private JTextField tfFilterBottom2;
	private JCheckBox cbNoDestination;

	/** should the bottom list be reloaded? */
	private boolean reloadBottomRequested;

	/**
	 * reloads the sub-menu for all attachments of the selected path
	 *
	 * @param selectedID ID of the option which should be selected after the reload
	 */
	@SuppressWarnings("unchecked")
	private void reloadPathSubmenu(String selectedID) {
		// Only valid while the current context is a Path; any other type throws ClassCastException
		// here.
		Path p = (Path) currentContext;

		// refill
		List<Option> choices = new ArrayList<>();

		// add path-segments of this path-type
		List<PathSegment> pathSegments = p.getSegments();
		// Segments are listed first, under their own header, and only when the path has any.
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
		// Types in FORBIDDEN_OPTION_TYPES, including headers and destination-types, are never
		// listed as attachable containers.
		for (String coll : database.silentGetContainers()) {
			// ignore option-types that should not be attached to things
			if (FORBIDDEN_OPTION_TYPES.contains(coll)) {
				continue;
			}

			containers.add(coll);
		}

		// Containers are ordered by plain String comparison, which is case-sensitive, so
		// capitalised names come first.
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
				// The special paths are matched by identity, so only these exact instances get the
				// unattached or everything behaviour.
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
						// A container header is added only before its first matching option, so
						// containers with no matches get no header.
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
		// The filter also runs over the headers and segments added above.
		choices = choices.stream().filter(o -> {
			return contains(o, tfFilterBottom1.getText().trim(), tfFilterBottom2.getText().trim())
				&& hasNoUnwantedDestinationAttachments(o, destinationAttachmentsAllowed);
		}).collect(Collectors.toList());

		liOptions.setListData(new Vector<>(choices));

		if (selectedID != null) {
			for (Option o : choices) {
				if (selectedID.equals(o.getID())) {
					try {
						// Selection listeners ignore changes while this flag is false, so
						// selecting the previous entry again does not count as a user click; the
						// finally block restores it even if selecting throws.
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

	private int sortAsOption(Document a, Document b) {
		return Option.getName(a).compareTo(Option.getName(b));
	}

	@SuppressWarnings("unchecked")
	private void reloadRaceSubmenu(String selectedID) {
		// Only valid while the current context is a Race.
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

		if (selectedID != null) {
			boolean found = false;
			// The racial parts are searched before the filtered list, so they win over any later
			// entry that has the same ID.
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

			// If no racial part matches, the attached options are searched the same way as in the
			// other submenus.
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
		// The destination itself is always the first entry, followed by its destination-types
		// sorted by ID.
		choices.add(currentContext);

		// Copied before sorting so the destination's own list keeps its order.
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
		// Only valid while the current context is an Item; the item itself is listed first, then
		// only attached enchantments.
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
	 * Only top-level "or" and "equipment_item" requirements are examined; nested "or" requirements
	 * are handled by the recursive overload.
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
			// A null item matches any item requirement.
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
			// A null race matches any racial family or race requirement.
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
		List<String> destinationTypes = destination == null ? null : destination.getDestinationTypes();

		boolean destinationReq = false;
		boolean pathReq = false;
		for (Requirement r : o.getRequirements()) {
			switch (r.getRequirementType()) {
			case "or": // check all "or" requirements
				if (attachedToDestinationTypes(r, destinationTypes)) {
					destinationReq = true;
				}
				// A null path matches any path requirement.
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
			// Null destination-types match any type requirement.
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
		JPanel pa = new JPanel(new BorderLayout());

		final JCheckBox cbAdjust = new JCheckBox("Adjust");
		cbAdjust.setSelected(true);
		pa.add(cbAdjust, BorderLayout.NORTH);

		final JPanel paGrid = new JPanel(new GridLayout(0, 3));
		boolean first = true;
		final ButtonGroup playerStatGroup = new ButtonGroup();
		for (PlayerStat stat : PlayerStat.values()) {
			// The first stat starts selected, so the group always has a selection when the dialog
			// is confirmed.
			final JRadioButton cbStat = new JRadioButton(PlayerStat.getStatReadable(stat), first);
			cbStat.setActionCommand(stat.toString());
			first = false;
			paGrid.add(cbStat);
			playerStatGroup.add(cbStat);
		}
		pa.add(paGrid);

		final JSpinner spinner = new JSpinner(new SpinnerNumberModel(1, -99, 99, 1));
		pa.add(SwingToolkit.addLabel("Value", spinner, 70), BorderLayout.SOUTH);

		modifySelected(o -> {
			PlayerStat chosen = PlayerStat.valueOf(playerStatGroup.getSelection().getActionCommand());
			// With Adjust on, the spinner value is added to the current bonus, so 2 plus 3 gives
			// 5; with Adjust off the bonus becomes 3. The sum is not limited to the spinner's
			// range of -99 to 99.
			int value = cbAdjust.isSelected() ? o.getStatBonus(chosen) : 0;
			value += (int) spinner.getValue();

			o.setStatBonus(chosen, value);
		}, pa, "stat");
	}

	private void modifyVariable() {
		JPanel pa = new JPanel(new GridLayout(3, 1));

		final JCheckBox cbAdjust = new JCheckBox("Adjust");
		cbAdjust.setSelected(true);
		pa.add(cbAdjust);

		final JTextField tf = new JTextField("variable");
		pa.add(SwingToolkit.addLabel("Variable", tf, 70));

		final JSpinner spinner = new JSpinner(new SpinnerNumberModel(1, -99, 99, 1));
		pa.add(SwingToolkit.addLabel("Value", spinner, 70));

		modifySelected(o -> {
			String var = tf.getText();
			String bonus = o.getVariableBonus(var);
			// A missing or empty bonus counts as 0, so adjusting an unset variable by 3 stores
			// "3".
			if (!StringToolkit.hasContent(bonus)) {
				bonus = "0";

			}

			// With Adjust on, a stored bonus that is not an integer throws here and the option's
			// bonus stays unchanged; with Adjust off the bonus is replaced without being parsed.
			try {
				int value = cbAdjust.isSelected() ? Integer.parseInt(bonus) : 0;
				value += (int) spinner.getValue();

				// The bonus is stored as text, so "4" adjusted by 2 becomes "6".
				o.setVariableBonus(var, value + "");
			} catch (Exception ex) {
				// Number format invalid!
			}
		}, pa, "stat");
	}

	/**
	 * applies a user modification-function to all selected options
	 *
	 * @param mod modification to apply
	 * @param message text to show in the to-be-displayed dialog
	 * @param whatToMod short name of the thing to modify
	 */
	private void modifySelected(OptionModification mod, Object message, String whatToMod) {
		int selected = this.liOptions.getSelectedValuesList().size();
		// With nothing selected no dialog is shown; any answer other than OK changes nothing.
		if (selected <= 0 || JOptionPane.showConfirmDialog(OptionEditor.this, message,
			"Modify " + whatToMod + " for " + selected + " options", JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
			return;
		}

		for (Option o : this.liOptions.getSelectedValuesList()) {
			if (o != null) {
				mod.modify(o);

				String type = o.getType();
				// Each changed option is stored in the container named by its own type.
				this.database.silentStore(type, o);

				// request a reload of the submenu
				reloadBottomRequested = true;
			}
		}
	}

	public CharacterManagement getManagement() {
		return management;
	}

	/**
	 * Collects every "type" requirement of the path, including those nested in "or" requirements,
	 * without duplicates and sorted; for example type B plus or(type A, type B) gives [A, B].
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

	private static void addRequiredDestinations(Requirement r, List<String> destinations) {
		// Any other requirement type contributes nothing, and nested "or" requirements are
		// followed to any depth.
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
}
