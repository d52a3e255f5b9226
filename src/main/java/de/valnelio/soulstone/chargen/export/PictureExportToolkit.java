/*
 * Renders one player character into a single picture and saves it to a file. A four-column title
 * block of header lines and stats comes first, then an optional portrait and grouped skill labels.
 * After those come armament, features, proactive and reactive powers, special power sections,
 * minions and special feature sections. Features, powers and minions are each rendered by an
 * OptionDisplay and sorted into category maps; power categories starting with "itemSlot" are then
 * moved into the armament map. addMapToExport writes each map as a titled section with "general"
 * first, and getStat supplies the stat lines of the title block.
 */
package de.valnelio.soulstone.chargen.export;

import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.Logging;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.swing.AdditionPanel;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.toolkit.ImageToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.ExportableMinion;
import de.valnelio.soulstone.chargen.data.Feature;
import de.valnelio.soulstone.chargen.data.ItemSlot;
import de.valnelio.soulstone.chargen.data.PlayerCharacter;
import de.valnelio.soulstone.chargen.data.PlayerStat;
import de.valnelio.soulstone.chargen.data.Power;
import de.valnelio.soulstone.chargen.data.Slot;
import de.valnelio.soulstone.chargen.data.options.Item;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.data.options.Path;
import de.valnelio.soulstone.chargen.data.options.Skill;
import de.valnelio.soulstone.chargen.data.support.VariableInfo;
import de.valnelio.soulstone.chargen.management.CharacterManagement;
import de.valnelio.soulstone.chargen.support.ParseInfo;
import de.valnelio.soulstone.chargen.support.StringComposer;
import de.valnelio.soulstone.chargen.ui.OptionDisplay;
import de.valnelio.soulstone.chargen.ui.support.FixWidthTextPanel;
import de.valnelio.soulstone.chargen.ui.support.PictureExport;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PictureExportToolkit {
    private static Logger log = Logging.getLogger(PictureExportToolkit.class);

    public static void export(PlayerCharacter character, String filename, CharacterManagement management, Storage database, boolean spaced) {
        log.info("Exporting character {} as png to {}.", character.getName(), filename);

        PictureExport export = new PictureExport(spaced ? 10 : 0, spaced ? Color.WHITE : Color.BLACK);

        // Pixel width given to every text panel, and the widest the portrait may be before it is
        // scaled down.
        int width = 263;

        // Creating title
        JPanel paTitle = new JPanel(new GridLayout(1, 4, 1, 1));
        paTitle.setBackground(Color.WHITE);
        paTitle.setOpaque(true);

        // All fonts derive from the default font of a fresh JLabel: a bold one of the same size
        // and a bold one 4 points larger for the name.
        Font font = new JLabel().getFont();
        Font fontBold = new Font(font.getName(), Font.BOLD, font.getSize());
        Font fontBig = new Font(font.getName(), Font.BOLD, font.getSize() + 4);

        AdditionPanel pa = new AdditionPanel(1);
        String headerText = character.getName();
        pa.append(new FixWidthTextPanel(headerText, fontBig, width));
        headerText = "Level ";
        headerText += character.getLevel();
        // The destination and its types are appended only when a destination is set, giving text
        // like "Level 5 Dest (a, b)"; otherwise the line is just "Level 5".
        if (character.getDestination() != null) {
            headerText += " ";
            headerText += character.getDestination();
            headerText += " (";
            headerText += ListToolkit.convertToString(character.getDestinationTypes(), ", ");
            headerText += ")";
        }
        pa.append(new FixWidthTextPanel(headerText, fontBold, width));

        headerText = "";
        if (character.getRace() != null) {
            headerText += character.getRace();
            headerText += "; ";
        }
        headerText += "Origin: " + character.getOrigin();
        pa.append(new FixWidthTextPanel(headerText, fontBold, width));

        // With no paths this row is given a single space instead of the joined path list.
        headerText = " ";
        if (character.getPathCount() > 0) {
            List<String> paths = new ArrayList<>();
            for (int i = 0; i < character.getPathCount(); i++) {
                paths.add(character.getPath(i));
            }
            headerText = ListToolkit.convertToString(paths, ", ");
        }
        pa.append(new FixWidthTextPanel(headerText, fontBold, width));
        pa.append(new FixWidthTextPanel("Main role: " + character.getRole(), font, width));
        pa.append(SwingToolkit.buildSpace(0));

        paTitle.add(pa);

        pa = new AdditionPanel(1);
        // Each stat line goes through getStat, so the number is followed by any parsed stat texts,
        // e.g. "Initiative: 3; +1 when hidden".
        headerText = "Attack pool: " + getStat(character, PlayerStat.ATTACK_POOL);
        pa.append(new FixWidthTextPanel(headerText, font, width));
        headerText = "Initiative: " + getStat(character, PlayerStat.INITIATIVE);
        pa.append(new FixWidthTextPanel(headerText, font, width));
        headerText = "Sustain capacity: " + getStat(character, PlayerStat.SUSTAIN_CAPACITY);
        pa.append(new FixWidthTextPanel(headerText, font, width));
        headerText = "Prowess: " + getStat(character, PlayerStat.PROWESS);
        pa.append(new FixWidthTextPanel(headerText, font, width));
        headerText = "Speed: " + getStat(character, PlayerStat.SPEED);
        pa.append(new FixWidthTextPanel(headerText, font, width));
        pa.append(SwingToolkit.buildSpace(0));

        paTitle.add(pa);

        pa = new AdditionPanel(1);
        headerText = "Hitpoints: " + getStat(character, PlayerStat.HP);
        pa.append(new FixWidthTextPanel(headerText, font, width));
        headerText = "Surges: " + getStat(character, PlayerStat.SURGES);
        pa.append(new FixWidthTextPanel(headerText, font, width));
        // Derived directly from hitpoints with integer division and no stat texts, e.g. 25 HP
        // gives a surge value of 8.
        headerText = "Surge value: " + (character.getStat(PlayerStat.HP) / 3);
        pa.append(new FixWidthTextPanel(headerText, font, width));
        headerText = "Recovery DC: " + getStat(character, PlayerStat.RECOVERY_THRESHOLD);
        pa.append(new FixWidthTextPanel(headerText, font, width));
        headerText = "Size: " + PlayerCharacter.determineSize(character.getSize());
        pa.append(new FixWidthTextPanel(headerText, font, width));
        pa.append(SwingToolkit.buildSpace(0));

        paTitle.add(pa);

        pa = new AdditionPanel(1);
        headerText = "Armor class: " + getStat(character, PlayerStat.ARC);
        pa.append(new FixWidthTextPanel(headerText, font, width));
        headerText = "Durability: " + getStat(character, PlayerStat.DUR);
        pa.append(new FixWidthTextPanel(headerText, font, width));
        headerText = "Reflex: " + getStat(character, PlayerStat.REF);
        pa.append(new FixWidthTextPanel(headerText, font, width));
        headerText = "Willpower: " + getStat(character, PlayerStat.WIL);
        pa.append(new FixWidthTextPanel(headerText, font, width));
        headerText = "Magic shielding: " + getStat(character, PlayerStat.MGS);
        pa.append(new FixWidthTextPanel(headerText, font, width));
        pa.append(SwingToolkit.buildSpace(0));

        paTitle.add(pa);

        export.setTitle(paTitle);
        BufferedImage image = character.getPicture();
        // The portrait is only shrunk, never enlarged, and keeps its aspect ratio: 526x400 becomes
        // 263x200, while a 200-pixel-wide image is used as is.
        if (image != null) {
            int w = image.getWidth();
            if (w > width) {
                int h = image.getHeight();
                image = ImageToolkit.resize(image, width, width * h / w);
            }
            JLabel la = new JLabel(new ImageIcon(image));
            export.add(la);
        }

        export.add(new ExportHeader("Skills", true));
        List<JComponent> currentSkillBlock = new ArrayList<>();
        String currentGroup = "";
        int minValue = Integer.MAX_VALUE;
        List<Skill> skills = management.getSkills();
        // A sentinel skill with an empty group is appended so that the group change it causes
        // flushes the last real group; without it the final block would never be exported. The
        // sentinel's own label is collected but never added to the export.
        Skill wrapUp = new Skill("wrap");
        wrapUp.setGroup("");
        skills.add(wrapUp);

        // Trace: skills A(g1,3), B(g1,5), C(g2,2), then the sentinel. A switches the group away
        // from "" without emitting anything. C emits "g1: 3" followed by A and B. The sentinel
        // emits "g2: 2" followed by C.
        for (Skill skill : skills) {
            if (!skill.getGroup().equals(currentGroup)) {
                if (currentGroup != "") {
                    // The group label shows the lowest skill value in the group and is inserted at
                    // index 0, so it fills the first cell of the grid.
                    JLabel laGroup = SwingToolkit.buildLabel(" " + currentGroup + ": " + minValue, "", true);
                    currentSkillBlock.add(0, laGroup);

                    // Zero rows with two columns lets the grid add as many rows as the block
                    // needs.
                    JPanel paSkills = new JPanel(new GridLayout(0, 2));
                    paSkills.setOpaque(false);
                    for (JComponent blockComponent : currentSkillBlock) {
                        paSkills.add(blockComponent);
                    }
                    export.add(paSkills);

                    currentSkillBlock.clear();
                }
                currentGroup = skill.getGroup();
                minValue = Integer.MAX_VALUE;
            }
            int value = character.getSkillValue(skill.getName());
            minValue = Math.min(value, minValue);
            JLabel laSkill = SwingToolkit.buildLabel(" " + skill.getName() + ": " + value, "", false);

            currentSkillBlock.add(laSkill);
        }

        // Armament entries are keyed by the slot name with underscores turned into spaces and
        // passed through formatWord. Item-bound power categories are later converted the same way
        // so that they land under the same key.
        Map<String, List<JComponent>> itemMap = new HashMap<>();
        for (ItemSlot itemSlot : ItemSlot.values()) {
            Item item = character.getItem(itemSlot);
            if (item != null) {
                List<JComponent> list = new ArrayList<>();
                String text = item.getName();
                List<String> rules = item.getRules();
                if (!rules.isEmpty()) {
                    text += " (";
                    text += ListToolkit.convertToString(rules, ", ").toLowerCase();
                    text += ")";
                }
                FixWidthTextPanel paItem = new FixWidthTextPanel(text, fontBold, width);
                list.add(paItem);
                String key = itemSlot + "";
                key = key.replace('_', ' ');
                key = StringToolkit.formatWord(key);
                itemMap.put(key, list);
            }
        }

        List<Feature> features = new ArrayList<>();

        // Each displayed variable with a nonzero value and a feature text becomes a feature. Its
        // "{}", "{D}" and "{+D}" placeholders are replaced by the tags <var>, <varxD> and <varpD>;
        // the braces and plus are escaped because replaceAll takes a regex. Example: variable
        // "rage" with "Gain {} hp" gives "Gain <rage> hp".
        for (VariableInfo variable : Option.DISPLAYED_VARIABLES) {
            int value = character.getVariable(variable.variable);
            if (value != 0 && variable.getFeatureText(value) != null) {
                String insertion = "<" + variable.variable + ">";
                String insertionD = "<" + variable.variable + "xD>";
                String insertionPlusD = "<" + variable.variable + "pD>";
                String text = variable.getFeatureText(value).replaceAll("\\{\\}", insertion)
                                      .replaceAll("\\{D\\}", insertionD)
                                      .replaceAll("\\{\\+D\\}", insertionPlusD);
                features.add(new Feature(variable.featureCategory, text));
            }
        }

        // The character's own features come after the variable-derived ones, so within a category
        // the variable features are listed first.
        features.addAll(character.getFeatures());

        Map<String, List<JComponent>> featureMap = new HashMap<>();
        Map<String, Map<String, List<JComponent>>> specialFeatureMap = new HashMap<>();

        for (Feature feature : features) {
            String category = feature.getCategory();
            // A new display is built per feature because a Swing component can have only one
            // parent. Each is rendered with the slot found by the feature's ID and the other path
            // computed for it.
            OptionDisplay display = new OptionDisplay(false, database, management);
            Slot slot = character.getSlotById(feature.getID());
            Path otherPath = StringComposer.getOtherPath(feature, character, management);
            display.show(feature,
                    character,
                    new ParseInfo(otherPath, slot));

            Map<String, List<JComponent>> map;
            // A leading underscore sends the feature to its own section named without the
            // underscore, e.g. "_Companion" becomes section "Companion". There it is filed under
            // "general", so no subheader is printed.
            if (category.startsWith("_")) {
                String cat = category.substring("_".length());
                if (!specialFeatureMap.containsKey(cat)) {
                    specialFeatureMap.put(cat, new HashMap<>());
                }
                map = specialFeatureMap.get(cat);
                category = "general";
            } else {
                map = featureMap;
            }
            if (!map.containsKey(category)) {
                map.put(category, new ArrayList<>());
            }
            map.get(category).add(display);
        }

        Map<String, List<JComponent>> actionPowerMap = new HashMap<>();
        Map<String, List<JComponent>> reactionPowerMap = new HashMap<>();
        Map<String, Map<String, List<JComponent>>> specialPowerMap = new HashMap<>();

        for (Power power : character.getPowers()) {
            String category = power.getCategory();
            OptionDisplay display = new OptionDisplay(false, database, management);
            Slot slot = character.getSlotById(power.getID());
            Path otherPath = StringComposer.getOtherPath(power, character, management);
            display.show(power,
                    character,
                    new ParseInfo(otherPath, slot));

            List<JComponent> list;

            // Categories in the action list become proactive powers. Categories with a leading
            // underscore get their own section, whose name has its first letter capitalized, under
            // "general". Every other category counts as reactive.
            if (Option.ACTION_CATEGORY_LIST.contains(category)) {
                if (!actionPowerMap.containsKey(category)) {
                    actionPowerMap.put(category, new ArrayList<>());
                }
                list = actionPowerMap.get(category);
            } else {
                if (category.startsWith("_")) {
                    String ownCategoryName = category.substring("_".length());
                    ownCategoryName = StringToolkit.capitalizeFirst(ownCategoryName);
                    if (!specialPowerMap.containsKey(ownCategoryName)) {
                        specialPowerMap.put(ownCategoryName, new HashMap<>());
                    }
                    Map<String, List<JComponent>> map = specialPowerMap.get(ownCategoryName);
                    if (!map.containsKey("general")) {
                        map.put("general", new ArrayList<>());
                    }
                    list = map.get("general");
                } else {
                    if (!reactionPowerMap.containsKey(category)) {
                        reactionPowerMap.put(category, new ArrayList<>());
                    }
                    list = reactionPowerMap.get(category);
                }
            }
            list.add(display);
        }

        // The list holds the same map objects that are exported later, so removing keys through it
        // below also removes those powers from their power sections.
        List<Map<String, List<JComponent>>> allPowerMaps = new ArrayList<>(specialPowerMap.values());
        allPowerMaps.add(actionPowerMap);
        allPowerMaps.add(reactionPowerMap);

        // All minions share the single "general" key, so the Minions section has no subheaders.
        Map<String, List<JComponent>> minionMap = new HashMap<>();

        for (ExportableMinion minion : character.getMinions()) {
            OptionDisplay display = new OptionDisplay(false, database, management);
            Slot slot = character.getSlotById(minion.getID());
            Path otherPath = StringComposer.getOtherPath(minion, character, management);
            display.show(minion,
                    character,
                    new ParseInfo(otherPath, slot));

            if (!minionMap.containsKey("general")) {
                minionMap.put("general", new ArrayList<>());
            }
            minionMap.get("general").add(display);
        }

        // Keys come from both feature and power maps, but only power maps are searched when moving
        // entries, so a matching feature key adds only an empty armament entry.
        Set<String> keys = new HashSet<>();
        keys.addAll(featureMap.keySet());
        keys.addAll(specialFeatureMap.keySet());
        for (Map<String, List<JComponent>> map : allPowerMaps) {
            keys.addAll(map.keySet());
        }

        for (String key : keys) {
            // The prefix test ignores case. A category such as "ITEMSLOTMAIN_HAND" yields "MAIN
            // HAND" before formatWord, matching the key built from the slot name above.
            if (key.toLowerCase().startsWith("itemSlot".toLowerCase())) {
                String usedKey = key.substring("itemSlot".length());
                usedKey = usedKey.replace('_', ' ');
                usedKey = StringToolkit.formatWord(usedKey);
                if (!itemMap.containsKey(usedKey)) {
                    itemMap.put(usedKey, new ArrayList<>());
                }
                for (Map<String, List<JComponent>> map : allPowerMaps) {
                    if (map.containsKey(key)) {
                        // The powers are moved into Armament, not copied, because a component can
                        // have only one parent, so they no longer show under their power section.
                        itemMap.get(usedKey).addAll(map.remove(key));
                    }
                }
            }
        }

        // Section order is fixed: armament, features, proactive, reactive, then special power
        // sections sorted by name, minions, and special feature sections sorted by name. Each
        // section header is written even when its map is empty.
        addMapToExport("Armament", itemMap, export);
        addMapToExport("Features", featureMap, export);
        addMapToExport("Proactive powers", actionPowerMap, export);
        addMapToExport("Reactive powers", reactionPowerMap, export);
        for (String key : specialPowerMap.keySet().stream().sorted().collect(Collectors.toList())) {
            Map<String, List<JComponent>> map = specialPowerMap.get(key);
            addMapToExport(key, map, export);
        }
        addMapToExport("Minions", minionMap, export);
        for (String key : specialFeatureMap.keySet().stream().sorted().collect(Collectors.toList())) {
            Map<String, List<JComponent>> map = specialFeatureMap.get(key);
            addMapToExport(key, map, export);
        }

        export.save(filename);
    }

    /**
     * Produces the stat value alone, or the value followed by "; " and the character's stat texts
     * for that stat, each run through parseValueBasedString and joined by ", ", e.g. "12; +2 vs
     * fire".
     */
    public static String getStat(PlayerCharacter character, PlayerStat stat) {
        String text = "" + character.getStat(stat);
        List<String> statTexts = character.getStatTexts(stat);
        if (!statTexts.isEmpty()) {
            List<String> convertedStatTexts = new ArrayList<>(statTexts.size());
            for (String statText : statTexts) {
                statText = Option.parseValueBasedString(statText, character);
                convertedStatTexts.add(statText);
            }
            text += "; " + ListToolkit.convertToString(convertedStatTexts, ", ");
        }
        return text;
    }

    /**
     * Writes a main header, then each key in compareKeys order. Every key except "general" gets a
     * subheader, and its components follow in the order they were added. Components are handed to
     * the export, which becomes their parent.
     */
    private static void addMapToExport(String header, Map<String, List<JComponent>> map, PictureExport export) {
        export.add(new ExportHeader(header, true));
        List<String> keys = new ArrayList<>(map.keySet());
        keys.sort((a, b) -> compareKeys(a, b));
        for (String key : keys) {
            if (!"general".equals(key)) {
                export.add(new ExportHeader(key, false));
            }
            for (JComponent component : map.get(key)) {
                export.add(component);
            }
        }
    }

    /**
     * Puts "general" before every other key and orders the rest alphabetically. Map keys are
     * distinct, so a and b are never both "general".
     */
    private static int compareKeys(String a, String b) {
        if ("general".equals(a)) {
            return -1;
        } else if ("general".equals(b)) {
            return 1;
        } else {
            return a.compareTo(b);
        }
    }

    /**
     * Applies the same variable filter as the export, but only "{}" is replaced; "{D}" and "{+D}"
     * stay in the text unchanged.
     */
    public static List<Feature> getFeaturesFromVariables(PlayerCharacter character) {
        List<Feature> featuresFromVariables = new ArrayList<>();

        for (VariableInfo variable : Option.DISPLAYED_VARIABLES) {
            int value = character.getVariable(variable.variable);
            if (value != 0 && variable.getFeatureText(value) != null) {
                String insertion = "<" + variable.variable + ">";
                String text = variable.getFeatureText(value).replaceAll("\\{\\}", insertion);
                featuresFromVariables.add(new Feature(variable.featureCategory, text));
            }
        }
        return featuresFromVariables;
    }
}
