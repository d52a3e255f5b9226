package de.valnelio.soulstone.options.ui;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.json.JSONConverter;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.swing.AdditionPanel;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.PlayerStat;
import de.valnelio.soulstone.chargen.data.options.CustomOption;
import de.valnelio.soulstone.chargen.data.options.Path;
import de.valnelio.soulstone.chargen.data.options.Skill;
import de.valnelio.soulstone.chargen.data.options.SkillGrant;
import de.valnelio.soulstone.options.ui.support.DatabaseAccessor;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OptionEditor extends JPanel {

    private Storage database;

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
            // Each path adds 1 to its own preference column and a weighted score to the cumulated
            // column: 3 for primary, 2 for secondary, 1 for tertiary. A path preferring DUR, REF,
            // WIL adds {3, 2, 1, 0} to the cumulated array.
            addDefenseToArray(path.getPreferredDefense(0), targetPrimary, 1);
            addDefenseToArray(path.getPreferredDefense(1), targetSecondary, 1);
            addDefenseToArray(path.getPreferredDefense(2), targetTertiary, 1);
            addDefenseToArray(path.getPreferredDefense(0), targetAll, 3);
            addDefenseToArray(path.getPreferredDefense(1), targetAll, 2);
            addDefenseToArray(path.getPreferredDefense(2), targetAll, 1);
        }
        // Nine columns match the nine header labels and the nine labels added per stat row. The
        // zero row count lets rows grow as needed.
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
        // This order must match the slot order in addDefenseToArray, since row i reads index i of
        // every array.
        PlayerStat[] stats = new PlayerStat[]{PlayerStat.DUR, PlayerStat.REF,
                                              PlayerStat.WIL, PlayerStat.MGS};
        for (int i = 0; i < stats.length; i ++) {
            paDefenses.add(SwingToolkit.buildLabel(PlayerStat.getStatReadable(stats[i])));
            paDefenses.add(SwingToolkit.buildLabel(primary[i] + ""));
            paDefenses.add(SwingToolkit.buildLabel(secondary[i] + ""));
            paDefenses.add(SwingToolkit.buildLabel(tertiary[i] + ""));
            paDefenses.add(SwingToolkit.buildLabel(all[i] + ""));
            // The "all" columns add the alpha counts to the usable counts, so usable paths appear
            // in both halves of the table.
            paDefenses.add(SwingToolkit.buildLabel((primary[i] + alphaPrimary[i]) + ""));
            paDefenses.add(SwingToolkit.buildLabel((secondary[i] + alphaSecondary[i]) + ""));
            paDefenses.add(SwingToolkit.buildLabel((tertiary[i] + alphaTertiary[i]) + ""));
            paDefenses.add(SwingToolkit.buildLabel((all[i] + alphaAll[i]) + ""));
        }
        // Skills
        List<String> skills = new ArrayList<>();
        // Every grant is added, duplicates included, so counting an ID in this list gives how many
        // paths grant that skill.
        for (Path path : paths) {
            for (SkillGrant skill : path.getGrantedSkills()) {
                skills.add(skill.getSkillID());
            }
        }
        List<Skill> completeSkills = database.silentGetDocuments("skill", 0, Integer.MAX_VALUE)
                .stream().map(document -> new Skill(document)).collect(Collectors.toList());
        // This sorts by grant count, most granted first. Skills no path grants stay in the list
        // with a count of 0. Each comparison recounts the whole list.
        completeSkills.sort((a, b) -> (ListToolkit.count(skills, b.getID()) - ListToolkit
                .count(skills, a.getID())));
        // The header and two blank spacers fill the first row of the three-column grid, so the
        // skill labels start on a fresh row.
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
        JPanel paSkillGroups = new JPanel(new GridLayout(0, 1));
        paSkillGroups.add(SwingToolkit.buildLabel("Skills", null, true));
        for (String group : skillGroups) {
            List<String> members = new ArrayList<>();
            for (Skill egg : skillList) {
                // Every skill must have a non-null group here, or this comparison throws.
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
        // Every container except "rules" is scanned. Each document is serialized and lowercased,
        // so a marker matches in any case and anywhere in the document. A document counts at most
        // once per marker but can count toward several markers.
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
            if (name.contains(" ")) {
                String first = StringToolkit.cutToFirst(name, " ");
                name = StringToolkit.cutAfterFirst(name, " ");
                if (name.contains(" ")) {
                    String second = StringToolkit.cutToFirst(name, " ");
                    name = StringToolkit.cutAfterFirst(name, " ");
                    // The check runs before the add, so a part becomes a double on its second
                    // occurrence at that position.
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
            // The index only advances for non-empty sets. "Doubles 1" is therefore the first
            // non-empty set, not necessarily the first word position.
            for (Set<String> doubles : ListToolkit.convertToList(doubles1, doubles2, doubles3)) {
                if (!doubles.isEmpty()) {
                    doublesText += "Doubles ";
                    doublesText += ++ doubleIndex;
                    doublesText += ": ";
                    doublesText += ListToolkit.convertToString(doubles.stream()
                                                              .sorted().collect(Collectors.toList()), ", ");
                    doublesText += "\n";
                }
            }
            // This drops the trailing newline. At least one set is non-empty in this branch, so
            // the text holds at least one line.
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
        // Alpha paths are dropped unless requested. The reassignment only affects this method's
        // local reference.
        if (!includeAlpha) {
            paths = paths.stream().filter(p -> (!p.isAlpha())).collect(Collectors.toList());
        }
        List<String> destinationTypes = DatabaseAccessor.getDestinationTypes(database);
        // Types are sorted so that the keys built with i < j < k are in alphabetical order. The
        // key built from a path's required types must come out in this same form. If it doesn't,
        // or if a path names an unknown type, the map lookup yields null and unboxing throws.
        destinationTypes.sort((a, b) -> (a.compareTo(b)));
        List<String> groups = new ArrayList<>();
        Map<String, Integer> singleMap = new HashMap<>();
        Map<String, Integer> tripleMap = new HashMap<>();
        // Every three-type combination is registered with 0 up front, so unused combinations still
        // appear and the minimum can be 0. Four types give four combinations.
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
            List<String> types = getRequiredDestinationTypesForPath(path);
            for (String type : destinationTypes) {
                if (types.contains(type)) {
                    singleMap.put(type, singleMap.get(type) + 1);
                }
            }
            // Only paths requiring exactly three destination types count toward the combination
            // statistics. All paths count toward the single-type tallies.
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
        // With fewer than three destination types there are no combinations. The minimum then
        // stays at Integer.MAX_VALUE and the maximum at 0, so both lists below stay empty.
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
        // When every combination has the same count, one sentence replaces the two lists.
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
        // Groups were collected in path order without duplicates and are sorted here for display.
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
        // The defense must not be null, because a switch on a null enum throws a
        // NullPointerException. Stats other than the four defenses fall through to default and are
        // ignored, so the caller's counts simply skip them.
        switch (defense) {
            case DUR:
                // The slot order DUR, REF, WIL, MGS must match the stats array that renders the
                // defense table, or values would show under the wrong row.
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

}
