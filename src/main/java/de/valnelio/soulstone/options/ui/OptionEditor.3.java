package de.valnelio.soulstone.options.ui;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.ItemSlot;
import de.valnelio.soulstone.chargen.data.PlayerStat;
import de.valnelio.soulstone.chargen.data.Slot;
import de.valnelio.soulstone.chargen.data.options.CustomOption;
import de.valnelio.soulstone.chargen.data.options.DefiningOption;
import de.valnelio.soulstone.chargen.data.options.Destination;
import de.valnelio.soulstone.chargen.data.options.Item;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.data.options.Path;
import de.valnelio.soulstone.chargen.data.options.PathSegment;
import de.valnelio.soulstone.chargen.data.options.Race;
import de.valnelio.soulstone.chargen.data.options.Skill;
import de.valnelio.soulstone.chargen.management.CharacterManagement;
import de.valnelio.soulstone.chargen.support.ColorDB;
import de.valnelio.soulstone.options.ui.support.DestinationEditorHeaderPanel;
import de.valnelio.soulstone.options.ui.support.ItemEditorPanel;
import de.valnelio.soulstone.options.ui.support.PathEditorHeaderPanel;
import de.valnelio.soulstone.options.ui.support.RaceEditorHeaderPanel;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Editor panel with a type combo box, a list of contexts of that type, a list of their sub-options
 * and an editor area.
 */
public class OptionEditor extends JPanel {

	//fields
	private Storage database;
	
	private CharacterManagement management;

	private ConceptEditor conceptEditor;
	
	private JList<Option> liContexts;
	
	private JList<Option> liOptions;
	
	private JPanel paButtons;

	private JPanel paButtonHost;
	
	private JButton buSet;
	
	private JButton buNew;
	
	private JButton buCopy;

	private JComboBox<String> cbType;
	
	private JPanel paEditor;
	
	private RaceEditorHeaderPanel raceHeader;
	
	private DestinationEditorHeaderPanel destinationHeader;
	
	private PathEditorHeaderPanel pathHeader;
	
	private ItemEditorPanel itemEditor;

	private String currentType;

	private Option currentContext;
	
	private SingleOptionEditorPanel currentOptionPanel;

	/**
	 * These are the IDs changed since the last successful save. Their list entries are rendered in
	 * italics.
	 */
	private Set<String> editedIDs;


	/**
	 * Builds one list cell label. Entries start with a space, except headers. " *" marks alpha
	 * entries, and italics mark IDs in editedIDs.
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
				// Only the small rendering lists destination types, without duplicates, sorted and
				// joined with "/".
				if (small) {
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
					for (int i = 0; i < 2; ++i) {
						int level = segment.getAvailabilityLevel(i);
						// Indexes 0 and 1 are shown in that order. A level of 0 or above the
						// maximum shows "-", and a negative level is left out. With a maximum of
						// 10, levels 1 and 8 give " [Levels 1/8]", and a single kept level gives "
						// [Level 1]".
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
						// Slot names are lower-cased with underscores turned into spaces, so "A_B"
						// becomes "a b".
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
				bold = true;
				result = value.getName();
				break;
			default:
				CustomOption option = new CustomOption(value);
				result += option.getName();
	
				// Elite custom options are underlined on top of the label's existing font
				// attributes.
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
		if (value != null && editedIDs.contains(value.getID())) {
			SwingToolkit.makeItalic(pan);
		}
		return pan;
	}

	
	private void save() {

		if (currentContext == null) { 
			return;
		}

		try { 
			Option toSave = null;
			Option toShow = null;
			switch (currentContext.getType()) {
			case "item":
				// Without an open option panel, the item is rebuilt from the item editor under the
				// same ID and becomes the new context.
				if (currentOptionPanel == null) {
					Item item = new Item(currentContext.getID());
					itemEditor.insertItem(item);
					toSave = item;
					toShow = item;
					currentContext = item;
	
				} else {
					Option option = currentOptionPanel.getOption();
	
					// A sub-option is stored on its own while the context stays displayed, as in
					// the default branches below.
					toSave = option;
					toShow = currentContext;
				}
				break;
			case "race":
				Race race = new Race(currentContext.getID());
				raceHeader.insertRace(race);
				boolean proceedWithRaceStuff = true;
				if (currentOptionPanel != null) {
					Option option = currentOptionPanel.getOption();
					if ("race".equals(option.getType())) {
						// A race-typed sub-option is put into the context under its name, and the
						// race is then saved as usual below.
						currentContext.put(option.getName(), option);
					} else {
						proceedWithRaceStuff = false;
						Race rSource = new Race(currentContext);
						// This is the same copy as below, done here because this branch skips it.
						// The sub-option then goes into the new race rather than into the context.
						for (int type : new int[]{ 0, 1, 2, -1 }) {
							race.setRacialPart(type, rSource.getRacialPart(type));
						}
						race.put(option.getName(), option);
						toSave = race;
						toShow = race;
					}
				}
				if (proceedWithRaceStuff) {
					Race rSource = new Race(currentContext);
					// Parts 0, 1, 2 and -1 are copied from the current context onto the race
					// rebuilt from the header panel, so that the rebuild does not drop them.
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
						Destination destination = new Destination(currentContext.getID());
						// Each destination type gets a destinationType document before the
						// destination itself is stored.
						for (String type : destination.getDestinationTypes()) {
							validateDestinationTypeOption(type);
						}
						currentOptionPanel.fillOption(destination);
						destinationHeader.insertDestination(destination);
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
						Path path = new Path(currentContext.getID());
						PathSegment segment = new PathSegment(option.getID());
						currentOptionPanel.fillOption(segment);
						pathHeader.insertPath(path);
						List<PathSegment> segs = ((Path) (currentContext)).getSegments();
						PathSegment remove = null;
						for (PathSegment seg : segs) {
							if (seg.getID().equals(segment.getID())) {
								remove = seg;
								break;
							}
						}
						// The segment with the same ID is removed first, so a saved segment
						// replaces its old entry and moves to the end of the list instead of
						// appearing twice.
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
			if (toSave != null) {
				// The concept editor is applied before the store, so a failing apply leaves the
				// database untouched.
				conceptEditor.apply(toSave);
				database.store(toSave.getType(), toSave);
			}
			// This is cleared after every save that does not throw, even when nothing was stored.
			// After a failure the italic markers stay.
			editedIDs.clear();
			// Only defining options and items reload the upper list, which then reselects the
			// saved entry by ID.
			if ((toShow != null) && ((toShow instanceof DefiningOption) || (toShow.getType().equals("item")))) {
				currentContext = toShow;
				reloadContextList(toShow.getID());
			}
			reloadBottom(false);
		} catch (Exception e) {
			// The dialog shows the message followed by the stack trace, one frame per line.
			String msg = e.getMessage();
			for (StackTraceElement ste : e.getStackTrace()) {
				msg += "\n" + ste.toString();
			}
			JOptionPane.showMessageDialog(this, msg, "Save failed", JOptionPane.ERROR_MESSAGE);
		}

	}


	private Option validateDestinationTypeOption(String type) {
		Option result;
		Document doc = database.silentGet("destinationType", type);
		// A missing type is created with its ID as name and stored silently. An existing one is
		// only converted.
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
	 * Reloads the context list, keeping the selected entry only when asked.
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
	 * Nothing is reloaded without a context, and types other than the four listed leave the option
	 * list unchanged.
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
			switch (currentType) {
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
	
	
	private void selectType(String type) {

		// Reselecting the current type does nothing. If checkForChanges refuses, the combo box is
		// set back to the current type.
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
			// Nothing is selected in the context list after this, so all three buttons start
			// disabled.
			buSet.setEnabled(false);
			buNew.setEnabled(false);
			buCopy.setEnabled(false);
		}
	}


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


					// Primary slots draw from race, destination and path0 at levels 1, 3, 5 and 7.
					// Level 3 has no Utility slot.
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
						PathSegment segment = new PathSegment();
						segment.setName("Secondary slots");
						segment.setAvailabilityLevel(0, 8);
						segment.setAvailabilityLevel(1, 1);
						slots = new ArrayList<Slot>();

						// Secondary slots draw from path1 at levels 2, 4 and 6. Their availability
						// levels mirror the primary segment's, 8 and 1 instead of 1 and 8.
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
							PathSegment eliteSegment = new PathSegment();
							eliteSegment.setName("Primary elite");
							eliteSegment.setAvailabilityLevel(0, 5);
							eliteSegment.setAvailabilityLevel(1, 8);
							// The elite segment grants one extra elite pick and shows level 5 at
							// index 0.
							eliteSegment.setStatBonus(PlayerStat.ELITE_PICKS_ALLOWED, 1);
							((Path) newOption).setSegments(ListToolkit.convertToList(psceSegment, segment, eliteSegment));
						}

					}

				}
				break;
			case "item":
				newOption = new Item();
				break;
			// Unknown types create and store nothing.
			default:
				return;
			}
			// The new option is stored at once, then selected by ID in the reloaded list.
			database.silentStore(currentType, newOption);
			reloadContextList(newOption.getID());
		}
	}
	
	
	private void loadContext() {
		List<Option> selected = liContexts.getSelectedValuesList();
		// Only a single selection loads, and only if checkForChanges allows it. Otherwise the
		// previous context is selected again.
		if ((selected.size() == 1) && checkForChanges()) {
			// Without an option panel, the next save works on the context itself.
			currentOptionPanel = null;
			currentContext = selected.get(0);
			paEditor.removeAll();
			reloadBottom(false);
			paEditor.updateUI();
			buNew.setEnabled(true);
			// The set button is enabled for paths only.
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

	
}
