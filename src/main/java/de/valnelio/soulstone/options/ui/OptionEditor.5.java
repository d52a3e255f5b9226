package de.valnelio.soulstone.options.ui;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.json.JSONConverter;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.Feature;
import de.valnelio.soulstone.chargen.data.Power;
import de.valnelio.soulstone.chargen.data.Requirement;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.data.options.Path;
import de.valnelio.soulstone.options.legacy.Converter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Panel for editing options.
 */
public class OptionEditor extends JPanel {

	private Storage database;
	
	private Path unattachedPath, everythingPath;
	
	private JList<Option> liContexts;

	private String currentType;
	
	private JTextField tfFilterTop1, tfFilterTop2;
	
	/**
	 * A null path matches any "path" or "pathGroup" requirement. An "or" matches if any inner
	 * requirement matches at any depth, and every other requirement type never matches.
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
	 * Comparator for import order: race, then destination, then path, then every other folder.
	 * Ties are broken by name, so the result is stable for equal ranks.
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
			// All unknown names share rank 100, so they sort alphabetically after the three known
			// types.
			return 100;
		}
	}
	
	private void reworkCategories() {
		Map<String, List<Feature>> features = new HashMap<>();
		Map<String, List<Power>> powers = new HashMap<>();
		Map<String, List<Option>> sources = new HashMap<>();
		
		// Each document is converted once per pass, so the same Option instance is shared by every
		// category it contributes to. Renaming several categories therefore edits one object.
		for (String container : database.silentGetContainers()) {
			for (Document doc : database.silentGetDocuments(container, 0, Integer.MAX_VALUE)) {
				Option option = Option.convert(doc);
				if (option == null) continue;
				
				for (Feature feature : option.getFeatures()) {
					String category = feature.getCategory();
					if (!features.containsKey(category)) features.put(category, new ArrayList<>());
					// An option is added once per matching feature or power, so the source list
					// can hold the same option several times. The "i" dialog counts entries, not
					// distinct options.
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
			// Fill in empty lists so the count below can call size() on both maps for every
			// category.
			if (!powers.containsKey(category)) powers.put(category, new ArrayList<>());
			if (!features.containsKey(category)) features.put(category, new ArrayList<>());
			
			JTextField tfCategory = new JTextField();
			int count = powers.get(category).size() + features.get(category).size();
			JComponent categoryContainer = SwingToolkit.addLabel(StringToolkit.formatWord(category) + " (" + count + ")", tfCategory, 200);
			JPanel paCat = new JPanel(new BorderLayout());
			paCat.add(categoryContainer, BorderLayout.CENTER);
			JButton buCat = new JButton("i");
			buCat.addActionListener(event -> {
				List<Option> list = sources.get(category);
				String info = "";
				// Shows at most 20 sources. With 25 entries the dialog lists 20 lines and then
				// "plus 5 more".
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
		if (JOptionPane.showConfirmDialog(this, jsp, "Categories", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) return;
		
		// Collecting into a set stores each Option instance once, after all renames have been
		// applied to it.
		Set<Option> optionsToUpdate = new HashSet<>();
		for (String category : categoryReworks.keySet()) {
			String newText = categoryReworks.get(category).getText().trim();
			// An empty field leaves that category unchanged. A new name is always stored in lower
			// case.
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
				optionsToUpdate.add(option);
			}
		}
		
		for (Option toUpdate : optionsToUpdate) {
			if (toUpdate == null) continue;
			String container = toUpdate.getType();
			// The option's type names the container it is written back to.
			database.silentStore(container, toUpdate);
		}
	}
	
	private void importContext() {
		JFileChooser fcSource = new JFileChooser("D:\\soulstone\\options");
		fcSource.setDialogTitle("Choose old soulstone folder to import");
		fcSource.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		Map<String, Integer> successful = new HashMap<>();
		Map<String, Integer> failed = new HashMap<>();
		
		// If the chooser is cancelled, the summary below still appears with totals of zero.
		if (fcSource.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File folder = fcSource.getSelectedFile();
			if (folder != null) {
				List<String> legalTypes = ListToolkit.convertToList(new String[]{"race", "destination", "path", "exploit", "trait", "utility"});
				List<File> subfolders = new ArrayList<>();
				for (File subfolder : folder.listFiles()) {
					subfolders.add(subfolder);
				}
				// Sorting here imports race, destination and path options before the rest.
				subfolders.sort((first, second) -> sortFilesByType(first, second));
				
				for (File subfolder : subfolders) {
					String type = subfolder.getName().toLowerCase();
					// An "attack" folder is imported as "exploit". It is renamed only after
					// sorting, so it still sorts under its folder name.
					if (type.equals("attack")) type = "exploit";
					// Plain files and unknown folder names are skipped without being counted as
					// failures.
					if (!subfolder.isDirectory() || !legalTypes.contains(type)) continue;
					for (File file : subfolder.listFiles()) {
						if (!file.isFile()) continue;
						
						try {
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
		
		// Reloading keeps the current selection by ID, because the list entries are rebuilt.
		Option selected = liContexts.getSelectedValue();
		String selectedID;
		if (selected == null) selectedID = null;
		else selectedID = selected.getID();
		reloadContextList(selectedID);
	}
	
	private void deleteContext() {
		Option toDelete = liContexts.getSelectedValue();
		if (toDelete == null) return;
		
		String name = toDelete.getName();
		// An option with no name cannot be deleted from here.
		if (name == null) return;
		
		if (JOptionPane.showConfirmDialog(this, "Do you really want to delete " + name + "?", "Delete", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
		
		database.silentDelete(currentType, toDelete.getID());
		this.reloadContextList(null);
	}
	
	private void reloadContextList(String selectedID) {
		List<Document> documents = database.silentGetDocuments(currentType, 0, Integer.MAX_VALUE);
		// The list is sorted by ID first and then by name. Stream sorting is stable, so equal
		// names stay in ID order.
		List<Option> contextOptions = documents.stream()
				.filter(document -> contains(document, tfFilterTop1.getText().trim(), tfFilterTop2.getText().trim()))
				.map(doc -> Option.convert(doc))
				.sorted((first, second) -> first.getID().compareTo(second.getID()))
				.sorted((first, second) -> first.getName().compareTo(second.getName()))
				.collect(Collectors.toList());
		if (currentType == "path") {
			// The two fixed path entries are inserted after sorting so that they always head the
			// list.
			contextOptions.add(0, unattachedPath);
			contextOptions.add(1, everythingPath);
		}
		liContexts.setListData(new Vector<>(contextOptions));
		if (null != selectedID) {
			for (Option option : contextOptions) {
				// The selection is restored only if an entry with that ID is still listed after
				// filtering.
				if (!selectedID.equals(option.getID())) continue;
				liContexts.setSelectedValue(option, true);
				break;
			}
		}
	}
	
	private boolean hasNoUnwantedDestinationAttachments(Document document, boolean pathAttachmentsAllowed) {
		// When attachments are allowed, the document is not converted at all.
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
		// A "type" requirement counts at top level or inside an "or" at any depth.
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
	
	private boolean contains(Document document, String... toCheckArray) {
		try {
			Option converted = Option.convert(document);
			// Header documents always pass the filter. If conversion throws, the document is
			// filtered like any other.
			if (converted.getType().equals("header")) {
				return true;
			}
		} catch (Exception ignore) {}
		
		// each filter text may hold alternatives separated by '|'
		List<List<String>> toCheck = new ArrayList<>();
		for (String check : toCheckArray) {
			if (!StringToolkit.hasContent(check)) continue;
			List<String> checkForThisBox = new ArrayList<>();
			
			for (String part : check.split("\\|")) {
				part = part.trim();
				if (!StringToolkit.hasContent(part)) continue;
				checkForThisBox.add(part);
			}
			
			if (checkForThisBox.isEmpty()) continue;
			toCheck.add(checkForThisBox);
		}
		
		// If no filter text holds content, every document passes.
		if (toCheck.isEmpty()) return true;
		
		// build every combination taking one alternative from each filter
		List<List<String>> combinations = new ArrayList<>();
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
	 * Matching ignores case. Each check counts as met once any single non-metadata field satisfies
	 * it. The method returns true as soon as all checks are met, and false if one is still unmet
	 * after every field.
	 */
	private boolean contains(Document document, List<String> toCheck) {
		boolean[] found = new boolean[toCheck.size()];
		String[] checks = new String[toCheck.size()];
		for (int i = 0; i < toCheck.size(); i++) {
			found[i] = false;
			checks[i] = toCheck.get(i).toLowerCase();
		}
		int toFind = toCheck.size();
		
		for (String key : document.getKeys()) {
			if (key.startsWith("metadata_")) continue;
			
			String content;
			
			// Field text is the JSON of a document list, joined in order, or of a nested document,
			// or else the plain value as a string.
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
				
				// A check that is already met is not evaluated again, so toFind drops at most once
				// per check.
				if (found[i] || (content.contains(checkString) != targetBool)) continue;
				
				found[i] = true;
				toFind--;
				if (toFind == 0) return true;
			}
		}
		return false;
	}
	
}
