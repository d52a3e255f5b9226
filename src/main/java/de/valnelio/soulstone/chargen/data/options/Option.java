/*
 * Holds a character option as a keyed document: its name, type, requirements, stat and variable
 * bonuses, features, powers, minions, slots and skill grants. Each getter reads its key from the
 * underlying document and falls back to a default or an empty list when the key is absent. Setters
 * normalize before writing back: they drop zero or empty bonuses, sort requirements and sum
 * duplicate skill grants. Static helpers pick a concrete subclass from the type key, fold several
 * options into one merged option, and evaluate angle-bracket value expressions against a
 * PlayerCharacter. The table of displayed variables is loaded once, when the class is initialized.
 */
package de.valnelio.soulstone.chargen.data.options;

import de.valnelio.azatothbasic.document.CustomDocument;
import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.toolkit.FileToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.Feature;
import de.valnelio.soulstone.chargen.data.Minion;
import de.valnelio.soulstone.chargen.data.PlayerCharacter;
import de.valnelio.soulstone.chargen.data.PlayerStat;
import de.valnelio.soulstone.chargen.data.Power;
import de.valnelio.soulstone.chargen.data.Requirement;
import de.valnelio.soulstone.chargen.data.Slot;
import de.valnelio.soulstone.chargen.data.support.VariableInfo;
import de.valnelio.soulstone.chargen.management.CharacterManagement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Abstract base for every option kind; subclasses decide the display name and which document keys
 * count as persistent.
 */
public abstract class Option extends CustomDocument {

    private static final long serialVersionUID = 3067288015844665080L;

    /**
     * Storage keys. The bonus key holds a nested document mapping stat names to ints, the
     * conditionals key maps stat names to string lists, and the variables key maps variable names
     * to bonus expressions.
     */
    private static final String KEY_NAME = "name";
    private static final String KEY_REQUIREMENTS = "requirements";
    private static final String KEY_TYPE = "type";
    private static final String KEY_BONUSSES = "bonus";
    private static final String KEY_BONUS_TEXTS = "conditionals";
    private static final String KEY_VARIABLES = "variables";
    private static final String KEY_FEATURES = "features";
    private static final String KEY_POWERS = "powers";
    private static final String KEY_MINIONS = "minions";
    private static final String KEY_GRANTED_SLOTS = "slots";
    private static final String KEY_SKILLS = "skills";
    private static final String KEY_POWERS_TO_HIDE = "hide";
    private static final String KEY_CONCEPTS = "concepts";
    private static final String KEY_DOMINANT_CATEGORY = "dominantCategory";

    /**
     * Returned by both getName methods when the document has no name entry.
     */
    private static final String DEFAULT_NAME = "unnamed";
    public static final String DEFAULT_CATEGORY = "general";
    public static final String SPECIAL_CATEGORY_PREFIX = "_";
    public static final List<String> ACTION_CATEGORY_LIST = ListToolkit.convertToList(new String[] {"simple",
            "move", "word", "basic", DEFAULT_CATEGORY});

    public static final String TYPE_RACE = "race";
    public static final String TYPE_DESTINATION = "destination";
    public static final String TYPE_PATH = "path";
    public static final String TYPE_ITEM = "item";
    public static final String TYPE_ENCHANTMENT = "enchantment";
    /**
     * This type value has no case of its own in convert, so such documents fall through to the
     * CustomOption default there.
     */
    public static final String TYPE_RACIAL_PART = "subDocument";
    public static final String TYPE_PATH_SEGMENT = "pathSegment";
    public static final String TYPE_NONE = "none";
    public static final String TYPE_SKILL = "skill";

    public static final String FEATURE_CATEGORY_HIDDEN = "hidden";

    /**
     * Built during class initialization. The origin entry is added by hand; if the file can't be
     * read, the array holds only that entry.
     */
    public static final VariableInfo[] DISPLAYED_VARIABLES = buildAlwaysDisplayedVariableInfo();
    public static final String VARIABLE_ORIGIN = "origin";

    /**
     * Placeholder option with an empty id, a blank display name and no persistent keys.
     */
    public static final Option EMPTY = new Option("") {
        private static final long serialVersionUID = 6929881068218359473L;

        @Override
        public String getDisplayName(final CharacterManagement optionSource) {
            return " ";
        }

        @Override
        public boolean isKeyPersistent(final String key) {
            return false;
        }
    };

    public Option(final String id) {
        super(id);
    }

    public Option(final Document nested) {
        super(nested);
    }

    public boolean hasName() {
        return this.has(Option.KEY_NAME);
    }

    public String getName() {
        return this.tryGetString(Option.DEFAULT_NAME, Option.KEY_NAME);
    }

    /**
     * A name that StringToolkit.hasContent rejects is ignored, so this cannot clear an existing
     * name.
     */
    public void setName(final String name) {
        if (StringToolkit.hasContent(name)) {
            this.put(Option.KEY_NAME, name);
        }
    }

    public String getType() {
        return this.tryGetString(Option.TYPE_NONE, Option.KEY_TYPE);
    }

    public void setType(final String type) {
        if (StringToolkit.hasContent(type)) {
            this.put(Option.KEY_TYPE, type);
        }
    }

    /**
     * Returns a new list each call, so callers may append to it, as merge does.
     */
    public List<Slot> getGrantedSlots() {
        final List<Slot> slots = new ArrayList<>();
        final List<MutableDocument> docs = this.getDocumentList(Option.KEY_GRANTED_SLOTS);
        if (docs != null) {
            for (final MutableDocument doc : docs) {
                // a slot with a factor above one expands into several numbered slots
                final Slot compressed = new Slot(doc);
                // Example: a stored slot "Weapon" with factor 3 yields "Weapon 1", "Weapon 2" and
                // "Weapon 3", each with the same level, legal types and sources. With a factor of
                // zero or below, the loop body never runs and the slot is dropped.
                if (compressed.getFactor() == 1) {
                    slots.add(compressed);
                } else {
                    for (int i = 1; i <= compressed.getFactor(); i++) {
                        final Slot inner = new Slot(compressed.getLevel(),
                                compressed.getSlotName() + " " + i,
                                compressed.getLegalTypes(),
                                compressed.getSources());
                        slots.add(inner);
                    }
                }
            }
            return slots;
        } else {
            return slots;
        }
    }

    /**
     * Null removes the key entirely; otherwise a copy of the list is stored.
     */
    public void setGrantedSlots(final List<Slot> slots) {
        if (slots == null) {
            this.remove(Option.KEY_GRANTED_SLOTS);
        } else {
            this.put(Option.KEY_GRANTED_SLOTS, new ArrayList<>(slots));
        }
    }

    public List<SkillGrant> getGrantedSkills() {
        final List<SkillGrant> skills = new ArrayList<>();
        final List<MutableDocument> docs = this.getDocumentList(Option.KEY_SKILLS);
        if (docs != null) {
            for (final MutableDocument doc : docs) {
                skills.add(new SkillGrant(doc));
            }
            return skills;
        } else {
            return skills;
        }
    }

    /**
     * Bonuses for the same skill id are summed. For example, [(a,2), (a,1), (b,1)] is written as
     * a=3 and b=1. The stored order follows HashMap iteration, not input order. Null removes the
     * key.
     */
    public void setGrantedSkills(final List<SkillGrant> skills) {
        if (skills != null) {
            final Map<String, Integer> map = new HashMap<>();
            for (final SkillGrant skill : skills) {
                final String id = skill.getSkillID();
                if (map.containsKey(id)) {
                    map.put(id, map.get(id) + skill.getBonus());
                } else {
                    map.put(id, skill.getBonus());
                }
            }
            final ArrayList<SkillGrant> written = new ArrayList<>();
            for (final String key : map.keySet()) {
                written.add(new SkillGrant(key, map.get(key)));
            }
            this.put(Option.KEY_SKILLS, written);
        } else {
            this.remove(Option.KEY_SKILLS);
        }
    }

    public List<Requirement> getRequirements() {
        List<MutableDocument> reqs = this.getDocumentList(Option.KEY_REQUIREMENTS);
        // A missing key is treated as an empty list, so callers never see null here.
        if (reqs == null) {
            reqs = new ArrayList<>();
        }
        final List<Requirement> requirements = new ArrayList<>();
        for (final MutableDocument req : reqs) {
            requirements.add(new Requirement(req));
        }
        return requirements;
    }

    public void setRequirements(final List<Requirement> reqs) {
        if (reqs != null) {
            // The list is copied and sorted with Requirement.compare, so the stored order does not
            // depend on the caller's order.
            final ArrayList<Requirement> list = new ArrayList<>(reqs);
            list.sort((a, b) -> {
                return Requirement.compare(a, b);
            });
            this.put(Option.KEY_REQUIREMENTS, list);
        } else {
            this.remove(Option.KEY_REQUIREMENTS);
        }
    }

    public int getStatBonus(final PlayerStat stat) {
        // Stat bonuses are keyed by stat.toString(); a missing stat reads as 0.
        final MutableDocument stats = this.tryGetDocument(new SimpleDocument(), Option.KEY_BONUSSES);
        return stats.tryGetInt(0, stat.toString());
    }

    /**
     * The nested document is written back with put even when it was just taken from the document.
     * This is needed when the key was absent, because the fresh SimpleDocument would otherwise
     * never be attached. A zero bonus removes the stat entry instead of storing 0.
     */
    public void setStatBonus(final PlayerStat stat, final int bonus) {
        final MutableDocument stats = this.tryGetDocument(new SimpleDocument(), Option.KEY_BONUSSES);
        if (bonus == 0) {
            stats.remove(stat.toString());
        } else {
            stats.put(stat.toString(), bonus);
        }
        this.put(Option.KEY_BONUSSES, stats);
    }

    public List<String> getStatBonusTexts(final PlayerStat stat) {
        final MutableDocument stats = this.tryGetDocument(new SimpleDocument(), Option.KEY_BONUS_TEXTS);
        return stats.getStringList(stat.toString());
    }

    public void setStatBonusTexts(final PlayerStat stat, final List<String> bonus) {
        final ArrayList<String> usedList = new ArrayList<>(bonus);
        final MutableDocument stats = this.tryGetDocument(new SimpleDocument(), Option.KEY_BONUS_TEXTS);
        // Every empty string is removed. If nothing remains, the stat's entry is removed rather
        // than stored as an empty list.
        while (usedList.contains("")) {
            usedList.remove("");
        }
        if (usedList == null || usedList.isEmpty()) {
            stats.remove(stat.toString());
        } else {
            stats.put(stat.toString(), usedList);
        }
        this.put(Option.KEY_BONUS_TEXTS, stats);
    }

    public Set<PlayerStat> getModifiedStats() {
        final MutableDocument stats = this.tryGetDocument(new SimpleDocument(), Option.KEY_BONUSSES);
        final Set<String> keys = stats.getKeys();
        final Set<PlayerStat> result = new HashSet<>();
        for (final String key : keys) {
            // The keys are matched against PlayerStat constant names; any key without a matching
            // constant is skipped silently.
            try {
                result.add(PlayerStat.valueOf(key));
            } catch (final Exception e) {
            }
        }
        return result;
    }

    public String getVariableBonus(String variable) {
        final MutableDocument variables = this.tryGetDocument(new SimpleDocument(), Option.KEY_VARIABLES);
        // An unset variable reads as the string "0", which merge filters out when joining bonuses.
        return variables.tryGetString("0", variable);
    }

    /**
     * The variable name is trimmed before storing. For example, (" armor ", "2") stores armor=2. A
     * bonus that is empty or trims to "0" removes the entry instead.
     */
    public void setVariableBonus(String variable, final String bonus) {
        if (StringToolkit.hasContent(variable)) {
            variable = variable.trim();
            final MutableDocument variables = this.tryGetDocument(new SimpleDocument(), Option.KEY_VARIABLES);
            if (StringToolkit.hasContent(bonus) && !bonus.trim().equals("0")) {
                variables.put(variable, bonus);
            } else {
                variables.remove(variable);
            }
            this.put(Option.KEY_VARIABLES, variables);
        }
    }

    public Set<String> getModifiedVariables() {
        final MutableDocument variables = this.tryGetDocument(new SimpleDocument(), Option.KEY_VARIABLES);
        return variables.getKeys();
    }

    public List<Feature> getFeatures() {
        return this.getFeatures(false);
    }

    /**
     * With no dominant category, or when applyDominantCategory is false, stored documents that are
     * already Feature instances are returned as they are, and other documents are wrapped.
     * Otherwise each feature is built on a new SimpleDocument made from the stored one, and its
     * category is set to the dominant category.
     */
    public List<Feature> getFeatures(final boolean applyDominantCategory) {
        final List<Feature> result = new ArrayList<>();
        final List<MutableDocument> found = this.getDocumentList(Option.KEY_FEATURES);
        final String dominantCategory = this.getDominantCategory();
        for (final MutableDocument foundDocument : found) {
            if (dominantCategory == null || !applyDominantCategory) {
                if (foundDocument instanceof Feature) {
                    result.add((Feature) foundDocument);
                } else {
                    result.add(new Feature(foundDocument));
                }
            } else {
                final Feature feature = new Feature(new SimpleDocument(foundDocument));
                feature.setCategory(dominantCategory);
                result.add(feature);
            }
        }
        return result;
    }

    public void setFeatures(final List<Feature> features) {
        this.put(Option.KEY_FEATURES, new ArrayList<>(features));
    }

    public List<Power> getPowers() {
        return this.getPowers(false);
    }

    /**
     * Whenever a dominant category is set, each power is built on a new SimpleDocument made from
     * the stored one. Stored Power instances are reused only when no dominant category is set.
     */
    public List<Power> getPowers(final boolean applyDominantCategory) {
        final List<Power> result = new ArrayList<>();
        final List<MutableDocument> found = this.getDocumentList(Option.KEY_POWERS);
        final String dominantCategory = this.getDominantCategory();
        for (final MutableDocument foundDocument : found) {
            if (dominantCategory != null) {
                final Power power = new Power(new SimpleDocument(foundDocument));
                if (applyDominantCategory) {
                    power.setCategory(dominantCategory);
                } else {
                    // Example: the category "_ItemSlot_Main" becomes " itemslot main", which
                    // contains "itemslot", so the power gains the keyword "armament". "Item_Slot"
                    // becomes "item slot" and does not match.
                    final String armament = dominantCategory.replace("_", " ").toLowerCase();
                    if (armament.contains("itemslot")) { // is armament slot
                        final List<String> keywords = power.getKeywords(true);
                        keywords.add("armament");
                        power.setKeywords(keywords);
                    }
                }
                result.add(power);
            } else if (foundDocument instanceof Power) {
                result.add((Power) foundDocument);
            } else {
                result.add(new Power(foundDocument));
            }
        }
        return result;
    }

    public void setPowers(final List<Power> powers) {
        this.put(Option.KEY_POWERS, new ArrayList<>(powers));
    }

    /**
     * Null when unset; this switches the behavior of getFeatures and getPowers.
     */
    public String getDominantCategory() {
        return this.tryGetString(null, Option.KEY_DOMINANT_CATEGORY);
    }

    public void setDominantCategory(final String category) {
        if (category == null) {
            this.remove(Option.KEY_DOMINANT_CATEGORY);
        } else {
            this.put(Option.KEY_DOMINANT_CATEGORY, category);
        }
    }

    public List<Minion> getMinions() {
        final List<Minion> result = new ArrayList<>();
        final List<MutableDocument> found = this.getDocumentList(Option.KEY_MINIONS);
        // Each entry is either reused as a Minion instance or wrapped in a new Minion.
        for (final MutableDocument foundDocument : found) {
            if (foundDocument instanceof Minion) {
                result.add((Minion) foundDocument);
            } else {
                result.add(new Minion(foundDocument));
            }
        }
        return result;
    }

    public void setMinions(final List<Minion> minions) {
        this.put(Option.KEY_MINIONS, new ArrayList<>(minions));
    }

    /**
     * The base kind is never pickable more than once; subclasses may override this.
     */
    public boolean canBePickedMultipleTimes() {
        return false;
    }

    public List<String> getHiddenPowerNames() {
        return this.getStringList(Option.KEY_POWERS_TO_HIDE);
    }

    /**
     * Null or empty removes the key, so an empty list is never stored.
     */
    public void setHiddenPowerNames(final List<String> powerNames) {
        if (powerNames == null || powerNames.isEmpty()) {
            this.remove(Option.KEY_POWERS_TO_HIDE);
        } else {
            this.put(Option.KEY_POWERS_TO_HIDE, new ArrayList<>(powerNames));
        }
    }

    public List<String> getFulfilledConcepts() {
        return this.getStringList(Option.KEY_CONCEPTS);
    }

    public void setFulfilledConcepts(final List<String> concepts) {
        this.put(Option.KEY_CONCEPTS, new ArrayList<>(concepts));
    }

    public abstract String getDisplayName(CharacterManagement optionSource);

    /**
     * Each CSV line is trimmed and parsed on its own. A line that fails to parse is printed and
     * skipped, so one bad line does not stop the rest from loading.
     */
    private static VariableInfo[] buildAlwaysDisplayedVariableInfo() {
        final List<VariableInfo> info = new ArrayList<>();

        // manual insertion
        info.add(new VariableInfo(Option.VARIABLE_ORIGIN, null, null, "your origin", ""));

        try {
            // The path is relative to the process working directory.
            final String fileContent = FileToolkit.readFile(".\\soulstone\\variableInfo.csv");
            for (final String line : fileContent.split("\n")) {
                try {
                    info.add(VariableInfo.read(line.trim()));
                } catch (final Exception e) {
                    e.printStackTrace();
                    System.out.println("LINE: " + line);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        final VariableInfo[] result = new VariableInfo[info.size()];
        info.toArray(result);
        return result;
    }

    /**
     * A missing type is treated as TYPE_NONE and yields null, so callers must handle null. Any
     * unlisted type, including "merged" and the racial sub-document type, becomes a CustomOption.
     */
    public static Option convert(final Document input) {
        final String type = input.tryGetString(null, Option.KEY_TYPE);
        return switch (type == null ? Option.TYPE_NONE : type) {
            case TYPE_ITEM -> new Item(input);
            case TYPE_DESTINATION -> new Destination(input);
            case TYPE_PATH -> new Path(input);
            case TYPE_PATH_SEGMENT -> new PathSegment(input);
            case TYPE_RACE -> new Race(input);
            case TYPE_NONE -> null;
            case TYPE_SKILL -> new Skill(input);
            default -> new CustomOption(input); // note: CustomOption gets used for sub-documents, too!
        };
    }

    public abstract boolean isKeyPersistent(final String key);

    /**
     * False for anything that is not a CustomOption, including null, since instanceof is false for
     * null.
     */
    public static boolean isElite(final Option option) {
        if (option instanceof CustomOption) {
            return ((CustomOption) option).isElite();
        }
        return false;
    }

    public static boolean usesOtherPath(final Option option) {
        if (option instanceof CustomOption) {
            return ((CustomOption) option).usesOtherPath();
        }
        return false;
    }

    /**
     * Reads the name from any document with the same default as the instance getter, without
     * building an Option.
     */
    public static String getName(final Document d) {
        return d.tryGetString(Option.DEFAULT_NAME, Option.KEY_NAME);
    }

    /**
     * Linear, case-insensitive search over the displayed variables; returns null when no entry
     * matches.
     */
    public static VariableInfo getVariableInfo(final String variable) {
        for (final VariableInfo info : Option.DISPLAYED_VARIABLES) {
            if (info.variable.equalsIgnoreCase(variable)) {
                return info;
            }
        }
        return null;
    }

    public static Option merge(final String mergedName, final List<? extends Option> options) {
        final Option[] array = new Option[options.size()];
        options.toArray(array);
        return Option.merge(mergedName, array);
    }

    /**
     * With no options, the result has an empty id and no name, so its display name is "unnamed".
     * Otherwise the result takes the first option's id, delegates key persistence to that option,
     * and has the type "merged".
     */
    public static Option merge(final String mergedName, final Option... options) {
        if (options.length == 0) {
            return new Option("") {
                private static final long serialVersionUID = 1L;

                @Override
                public boolean isKeyPersistent(final String key) {
                    return false;
                }

                @Override
                public String getDisplayName(final CharacterManagement optionSource) {
                    return this.getName();
                }
            };
        } else {
            final Option cumulated = new Option(options[0].getID()) {
                private static final long serialVersionUID = 1L;

                @Override
                public boolean isKeyPersistent(final String key) {
                    return options[0].isKeyPersistent(key);
                }

                @Override
                public String getDisplayName(final CharacterManagement optionSource) {
                    return this.getName();
                }
            };
            cumulated.setName(mergedName);
            cumulated.setType("merged");
            // Options are folded in argument order. On each pass, the cumulated list is read, the
            // current option's entries are appended, and the result is written back through the
            // setter, so every setter's normalization applies. Hidden power names are deduplicated
            // and sorted, skill bonuses are summed per id, and slots are stored already expanded.
            for (final Option o : options) {
                List<String> hiddenNames = cumulated.getHiddenPowerNames();
                hiddenNames.addAll(o.getHiddenPowerNames());
                ListToolkit.deleteDoubles(hiddenNames);
                Collections.sort(hiddenNames);
                cumulated.setHiddenPowerNames(hiddenNames);
                List<Power> powers = cumulated.getPowers(false);
                powers.addAll(o.getPowers(false));
                cumulated.setPowers(powers);
                List<Feature> features = cumulated.getFeatures(false);
                features.addAll(o.getFeatures(false));
                cumulated.setFeatures(features);
                List<SkillGrant> grantedSkills = cumulated.getGrantedSkills();
                grantedSkills.addAll(o.getGrantedSkills());
                cumulated.setGrantedSkills(grantedSkills);
                List<Slot> slots = cumulated.getGrantedSlots();
                slots.addAll(o.getGrantedSlots());
                cumulated.setGrantedSlots(slots);
                List<Minion> minions = cumulated.getMinions();
                minions.addAll(o.getMinions());
                cumulated.setMinions(minions);
                // stats
                for (final PlayerStat stat : PlayerStat.values()) {
                    int statBonus = cumulated.getStatBonus(stat);
                    // Proficiency stats take the higher value, and all other stats add up.
                    // Example: strength 1 and 2 merge to 3, while main-hand proficiency 2 and 1
                    // merge to 2.
                    switch (stat) {
                        case MAIN_HAND_PROFICIENCY, BOTH_HANDS_PROFICIENCY, BOW_PROFICIENCY, GUN_PROFICIENCY -> {
                            statBonus = Math.max(o.getStatBonus(stat), statBonus);
                        }
                        default -> {
                            statBonus += o.getStatBonus(stat);
                        }
                    }
                    cumulated.setStatBonus(stat, statBonus);
                    // stat bonus texts
                    List<String> statBonusTexts = cumulated.getStatBonusTexts(stat);
                    // Texts are concatenated; the setter then drops empty strings.
                    statBonusTexts.addAll(o.getStatBonusTexts(stat));
                    cumulated.setStatBonusTexts(stat, statBonusTexts);
                }
                for (final String variable : o.getModifiedVariables()) {
                    // The stored "0" default and empty values are removed before joining, so a
                    // variable seen for the first time keeps only the new bonus.
                    final List<String> variableBonusses = ListToolkit.convertToList(new String[] {cumulated.getVariableBonus(variable),
                                                                                                  o.getVariableBonus(variable)});
                    while (variableBonusses.contains("")) {
                        variableBonusses.remove("");
                    }
                    while (variableBonusses.contains("0")) {
                        variableBonusses.remove("0");
                    }
                    if (variable.isEmpty()) {
                        continue;
                    }
                    // Example: existing "2" and new "level" join to "2 + level". Existing "2" and
                    // new "-1" join to "2 + -1", which the loop below rewrites to "2 -1". If both
                    // parts were removed, the empty result makes setVariableBonus drop the entry.
                    String bonus = ListToolkit.convertToString(variableBonusses, " + ");
                    while (bonus.contains("+ -")) {
                        bonus = bonus.replace("+ -", "-");
                    }
                    cumulated.setVariableBonus(variable, bonus);
                }
            }
            return cumulated;
        }
    }

    @Override
    public String toString() {
        // Example output: "Race: unnamed" for a Race without a name.
        return this.getClass().getSimpleName() + ": " + this.getName();
    }

    /**
     * Copies characters outside angle brackets and replaces each bracketed expression with its
     * integer value. Example: "Deals <2+level> damage" at level 3 gives "Deals 5 damage". A '<'
     * inside a bracket becomes part of the expression, and a '>' outside one is kept literally.
     */
    public static String parseValueBasedString(final String toParse, final PlayerCharacter valueSource) {
        String result = "";
        String current = null;
        for (final char c : toParse.toCharArray()) {
            if (current == null && c == '<') {
                current = "";
            } else if (current != null && c == '>') {
                result += parseVariableString(current, valueSource);
                current = null;
            } else if (current == null) {
                result += c;
            } else {
                current += c;
            }
        }
        // An unclosed bracket at the end is still evaluated.
        if (current != null) {
            result += parseVariableString(current, valueSource);
        }
        return result;
    }

    /**
     * Splits before every '+' and '-', so each element carries its own sign. For example,
     * "2+strength-1" becomes "2", "+strength" and "-1". Numbers are added directly. Other terms
     * may start with a numeric multiplier and are then resolved as a variable, skill, level or
     * stat; a term that resolves to none of these adds nothing.
     */
    public static int parseVariableString(String variable, final PlayerCharacter valueSource) {
        if (variable.startsWith("<") && variable.endsWith(">")) { // remove brackets
            variable = variable.substring(1, variable.length() - 1);
        }
        final List<String> elements = new ArrayList<>();
        String current = "";
        for (final char c : variable.toCharArray()) {
            switch (c) {
                case '-', '+' -> {
                    elements.add(current);
                    current = "";
                }
            }
            current += c;
        }
        elements.add(current);
        double result = 0d;
        for (String element : elements) {
            if (element.startsWith("<") && element.endsWith(">")) { // remove brackets
                element = element.substring(1, element.length() - 1);
            }
            element = element.trim();
            // A leading sign produces an empty first element, which is skipped here.
            if (element.isEmpty()) {
                continue;
            }
            double factor = 1d;
            if (element.startsWith("+")) {
                element = element.substring(1);
            } else if (element.startsWith("-")) {
                element = element.substring(1);
                factor = -1d;
            }
            if (StringToolkit.isDouble(element)) {
                result += Double.parseDouble(element) * factor;
            } else {
                double lastInnerFactor = 1d;
                int index = 1;
                // check if there are leading numbers: 1 1 1 . 1 value:X
                String relevantSubstring = element.substring(0, index);
                // The prefix grows one character at a time while it is "." or parses as a number,
                // and lastInnerFactor keeps the last parsed value. Example: ".5level" goes through
                // "." (0), then ".5" (0.5), and stops at ".5l", so the factor is 0.5.
                while (".".equals(relevantSubstring) || StringToolkit.isDouble(relevantSubstring)) {
                    lastInnerFactor = ".".equals(relevantSubstring) ? 0d : Double.parseDouble(element.substring(0, index));
                    index++;
                    relevantSubstring = element.substring(0, index);
                }
                // Here index - 1 is the length of the numeric prefix, so this leaves just the term
                // name, such as "level" or "variable:x".
                element = element.substring(index - 1);
                factor = lastInnerFactor * factor;
                if (element.startsWith("variable:")) {
                    result += valueSource.getVariable(element.substring("variable:".length())) * factor;
                } else if (element.startsWith("skill:")) {
                    result += valueSource.getSkillValue(element.substring("skill:".length())) * factor;
                } else if ("level".equals(element.toLowerCase())) {
                    result += valueSource.getLevel() * factor;
                } else {
                    try {
                        // Any remaining term is matched case-insensitively against PlayerStat
                        // names. A name that matches no constant throws, and the exception is
                        // swallowed so the term contributes 0.
                        final PlayerStat stat = PlayerStat.valueOf(element.toUpperCase());
                        result += valueSource.getStat(stat) * factor;
                    } catch (final Exception e) {
                    }
                }
            }
        }
        // The cast truncates toward zero. Example: 0.5 times level 3 gives 1.5, which becomes 1.
        return (int) result;
    }
}
