/*
 * Static lookups over a Storage. The list methods read whole containers, wrap each document in its
 * option type, and return sorted lists without duplicates. The two "ForAnyDocument" lookups build
 * a map from document IDs to a Path or an Option the first time each Storage instance is queried,
 * keep it in a static map keyed by that instance, and reuse it on later calls. Nothing here
 * rebuilds a stored map, so documents added later are not reflected. Both lookups are synchronized
 * on the class, so a map is built at most once per storage.
 */
package de.valnelio.soulstone.options.ui.support;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.ObjectToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.Requirement;
import de.valnelio.soulstone.chargen.data.options.Destination;
import de.valnelio.soulstone.chargen.data.options.Item;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.data.options.Path;
import de.valnelio.soulstone.chargen.data.options.Race;
import de.valnelio.soulstone.chargen.data.options.Skill;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public final class DatabaseAccessor {

    /**
     * Caches keyed by Storage instance; each inner map goes from a document ID to the Path or
     * Option it belongs to.
     */
    private static Map<Storage, Map<String, Path>> pathIdMap = new HashMap<>();
    private static Map<Storage, Map<String, Option>> optionIdMap = new HashMap<>();

    /**
     * Group names are lowercased and trimmed before deduplication, so "Martial " and "martial"
     * give one entry.
     */
    public static List<String> getPathGroups(Storage database) {
        List<Path> paths = database.silentGetDocuments("path", 0, Integer.MAX_VALUE)
            .stream()
            .map(d -> new Path(d))
            .collect(Collectors.toList());
        Set<String> groups = new HashSet<>();
        for (Path p : paths) {
            groups.add(p.getPathGroup().toLowerCase().trim());
        }

        List<String> groupList = new ArrayList<>(groups);
        Collections.sort(groupList);
        return groupList;
    }

    public static Path getPath(Storage database, String name) {
        if (!StringToolkit.hasContent(name) || database == null) {
            return null;
        }
        getPaths(database);
        List<Path> paths = database.silentGetDocuments("path", 0, Integer.MAX_VALUE)
            .stream()
            .map(d -> new Path(d))
            .collect(Collectors.toList());
        for (Path p : paths) {
            if (name.equals(p.getName())) {
                return p;
            }
        }
        return null;
    }

    /**
     * Duplicate names collapse into one entry; sorting is case-sensitive natural String order.
     */
    public static List<String> getRaces(Storage database) {
        List<Race> races = database.silentGetDocuments("race", 0, Integer.MAX_VALUE)
            .stream()
            .map(d -> new Race(d))
            .collect(Collectors.toList());
        Set<String> raceNames = new HashSet<>();
        for (Race r : races) {
            raceNames.add(r.getName());
        }

        List<String> raceNameList = new ArrayList<>(raceNames);
        Collections.sort(raceNameList);
        return raceNameList;
    }

    public static List<String> getPaths(Storage database) {
        List<Path> paths = database.silentGetDocuments("path", 0, Integer.MAX_VALUE)
            .stream()
            .map(d -> new Path(d))
            .collect(Collectors.toList());
        Set<String> pathNames = new HashSet<>();
        for (Path p : paths) {
            pathNames.add(p.getName());
        }

        List<String> pathNameList = new ArrayList<>(pathNames);
        Collections.sort(pathNameList);
        return pathNameList;
    }

    public static List<String> getItems(Storage database) {
        List<Item> items = database.silentGetDocuments("item", 0, Integer.MAX_VALUE)
            .stream()
            .map(d -> new Item(d))
            .collect(Collectors.toList());
        Set<String> itemNames = new HashSet<>();
        for (Item i : items) {
            itemNames.add(i.getName());
        }

        List<String> itemNameList = new ArrayList<>(itemNames);
        Collections.sort(itemNameList);
        return itemNameList;
    }

    /**
     * Families are lowercased and trimmed like path groups.
     */
    public static List<String> getRacialFamilies(Storage database) {
        List<Race> races = database.silentGetDocuments("race", 0, Integer.MAX_VALUE)
            .stream()
            .map(d -> new Race(d))
            .collect(Collectors.toList());
        Set<String> families = new HashSet<>();
        for (Race r : races) {
            families.add(r.getRacialFamily().toLowerCase().trim());
        }
        List<String> familyList = new ArrayList<>(families);
        Collections.sort(familyList);
        return familyList;
    }

    /**
     * Collects every type of every destination; types are trimmed but keep their case, so "Sea"
     * and "sea" stay separate.
     */
    public static List<String> getDestinationTypes(Storage database) {
        List<Destination> destinations = database.silentGetDocuments("destination", 0, Integer.MAX_VALUE)
            .stream()
            .map(d -> new Destination(d))
            .collect(Collectors.toList());

        Set<String> types = new HashSet<>();
        for (Destination d : destinations) {
            for (String type : d.getDestinationTypes()) {
                types.add(type.trim());
            }
        }
        List<String> typeList = new ArrayList<>(types);
        Collections.sort(typeList);
        return typeList;
    }

    /**
     * Returns the ID of the first option in the container whose name matches exactly, or null if
     * none matches. Documents that Option.convert turns into null are skipped.
     */
    public static String getIDByName(Storage database, String type, String name) {
        List<Option> options = database.silentGetDocuments(type, 0, Integer.MAX_VALUE)
            .stream()
            .map(d -> Option.convert(d))
            .collect(Collectors.toList());
        for (Option option : options) {
            if (option != null && option.getName().equals(name)) {
                return option.getID();
            }
        }
        return null;
    }

    /**
     * Only documents that convert to a Skill count. Duplicates are checked with contains, so the
     * list stays in first-seen order until the final sort.
     */
    public static List<String> getSkillGroups(Storage database) {
        List<String> skillGroups = new ArrayList<>();
        for (Document d : database.silentGetDocuments("skill", 0, Integer.MAX_VALUE)) {
            Option o = Option.convert(d);
            if (o instanceof Skill) {
                String group = ((Skill) o).getGroup();
                if (!skillGroups.contains(group)) {
                    skillGroups.add(group);
                }
            }
        }
        skillGroups.sort((a, b) -> a.compareTo(b));
        return skillGroups;
    }

    /**
     * Gives the text "unknown skill" instead of null when no skill has that ID.
     */
    public static String getSkillName(Storage database, String skillID) {
        Document found = database.silentGet("skill", skillID);
        if (found == null) {
            return "unknown skill";
        }
        Skill skill = new Skill(found);
        return skill.getName();
    }

    /**
     * Scans the database for a path using specified document ID.
     * <p>
     * This does not scan ALL documents: stories, rules, skills, races, destinations, destination types, paths, items, roles and enchantments are excluded from search.
     *
     * @return path for specific ID, or null if none is found
     */
    public static synchronized Path getPathForAnyDocument(String id, Storage storage) {
        // Builds the map on the first request for this storage; later requests reuse it.
        if (!pathIdMap.containsKey(storage)) {
            pathIdMap.put(storage, buildPathMap(storage));
        }

        Map<String, Path> map = pathIdMap.get(storage);
        if (map.containsKey(id)) {
            return map.get(id);
        }

        return null;
    }

    /**
     * Maps every document in the non-excluded containers, including nested ones, to the Path named
     * by the first "path" requirement of its top-level option. Options without a path requirement
     * add nothing.
     */
    private static Map<String, Path> buildPathMap(Storage storage) {
        List<String> exclude = ListToolkit.convertToList(new String[]{"story", "skill", "race", "path", "destination", "destinationType", "enchantment", "item", "role", "rules"});
        Map<String, Path> result = new HashMap<>();
        for (String container : storage.silentGetContainers()) {
            if (!exclude.contains(container)) {
                for (Document d : storage.silentGetDocuments(container, 0, Integer.MAX_VALUE)) {
                    Option o = Option.convert(d);
                    if (o == null) {
                        continue;
                    }
                    String required = null;
                    // Only the first requirement of type "path" is used; any later path
                    // requirements are ignored.
                    for (Requirement r : o.getRequirements()) {
                        if (ObjectToolkit.equals(r.getRequirementType(), "path")) {
                            required = r.getRequired();
                            break;
                        }
                    }

                    if (required != null) {
                        Document pathDoc = storage.silentGet("path", required);
                        Path p;
                        // The cast fails when the referenced document does not convert to a Path;
                        // that case, like any other conversion failure, leaves p null and the
                        // option unmapped.
                        try {
                            p = (Path) Option.convert(pathDoc);
                        } catch (Exception idc) {
                            p = null;
                        }
                        if (p != null) {
                            addToMap(result, p, d);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Recursively maps this document and every nested document list to the path; keys under
     * "requirements" are skipped so requirement documents are not mapped. Documents without an ID
     * are still walked. An ID seen again replaces the earlier entry.
     */
    private static void addToMap(Map<String, Path> target, Path path, Document document) {
        if (document == null) {
            return;
        }
        String id = document.getID();
        if (StringToolkit.hasContent(id)) {
            target.put(id, path);
        }

        for (String key : document.getKeys()) {
            if (key.equalsIgnoreCase("requirements")) {
                continue;
            }
            for (Document d : document.getDocumentList(key)) {
                addToMap(target, path, d);
            }
        }
    }

    /**
     * Returns the top-level Option that contains the document with the given ID, or null. The map
     * is built on the first call for this storage.
     */
    public static synchronized Option getOptionForAnyDocument(String id, Storage storage) {
        initializeOptionIdMap(storage);

        Map<String, Option> map = optionIdMap.get(storage);
        if (map.containsKey(id)) {
            return map.get(id);
        }

        return null;
    }

    /**
     * Can be called ahead of time so the first lookup does not pay for building the map.
     */
    public static synchronized void initializeOptionIdMap(Storage storage) {
        if (!optionIdMap.containsKey(storage)) {
            optionIdMap.put(storage, buildOptionIdMap(storage));
        }
    }

    /**
     * Walks every container except "rules". Each converted option is passed both as the document
     * to walk and as the value to store, so the option itself and all its nested documents map to
     * it.
     */
    private static Map<String, Option> buildOptionIdMap(Storage storage) {
        Map<String, Option> map = new HashMap<>();
        for (String container : storage.silentGetContainers()) {
            if (container.equals("rules")) {
                continue;
            }
            for (Document doc : storage.silentGetDocuments(container, 0, Integer.MAX_VALUE)) {
                Option option = Option.convert(doc);
                if (option != null) {
                    addIdsFromDocument(option, map, option);
                }
            }
        }

        return map;
    }

    /**
     * Records this document's ID, then descends into nested documents and lists. Values of other
     * types are ignored. If an ID appears twice, the option processed last wins.
     */
    private static void addIdsFromDocument(Document doc, Map<String, Option> map, Option option) {
        if (StringToolkit.hasContent(doc.getID())) {
            map.put(doc.getID(), option);
        }

        for (String key : doc.getKeys()) {
            Serializable entry = doc.get(key);
            if (entry instanceof Document) {
                addIdsFromDocument((Document) entry, map, option);
            } else if (entry instanceof List<?>) {
                List<?> list = (List<?>) entry;
                addIdsFromDocumentList(list, map, option);
            }
        }
    }

    /**
     * Handles lists of documents and lists nested inside lists to any depth, attributing every
     * document found to the same top-level option.
     */
    private static void addIdsFromDocumentList(List<?> list, Map<String, Option> map, Option option) {
        for (Object entry : list) {
            if (entry instanceof Document) {
                addIdsFromDocument((Document) entry, map, option);
            } else if (entry instanceof List<?>) {
                List<?> subList = (List<?>) entry;
                addIdsFromDocumentList(subList, map, option);
            }
        }
    }

}
