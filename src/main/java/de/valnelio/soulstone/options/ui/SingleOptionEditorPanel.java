/*
 * Builds a Swing form for editing one character option and turns the form back into an Option. The
 * constructor builds the header once. updateByOption then clears the scrolling body and refills it
 * with one sub-editor per requirement, stat bonus, variable, conditional text, skill grant,
 * feature, power, minion and slot, keeping those editors in the cache lists. getOption creates a
 * fresh Option of the same type and ID, copies the persistent keys, and lets fillOption read back
 * every field and cached editor. Every add, remove and reorder handler runs getOption first, then
 * changes the fresh option's lists, then calls updateByOption(false), so list indexes captured by
 * listeners match the rebuilt lists.
 */
package de.valnelio.soulstone.options.ui;

import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.swing.AdditionPanel;
import de.valnelio.azatothbasic.swing.AutoCompletionField;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.Feature;
import de.valnelio.soulstone.chargen.data.Minion;
import de.valnelio.soulstone.chargen.data.PlayerStat;
import de.valnelio.soulstone.chargen.data.Power;
import de.valnelio.soulstone.chargen.data.Requirement;
import de.valnelio.soulstone.chargen.data.Slot;
import de.valnelio.soulstone.chargen.data.options.CustomOption;
import de.valnelio.soulstone.chargen.data.options.Destination;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.data.options.Path;
import de.valnelio.soulstone.chargen.data.options.PathSegment;
import de.valnelio.soulstone.chargen.data.options.Race;
import de.valnelio.soulstone.chargen.data.options.Skill;
import de.valnelio.soulstone.chargen.data.options.SkillGrant;
import de.valnelio.soulstone.chargen.data.support.VariableInfo;
import de.valnelio.soulstone.chargen.support.ColorDB;
import de.valnelio.soulstone.options.ui.editors.ConditionalBonusEditor;
import de.valnelio.soulstone.options.ui.editors.FeatureEditor;
import de.valnelio.soulstone.options.ui.editors.MinionEditor;
import de.valnelio.soulstone.options.ui.editors.PlayerStatEditor;
import de.valnelio.soulstone.options.ui.editors.PowerEditor;
import de.valnelio.soulstone.options.ui.editors.RequirementEditor;
import de.valnelio.soulstone.options.ui.editors.SkillGrantEditor;
import de.valnelio.soulstone.options.ui.editors.SlotEditor;
import de.valnelio.soulstone.options.ui.editors.VariableEditor;
import de.valnelio.soulstone.options.ui.support.DatabaseAccessor;
import de.valnelio.soulstone.options.ui.support.EditorCallListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.BevelBorder;

public class SingleOptionEditorPanel extends JPanel {

    private static final long serialVersionUID = -3606053086661143070L;
    /**
     * Number of availability spinners a path segment gets; the spinner index i is the path index
     * passed to getAvailabilityLevel and setAvailabilityLevel.
     */
    private static final int PATH_COUNT = 2;
    /**
     * Supplies the management data (max level, origins) and receives the IDs of changed options
     * through markChange.
     */
    private OptionEditor editor;
    private Storage database;
    /**
     * Working copy of the option. getOption replaces it with a newly built instance on each call,
     * so any reference taken earlier points at an object the panel no longer edits.
     */
    private Option option;
    /**
     * Scrolling body that updateByOption empties and refills on every rebuild; the header above it
     * is built only once.
     */
    private AdditionPanel paMain;
    private JLabel laID;
    private JTextField tfName;
    /**
     * Shows the hidden power names joined by '; '; fillOption splits the text on ';' again.
     */
    private JTextField tfHiddenPowerNames;
    /**
     * Editors created by the latest rebuild, in display order, which fillOption reads back. Each
     * list is cleared before its section is rebuilt, otherwise entries would be written twice. All
     * of these lists stay null for a skill option.
     */
    private List<PlayerStatEditor> playerStatCache;
    private List<ConditionalBonusEditor> conditionalCache;
    private List<VariableEditor> variableCache;
    private List<SkillGrantEditor> skillCache;
    private List<FeatureEditor> featureCache;
    private List<PowerEditor> powerCache;
    private List<MinionEditor> minionCache;
    private List<SlotEditor> slotCache;
    private List<RequirementEditor> requirementCache;
    /**
     * Created only for non-skill options; fillOption copies their values only into a CustomOption.
     */
    private JCheckBox cbElite;
    private JCheckBox cbMultipick;
    private JCheckBox cbHybrid;
    /**
     * Ranges are fixed in the constructor: soulstones 1 to 9, enchant DC 7 to 18.
     */
    private JSpinner spSoulstones;
    private JSpinner spEnchantDC;
    // Path-segment-only
    private List<JSpinner> availabilitySpinners;
    // Skill-only
    private JTextArea taSkillDescription;
    /**
     * Offers the skill groups known to the database as completions.
     */
    private AutoCompletionField tfSkillGroup;
    /**
     * Fixed choices powers, lore and enchanting; the selected text becomes the skill's main
     * advantage.
     */
    private JComboBox<String> cbSkillAdvantage;

    /**
     * Builds the header once and the body through updateByOption(false). pOption is passed through
     * Option.convert first, and all type checks use the converted instance. A skill only gets the
     * description, group and advantage widgets; every other option gets the checkboxes, spinners,
     * add buttons and empty editor caches.
     */
    public SingleOptionEditorPanel(Option pOption, boolean pAllowNameEdit, OptionEditor pEditor, Storage pDatabase,
                                   boolean pAllowRequirementEdit) {
        super(new BorderLayout());
        pOption = Option.convert(pOption);
        option = pOption;
        editor = pEditor;
        database = pDatabase;
        paMain = new AdditionPanel(2);
        // Horizontal scrolling is switched off; only the body scrolls, while the header stays
        // fixed in the NORTH area.
        JScrollPane jsp = new JScrollPane(paMain, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jsp.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
        add(jsp, BorderLayout.CENTER);

        AdditionPanel paHeader = new AdditionPanel(2);
        add(paHeader, BorderLayout.NORTH);

        // Shows the option ID in a small greyed font; the real text is set on each rebuild.
        laID = new JLabel("-");
        Font f = laID.getFont();
        laID.setFont(new Font(f.getName(), Font.PLAIN, 10));
        laID.setForeground(ColorDB.FONT_DEACTIVATED);
        JButton buCopyId = new JButton();
        // Copies whatever the ID label shows at click time to the clipboard.
        buCopyId.addActionListener(ae -> {
            StringToolkit.writeTextToClipboard(laID.getText());
        });
        JPanel paTop = new JPanel(new BorderLayout());
        paTop.add(laID, BorderLayout.CENTER);
        paTop.add(buCopyId, BorderLayout.WEST);
        paHeader.append(paTop);

        // The name field is always created and always read by fillOption, even when it is not
        // shown, so the name is kept unchanged when name editing is not allowed.
        tfName = new JTextField(pOption.getName());
        if (pAllowNameEdit) {
            paHeader.append(SwingToolkit.buildSpace(1));
            tfName.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            paHeader.append(SwingToolkit.addLabel("Name", tfName, 70));
        }

        // Created for every option but only placed in the body for non-skill options.
        tfHiddenPowerNames = new JTextField();
        tfHiddenPowerNames.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        if (pOption instanceof Skill) {
            Skill skillOption = (Skill) pOption;
            taSkillDescription = SwingToolkit.buildTextArea(skillOption.getDescription(), true);
            // Completion candidates are read from the database once, when the panel is built.
            tfSkillGroup = new AutoCompletionField(DatabaseAccessor.getSkillGroups(database));
            tfSkillGroup.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            cbSkillAdvantage = new JComboBox<String>();
            cbSkillAdvantage.addItem("powers");
            cbSkillAdvantage.addItem("lore");
            cbSkillAdvantage.addItem("enchanting");
        } else {
            cbElite = new JCheckBox();
            cbMultipick = new JCheckBox();
            cbHybrid = new JCheckBox();
            int startSoulstones;
            int startDC;
            // The spinners start with the option's values if it is a CustomOption, otherwise with
            // the range minimums 1 and 7. SpinnerNumberModel throws IllegalArgumentException for a
            // start value outside its range, so a stored soulstone count must lie in 1..9 and an
            // enchant DC in 7..18.
            if (pOption instanceof CustomOption) {
                startSoulstones = ((CustomOption) pOption).getRequiredSoulstones();
                startDC = ((CustomOption) pOption).getEnchantDC();
            } else {
                startSoulstones = 1;
                startDC = 7;
            }
            spSoulstones = new JSpinner(new SpinnerNumberModel(startSoulstones, 1, 9, 1));
            spEnchantDC = new JSpinner(new SpinnerNumberModel(startDC, 7, 18, 1));
            // Five columns, so the ten buttons form two rows.
            JPanel paButtons = new JPanel(new GridLayout(0, 5));
            JButton bu = new JButton("requirement");
            bu.addActionListener(ae -> {
                newRequirement();
            });
            paButtons.add(bu);
            // Sub-documents and path segments cannot get new requirements; the button stays
            // visible but disabled.
            if (pOption.getType().equals("subDocument") || pOption.getType().equals("pathSegment")) {
                bu.setEnabled(false);
            }
            bu = new JButton("stat");
            bu.addActionListener(ae -> {
                newStatModifier();
            });
            paButtons.add(bu);
            bu = new JButton("conditional");
            bu.addActionListener(ae -> {
                newConditionalBonus();
            });
            paButtons.add(bu);
            bu = new JButton("variable");
            bu.addActionListener(ae -> {
                newVariable();
            });
            paButtons.add(bu);
            bu = new JButton("skill");
            bu.addActionListener(ae -> {
                newSkill();
            });
            paButtons.add(bu);
            bu = new JButton("feature");
            bu.addActionListener(ae -> {
                newFeature();
            });
            paButtons.add(bu);
            bu = new JButton("power");
            bu.addActionListener(ae -> {
                newPower();
            });
            paButtons.add(bu);
            bu = new JButton("minion");
            bu.addActionListener(ae -> {
                newMinion();
            });
            paButtons.add(bu);
            // Adds a power with a host set, which updateByOption lists after the minions.
            bu = new JButton("min. power");
            bu.addActionListener(ae -> {
                newMinionPower();
            });
            paButtons.add(bu);
            bu = new JButton("slot");
            bu.addActionListener(ae -> {
                newSlot();
            });
            paButtons.add(bu);
            paHeader.append(paButtons);

            // The caches exist only on this non-skill branch, and updateByOption and fillOption
            // touch them only for non-skill options.
            availabilitySpinners = new ArrayList<>();
            playerStatCache = new ArrayList<>();
            conditionalCache = new ArrayList<>();
            variableCache = new ArrayList<>();
            skillCache = new ArrayList<>();
            featureCache = new ArrayList<>();
            powerCache = new ArrayList<>();
            minionCache = new ArrayList<>();
            slotCache = new ArrayList<>();
            requirementCache = new ArrayList<>();
        }

        // BUILD AND UPDATE

        updateByOption(false);
    }

    /**
     * Redraws the body from option. With pUpdateFromFields true, the current field values are
     * first pulled into a new option through getOption and the change is reported through
     * markChange. With false, the option is drawn as it is; the handlers use this right after
     * changing the option themselves. Each section clears its cache before refilling it, so the
     * caches match the displayed editors one to one.
     */
    private void updateByOption(boolean pUpdateFromFields) {
        if (pUpdateFromFields) {
            getOption();
            markChange();
        }
        // Removes every body component; new editors are created below.
        paMain.reset();

        laID.setText(option.getID());
        if (!(option instanceof Skill)) {

            // HIDDEN POWERS

            paMain.append(SwingToolkit.addLabel("Hide (by ;)", tfHiddenPowerNames, 70));
            // Names are shown joined by '; ', and fillOption splits on ';' and trims, so the names
            // survive a round trip.
            tfHiddenPowerNames.setText(ListToolkit.convertToString(option.getHiddenPowerNames(), "; "));

            // REQUIREMENTS

            AdditionPanel paRequirements = new AdditionPanel(2);
            paMain.append(paRequirements);
            requirementCache.clear();
            for (Requirement r : option.getRequirements()) {
                // The remove listener drops this requirement and redraws; a change reported by the
                // editor goes through updateRequirement, which captures the form and redraws.
                RequirementEditor re = new RequirementEditor(r, database, e -> removeRequirement((RequirementEditor) e),
                    e -> updateRequirement());
                paRequirements.append(re);
                requirementCache.add(re);
            }

            // AVAILABILITY (PATH SEGMENTS ONLY)

            availabilitySpinners.clear();
            // Spinner values are strings: 'unavailable' at position 0, then the level numbers.
            // With a max level of 3 the array is unavailable, 1, 2, 3.
            if (option.getType().equals("pathSegment")) {
                // Wraps the option to read its availability level for each path.
                PathSegment segment = new PathSegment(option);
                int maxLevel = editor.getManagement().getMaxLevel();
                JPanel paSpinners = new JPanel(new GridLayout(0, 2));
                String slotName;
                for (int i = 0; i < PATH_COUNT; i++) {
                    String[] array = new String[maxLevel + 1];
                    array[0] = "unavailable";
                    for (int l = 1; l <= maxLevel; l++) {
                        array[l] = l + "";
                    }
                    SpinnerModel spinnerModel = new SpinnerListModel(array);
                    JSpinner sp = new JSpinner(spinnerModel);
                    int initial = segment.getAvailabilityLevel(i);
                    // A stored level above the current max level has no entry in the array, so it
                    // falls back to 'unavailable'; for example, level 5 with max level 3 shows
                    // 'unavailable'.
                    initial = initial > maxLevel ? 0 : initial;
                    sp.getModel().setValue(array[initial]);
                    availabilitySpinners.add(sp);

                    switch (i) {
                        case 0:
                            slotName = "primary";
                            break;
                        case 1:
                            slotName = "secondary";
                            break;
                        case 2:
                            slotName = "tertiary";
                            break;
                        default:
                            slotName = i + "th";
                    }
                    // Odd indexes land in the right column of the two-column grid and get a
                    // leading space like the other right-hand labels, so index 1 becomes '
                    // secondary'.
                    if (i % 2 != 0) {
                        slotName = " " + slotName;
                    }

                    paSpinners.add(SwingToolkit.addLabel(slotName, sp, 70));
                }
                paMain.append(paSpinners);
            }

            // GENERAL ITEM PROPERTIES

            cbElite.setSelected(Option.isElite(option));
            cbMultipick.setSelected(option.canBePickedMultipleTimes());
            cbHybrid.setSelected(Option.usesOtherPath(option));
            // Path segments, sub-documents and options that are not CustomOptions get no property
            // row. Enchantments get the soulstone and DC spinners; any other custom type gets the
            // three checkboxes.
            if (!(option instanceof CustomOption)
                || option.getType().equals("pathSegment")
                || option.getType().equals("subDocument")) {
                // Nothing else
            } else if (option.getType().equals("enchantment")) {
                // Wraps the option to read its required soulstones for the spinner.
                CustomOption enchantment = new CustomOption(option);
                spSoulstones.setValue(enchantment.getRequiredSoulstones());
                JComponent first = SwingToolkit.addLabel("Soulstones", spSoulstones, 70);
                JComponent second = SwingToolkit.addLabel(" Enchant DC", spEnchantDC, 70);
                paMain.append(SwingToolkit.buildPair(first, second));
            } else {
                JComponent first = SwingToolkit.addLabel("Elite", cbElite, 70);
                JComponent second = SwingToolkit.addLabel(" Multipick", cbMultipick, 70);
                JComponent third = SwingToolkit.addLabel(" Other path", cbHybrid, 70);
                // GridLayout(1, 0) places the three labelled checkboxes in one row of equal cells.
                JPanel paTriple = new JPanel(new GridLayout(1, 0));
                paTriple.setOpaque(false);
                paTriple.add(first);
                paTriple.add(second);
                paTriple.add(third);
                paMain.append(paTriple);
            }

            // STAT BONUSSES

            JPanel paBonusses = new JPanel(new GridLayout(0, 3));
            paMain.append(paBonusses);
            playerStatCache.clear();
            // A set has no order, so the stats are copied into a list and sorted by enum
            // declaration order. Ordinals are small, so the subtraction in the comparator cannot
            // overflow.
            List<PlayerStat> stats = new ArrayList<PlayerStat>(option.getModifiedStats());
            Collections.sort(stats, (s1, s2) -> s1.ordinal() - s2.ordinal());
            for (PlayerStat stat : stats) {
                PlayerStatEditor pse = new PlayerStatEditor(stat, option.getStatBonus(stat),
                    e -> removeStatModifier((PlayerStatEditor) e));
                paBonusses.add(pse);
                playerStatCache.add(pse);
            }

            // VARIABLES

            variableCache.clear();
            JPanel paVariables = new JPanel(new GridLayout(0, 1, 2, 2));
            paMain.append(paVariables);
            // The origin list is fetched once per rebuild and handed to every variable editor.
            List<String> origins = editor.getManagement().getOrigins();
            for (String variable : option.getModifiedVariables()) {
                VariableEditor ve = new VariableEditor(variable, option.getVariableBonus(variable), origins,
                    e -> removeVariable((VariableEditor) e));
                paVariables.add(ve);
                variableCache.add(ve);
            }

            // CONDITIONAL BONUSSES

            JPanel paConditionals = new JPanel(new GridLayout(0, 1));
            paMain.append(paConditionals);
            conditionalCache.clear();
            // Walks all stats in declaration order, so conditional texts are grouped by stat, with
            // one editor per text.
            for (PlayerStat stat : PlayerStat.values()) {
                for (String bonusText : option.getStatBonusTexts(stat)) {
                    ConditionalBonusEditor cbe = new ConditionalBonusEditor(stat, bonusText,
                        e -> removeConditionalBonus((ConditionalBonusEditor) e));
                    paConditionals.add(cbe);
                    conditionalCache.add(cbe);
                }
            }

            // SKILLS

            skillCache.clear();
            for (SkillGrant skill : option.getGrantedSkills()) {
                // The remove listener finds the grant by its skill ID, not by its position.
                SkillGrantEditor sge = new SkillGrantEditor(database, skill, e -> removeSkill(skill.getSkillID()));
                paMain.append(sge);
                skillCache.add(sge);
            }

            // FEATURES

            featureCache.clear();
            int featureIndex = 0;
            for (Feature feature : option.getFeatures()) {
                // A copy of the loop counter is captured for the lambdas. The first feature gets
                // no move-up listener, since nothing sits above it.
                int localIndex = featureIndex;
                EditorCallListener shove = localIndex == 0 ? null : e -> shoveFeature(localIndex);
                FeatureEditor fe = new FeatureEditor(feature, e -> removeFeature(localIndex), shove);
                paMain.append(fe);
                featureCache.add(fe);

                featureIndex++;
            }

            // POWERS

            powerCache.clear();
            // powerIndex counts the power editors in cache order, which is the order getOption
            // rebuilds the power list in, so it is the position removePower and shovePower see.
            // Unhosted powers are listed here; hosted ones are listed after the minions.
            int powerIndex = 0;
            // The first unhosted power cannot be moved up, so its move listener is null.
            boolean firstPower = true;
            for (Power power : option.getPowers()) {
                if (power.getHost() == null) {
                    int localIndex = powerIndex;
                    EditorCallListener shove = firstPower ? null : e -> shovePower(localIndex);
                    firstPower = false;
                    PowerEditor pe = new PowerEditor(power, e -> removePower(localIndex), shove);
                    paMain.append(pe);
                    powerCache.add(pe);
                    powerIndex++;
                }
            }

            // MINIONS

            minionCache.clear();
            // Minions use their own index and the same move-up rule as features.
            int minionIndex = 0;
            for (Minion minion : option.getMinions()) {
                int localIndex = minionIndex;
                EditorCallListener shove = localIndex == 0 ? null : e -> shoveMinion(localIndex);
                MinionEditor me = new MinionEditor(minion, e -> removeMinion(localIndex), shove);
                paMain.append(me);
                minionCache.add(me);

                minionIndex++;
            }

            // MINION POWERS

            powerIndex = powerCache.size();
            firstPower = true;
            for (Power power : option.getPowers()) {
                if (power.getHost() != null) {
                    int localIndex = powerIndex;
                    EditorCallListener shove = firstPower ? null : e -> shovePower(localIndex);
                    firstPower = false;
                    PowerEditor pe = new PowerEditor(power, e -> removePower(localIndex), shove);
                    paMain.append(pe);
                    powerCache.add(pe);
                    powerIndex++;
                }
            }

            // SLOTS

            slotCache.clear();
            // Slots follow the same index and move-up rule as features.
            int slotIndex = 0;
            for (Slot slot : option.getGrantedSlots()) {
                int localIndex = slotIndex;
                EditorCallListener shove = localIndex == 0 ? null : e -> shoveSlot(localIndex);
                SlotEditor se = new SlotEditor(slot, e -> removeSlot(localIndex), shove);
                paMain.append(se);
                slotCache.add(se);

                slotIndex++;
            }
        } else {
            // Skill branch: refreshes the three skill widgets from the option and lays them out;
            // no editor caches are involved.
            Skill skillOption = (Skill) option;
            taSkillDescription.setText(skillOption.getDescription());
            cbSkillAdvantage.setSelectedItem(skillOption.getMainAdvantage());
            tfSkillGroup.setText(skillOption.getGroup());
            paMain.append(SwingToolkit.buildPair(SwingToolkit.addLabel("Advantage", cbSkillAdvantage, 70),
                SwingToolkit.addLabel(" Group", tfSkillGroup, 70)));
            JScrollPane jsp = new JScrollPane(taSkillDescription, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            jsp.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            // Asks for a description box 80 pixels high.
            jsp.setPreferredSize(new Dimension(1, 80));
            paMain.append(SwingToolkit.addLabel("Description", jsp, 70));
        }
        paMain.append(SwingToolkit.buildSpace(0));
        // updateUI refreshes the body after its components were removed and added again.
        paMain.updateUI();
    }

    // ==========
    // LISTENER

    private void newRequirement() {
        // Captures pending edits first, because updateByOption below rebuilds every editor from
        // option. Only enchantments are offered the item type; or-collections are always offered
        // here.
        getOption();
        Requirement newRequirement = buildNewRequirementByUI(true, option.getType().equals("enchantment"), this);
        // The new requirement is appended to the list of the fresh option, so it appears last.
        List<Requirement> oldReqirements = option.getRequirements();
        oldReqirements.add(newRequirement);
        option.setRequirements(oldReqirements);
        updateByOption(false);
        // Refreshes the whole panel, header included; every add handler ends this way.
        this.updateUI();
    }

    /**
     * Asks for a requirement type in a modal dialog of radio buttons and returns a new, empty
     * requirement of that type. pAllowOr adds the or-collection choice at the end. pIsEnchantment
     * puts the item choice first, which also makes it the preselected one. The first radio button
     * starts selected and the dialog has only an OK button, so closing it still returns a
     * requirement of the selected type.
     */
    public static Requirement buildNewRequirementByUI(boolean pAllowOr, boolean pIsEnchantment, Component pParentForDialog) {
        JPanel paRequirementTypes = new JPanel(new GridLayout(0, 2));
        boolean first = true;
        ButtonGroup bgRequirementType = new ButtonGroup();
        String requirementTypeItem = "item";
        String requirementTypeRace = "race";
        String requirementTypeRacialFamily = "racial family";
        String requirementTypeDestination = "destination";
        String requirementTypePath = "path";
        String requirementTypePathGroup = "path group";
        String requirementTypeOffPath = "offdestination path";
        String requirementTypeCustom = "custom type";
        String requirementTypeSkill = "skill";
        String requirementTypeStat = "stat";
        String requirementTypeLevel = "level";
        String requirementTypeOr = "collection (or)";
        // Display order of the choices; each label is also the action command that the switch
        // below matches.
        List<String> allowedTypes = ListToolkit.convertToList(new String[]{requirementTypeRace, requirementTypeRacialFamily,
            requirementTypeDestination, requirementTypeOffPath, requirementTypePath, requirementTypePathGroup, requirementTypeSkill,
            requirementTypeStat, requirementTypeLevel, requirementTypeCustom});
        if (pAllowOr) {
            allowedTypes.add(requirementTypeOr);
        }
        if (pIsEnchantment) {
            allowedTypes.add(0, requirementTypeItem);
        }
        for (String name : allowedTypes) {
            JRadioButton radio = new JRadioButton(name, first);
            radio.setActionCommand(name);
            first = false;
            paRequirementTypes.add(radio);
            bgRequirementType.add(radio);
        }
        // ERROR_MESSAGE combined with an empty ImageIcon gives a dialog with no visible icon.
        JOptionPane.showMessageDialog(pParentForDialog, paRequirementTypes, "Please select a requirement type",
            JOptionPane.ERROR_MESSAGE, new ImageIcon());
        Requirement result;
        // Maps each label to the internal requirement type string. 'path' has no case of its own
        // and is built by the default branch.
        switch (bgRequirementType.getSelection().getActionCommand()) {
            case "item":
                result = Requirement.buildExplicitRequirement(null, "equipment_item", "");
                break;
            case "race":
                result = Requirement.buildExplicitRequirement(null, "race", "");
                break;
            case "racial family":
                result = Requirement.buildExplicitRequirement(null, "racialFamily", "");
                break;
            case "destination":
                result = Requirement.buildExplicitRequirement(null, "type", "");
                break;
            case "path group":
                result = Requirement.buildExplicitRequirement(null, "pathGroup", "");
                break;
            case "offdestination path":
                result = Requirement.buildExplicitRequirement(null, "off", "");
                break;
            case "custom type":
                result = Requirement.buildExplicitRequirement(null, "trait", "");
                break;
            case "skill":
                // Skill, stat and level requirements start with placeholders: an empty skill with
                // 0, stat ARC with 0, and level 1.
                result = Requirement.buildSkillRequirement(null, "", 0);
                break;
            case "stat":
                result = Requirement.buildStatRequirement(null, PlayerStat.ARC, 0);
                break;
            case "level":
                result = Requirement.buildLevelRequirement(null, 1);
                break;
            case "collection (or)":
                result = Requirement.buildExplicitRequirement(null, "or", "");
                break;
            default:
                result = Requirement.buildExplicitRequirement(null, "path", "");
                break;
        }
        return result;
    }

    private void newStatModifier() {
        // Offers only the stats the option does not modify yet, and a chosen stat starts with a
        // bonus of 1. If every stat is already taken, an error message is shown instead and
        // nothing changes.
        getOption();
        List<PlayerStat> stats = new ArrayList<>();
        Set<PlayerStat> takenStats = option.getModifiedStats();
        for (PlayerStat stat : PlayerStat.values()) {
            if (!takenStats.contains(stat)) {
                stats.add(stat);
            }
        }
        if (!stats.isEmpty()) {
            // Uses at most three columns, and at least one because the list is not empty here; a
            // GridLayout with zero rows needs a positive column count.
            JPanel paChoices = new JPanel(new GridLayout(0, Math.min(stats.size(), 3)));
            boolean first = true;
            ButtonGroup bgTakeTime = new ButtonGroup();
            for (PlayerStat stat : stats) {
                JRadioButton radio = new JRadioButton(PlayerStat.getStatReadable(stat), first);
                radio.setActionCommand(stat.toString());
                first = false;
                paChoices.add(radio);
                bgTakeTime.add(radio);
            }
            JOptionPane.showMessageDialog(this, paChoices, "Please select a stat", JOptionPane.ERROR_MESSAGE, new ImageIcon());
            // The first button is preselected, so a selection always exists, and valueOf turns its
            // action command back into the stat.
            PlayerStat chosen = PlayerStat.valueOf(bgTakeTime.getSelection().getActionCommand());
            option.setStatBonus(chosen, 1);
            updateByOption(false);
        } else {
            JOptionPane.showMessageDialog(this, "All stats are already present.", "Can't add stats", JOptionPane.ERROR_MESSAGE, new ImageIcon());
        }
        this.updateUI();
    }

    private void newConditionalBonus() {
        // A stat can hold several conditional texts, so every stat is offered. The chosen stat
        // gets the placeholder 'Example text' appended to its list.
        getOption();
        JPanel paChoices = new JPanel(new GridLayout(0, 3));
        boolean first = true;
        ButtonGroup bgTakeTime = new ButtonGroup();
        for (PlayerStat stat : PlayerStat.values()) {
            JRadioButton radio = new JRadioButton(PlayerStat.getStatReadable(stat), first);
            radio.setActionCommand(stat.toString());
            first = false;
            paChoices.add(radio);
            bgTakeTime.add(radio);
        }
        JOptionPane.showMessageDialog(this, paChoices, "Please select a stat", JOptionPane.ERROR_MESSAGE, new ImageIcon());
        PlayerStat chosen = PlayerStat.valueOf(bgTakeTime.getSelection().getActionCommand());
        List<String> texts = option.getStatBonusTexts(chosen);
        texts.add("Example text");
        option.setStatBonusTexts(chosen, texts);
        updateByOption(false);
        this.updateUI();
    }

    private void newVariable() {
        // Shows a name field with auto completion, plus buttons for every displayed variable
        // grouped by preset category; clicking a button fills the field with that variable. The
        // entered name is trimmed and lower-cased before the duplicate check, so 'Speed ' and
        // 'speed' count as the same variable.
        getOption();
        String variable = "";
        List<String> variableNames = new ArrayList<String>();
        Map<String, JPanel> proposalPanels = new HashMap<String, JPanel>();
        AutoCompletionField tfVariableName = new AutoCompletionField(variableNames);
        tfVariableName.setMinimumTextSize(0);
        for (VariableInfo variableInfo : Option.DISPLAYED_VARIABLES) {
            variableNames.add(variableInfo.variable);
            JButton bu = SwingToolkit.buildButton(variableInfo.variable, "", e -> {
                tfVariableName.setText(variableInfo.variable);
            });
            String category = variableInfo.getPresetCategory();
            // Variables without a category are grouped under the empty key, which sorts before
            // every other category.
            if (category == null) {
                category = "";
            }
            if (!proposalPanels.containsKey(category)) {
                proposalPanels.put(category, new JPanel(new GridLayout(0, 4)));
            }
            proposalPanels.get(category).add(bu);
        }
        Collections.sort(variableNames);
        JPanel paVariableHost = new JPanel(new BorderLayout());
        paVariableHost.add(tfVariableName, BorderLayout.SOUTH);
        AdditionPanel paProposals = new AdditionPanel(5);
        // Categories appear in sorted order, each headed by its lower-cased name with the first
        // letter capitalised.
        for (String key : proposalPanels.keySet().stream().sorted().toList()) {
            paProposals.append(SwingToolkit.buildLabel(StringToolkit.capitalizeFirst(key.toLowerCase()), null, true));
            paProposals.append(proposalPanels.get(key));
        }
        paVariableHost.add(paProposals, BorderLayout.CENTER);
        // Cancel or closing the dialog leaves variable empty, so nothing is added.
        if (JOptionPane.showConfirmDialog(this, paVariableHost, "New variable", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            variable = tfVariableName.getText().trim();
        }
        if (StringToolkit.hasContent(variable)) {
            variable = variable.trim().toLowerCase();
            if (option.getModifiedVariables().contains(variable)) {
                JOptionPane.showMessageDialog(this, "Variable '" + variable + "' already present.", "Error", JOptionPane.ERROR_MESSAGE);
            } else {
                // An origin variable starts with the first management origin, which needs at least
                // one origin to exist, since get(0) on an empty list throws. Every other variable
                // starts at '1'.
                if (variable.equals("origin")) {
                    option.setVariableBonus(variable, editor.getManagement().getOrigins().get(0));
                } else {
                    option.setVariableBonus(variable, "1");
                }
                updateByOption(false);
            }
        }
        this.updateUI();
    }

    private void newSkill() {
        getOption();
        // Adds an empty skill grant; its skill is chosen later in its editor.
        SkillGrant newSkill = new SkillGrant("");
        List<SkillGrant> skills = option.getGrantedSkills();
        skills.add(newSkill);
        option.setGrantedSkills(skills);
        updateByOption(false);
        this.updateUI();
    }

    private void newFeature() {
        getOption();
        // New features start with placeholder values.
        Feature f = new Feature("general", "this is a feature text");
        List<Feature> features = option.getFeatures();
        features.add(f);
        option.setFeatures(features);
        updateByOption(false);
        this.updateUI();
    }

    private void newPower() {
        getOption();
        // Each new power gets a random ID from StringToolkit and no host, so it joins the first
        // power group.
        Power p = new Power(StringToolkit.generateRandomID());
        List<Power> powers = option.getPowers();
        powers.add(p);
        option.setPowers(powers);
        updateByOption(false);
        this.updateUI();
    }

    private void newMinion() {
        getOption();
        // Each new minion gets a random ID from StringToolkit.
        Minion m = new Minion(StringToolkit.generateRandomID());
        List<Minion> minions = option.getMinions();
        minions.add(m);
        option.setMinions(minions);
        updateByOption(false);
        this.updateUI();
    }

    private void newMinionPower() {
        getOption();
        Power p = new Power(StringToolkit.generateRandomID());
        List<Power> powers = option.getPowers();
        // The non-null host puts this power into the minion power group in updateByOption.
        p.setHost("minion");
        powers.add(p);
        option.setPowers(powers);
        updateByOption(false);
        this.updateUI();
    }

    private void newSlot() {
        getOption();
        // New slot with placeholder values.
        Slot s = new Slot(1, "slot name", new ArrayList<>(), ListToolkit.convertToList(new String[]{"race", "destination",
            "path0"}));
        List<Slot> slots = option.getGrantedSlots();
        slots.add(s);
        option.setGrantedSlots(slots);
        updateByOption(false);
        this.updateUI();
    }

    private void removeRequirement(RequirementEditor pRequirementEditor) {
        // Checks what would remain after removing the requirement with the editor's ID. For an
        // enchantment, the removal is refused unless another requirement still contains an item
        // requirement. For anything else, removing the last attachment needs a yes in a confirm
        // dialog. Example: an enchantment with one item and one level requirement can lose the
        // level requirement but not the item requirement.
        getOption();
        String id = pRequirementEditor.getRequirement().getID();
        List<Requirement> requirements = option.getRequirements();
        boolean hasAttachement = false;
        boolean hasItemAttachement = false;
        Requirement toDelete = null;
        // Matched by ID; if several entries share the ID, the last match is removed, and no match
        // is counted as an attachment.
        for (Requirement r : requirements) {
            if (r.getID().equals(id)) {
                toDelete = r;
            } else {
                if (isItemAttachment(r)) {
                    hasAttachement = true;
                    hasItemAttachement = true;
                } else if (isAttachment(r)) {
                    hasAttachement = true;
                }
            }
        }
        boolean performDeletion = true;
        if (option.getType().equals("enchantment") && !hasItemAttachement) {
            JOptionPane.showMessageDialog(this, "You can't take the last item attachement from an enchantment.", "Removal impossible",
                JOptionPane.ERROR_MESSAGE);
            performDeletion = false;
        } else if (!hasAttachement) {
            performDeletion = JOptionPane.showConfirmDialog(this, "Are you sure that you want to delete the last attachment this has?",
                "Confirm deletion", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
        }
        // toDelete stays null when no requirement carries the ID, and then nothing is removed or
        // redrawn.
        if (performDeletion && toDelete != null) {
            requirements.remove(toDelete);
            option.setRequirements(requirements);
            updateByOption(false);
        }
    }

    /**
     * True for an item requirement, or for an or-collection that contains one at any depth. When
     * no inner entry matches, the 'or' case falls through to return false.
     */
    private boolean isItemAttachment(Requirement r) {
        switch (r.getRequirementType()) {
            case "equipment_item":
                return true;
            case "or":
                for (Requirement inner : r.getRequiredList()) {
                    if (isItemAttachment(inner)) {
                        return true;
                    }
                }
            case "none":
            default:
                return false;
        }
    }

    /**
     * True for requirement types that tie the option to something: race, racial family,
     * destination type, off-path, path, path group, item and level. Skill, stat and custom-type
     * requirements do not count. An or-collection counts if any nested entry does; otherwise its
     * case falls through to false.
     */
    private boolean isAttachment(Requirement r) {
        switch (r.getRequirementType()) {
            case "race":
            case "racialFamily":
            case "type":
            case "off":
            case "path":
            case "pathGroup":
            case "equipment_item":
            case "level":
                return true;
            case "or":
                for (Requirement inner : r.getRequiredList()) {
                    if (isAttachment(inner)) {
                        return true;
                    }
                }
            case "none":
            default:
                return false;
        }
    }

    private void updateRequirement() {
        // Runs when a requirement editor reports a change: the form is captured and redrawn, so
        // every editor shows the new state.
        getOption();
        updateByOption(false);
    }

    private void removeStatModifier(PlayerStatEditor pStatEditor) {
        // Clears the stat by setting its bonus to 0, after the other edits have been captured.
        getOption();
        option.setStatBonus(pStatEditor.getStat(), 0);
        updateByOption(false);
    }

    private void removeConditionalBonus(ConditionalBonusEditor pConditionalEditor) {
        // Removes one stored text equal to the trimmed editor value. fillOption only stores
        // non-empty trimmed texts, so for an editor left empty nothing was stored and the list is
        // written back unchanged.
        getOption();
        List<String> list = option.getStatBonusTexts(pConditionalEditor.getStat());
        String text = pConditionalEditor.getValue();
        if (StringToolkit.hasContent(text)) {
            list.remove(text.trim());
        }
        option.setStatBonusTexts(pConditionalEditor.getStat(), list);
        updateByOption(false);
    }

    private void removeVariable(VariableEditor pVariableEditor) {
        // Sets the variable's value to null after capturing the other edits.
        getOption();
        option.setVariableBonus(pVariableEditor.getName(), null);
        updateByOption(false);
    }

    private void removeSkill(String pSkill) {
        // Keeps every grant whose ID differs, so all grants with that skill ID are removed,
        // duplicates included.
        getOption();
        List<SkillGrant> oldSkills = option.getGrantedSkills();
        List<SkillGrant> newSkills = new ArrayList<>();
        for (SkillGrant skill : oldSkills) {
            if (!skill.getSkillID().equals(pSkill)) {
                newSkills.add(skill);
            }
        }
        option.setGrantedSkills(newSkills);
        updateByOption(false);
    }

    private void removeFeature(int pIndex) {
        // pIndex was captured when the editors were built. getOption rebuilds the list from the
        // cache in the same order, so the index still points at the clicked feature.
        getOption();
        List<Feature> features = option.getFeatures();
        features.remove(pIndex);
        option.setFeatures(features);
        updateByOption(false);
    }

    private void removePower(int pIndex) {
        // Removes by the cache position captured in updateByOption, after getOption has rebuilt
        // the power list in cache order.
        getOption();
        List<Power> powers = option.getPowers();
        powers.remove(pIndex);
        option.setPowers(powers);
        updateByOption(false);
    }

    private void removeMinion(int pIndex) {
        // The index matches the minion cache order, which is the order getOption rebuilds the list
        // in.
        getOption();
        List<Minion> minions = option.getMinions();
        minions.remove(pIndex);
        option.setMinions(minions);
        updateByOption(false);
    }

    private void removeSlot(int pIndex) {
        // The index matches the slot cache order, which is the order getOption rebuilds the list
        // in.
        getOption();
        List<Slot> slots = option.getGrantedSlots();
        slots.remove(pIndex);
        option.setGrantedSlots(slots);
        updateByOption(false);
    }

    private void shoveFeature(int pIndex) {
        // Moves the entry at pIndex up by one, swapping it with its predecessor. For pIndex 2 on
        // A, B, C: two removals at 1 take B, then C, and adding B, then C at 1 gives A, C, B.
        // pIndex must be at least 1; updateByOption ensures this by giving index 0 no move
        // listener.
        getOption();
        List<Feature> features = option.getFeatures();
        Feature upper = features.remove(pIndex - 1);
        Feature lower = features.remove(pIndex - 1);
        features.add(pIndex - 1, upper);
        features.add(pIndex - 1, lower);
        option.setFeatures(features);
        updateByOption(false);
    }

    private void shovePower(int pIndex) {
        // Same swap on the combined power list. The first power of each group has no move
        // listener, so a swap never crosses between the unhosted and the hosted group.
        getOption();
        List<Power> powers = option.getPowers();
        Power upper = powers.remove(pIndex - 1);
        Power lower = powers.remove(pIndex - 1);
        powers.add(pIndex - 1, upper);
        powers.add(pIndex - 1, lower);
        option.setPowers(powers);
        updateByOption(false);
    }

    private void shoveMinion(int pIndex) {
        // Same swap as shoveFeature, applied to the minion list.
        getOption();
        List<Minion> minions = option.getMinions();
        Minion upper = minions.remove(pIndex - 1);
        Minion lower = minions.remove(pIndex - 1);
        minions.add(pIndex - 1, upper);
        minions.add(pIndex - 1, lower);
        option.setMinions(minions);
        updateByOption(false);
    }

    private void shoveSlot(int pIndex) {
        // Same swap as shoveFeature, applied to the slot list.
        getOption();
        List<Slot> slots = option.getGrantedSlots();
        Slot upper = slots.remove(pIndex - 1);
        Slot lower = slots.remove(pIndex - 1);
        slots.add(pIndex - 1, upper);
        slots.add(pIndex - 1, lower);
        option.setGrantedSlots(slots);
        updateByOption(false);
    }

    // ========
    // OUTPUT

    public Option getOption() {
        // Rebuilds option from the form and returns it: a new instance of the matching class with
        // the same ID, holding only the keys the old option marks persistent. fillOption then
        // fills it from the fields and editors, and Option.convert is applied. Type 'none' sets
        // option to null, after which every later call returns null at once. Every handler calls
        // this first, so edits typed into the editors are kept before the body is redrawn.
        if (option == null) {
            return null;
        }
        Option oldOption = option;
        switch (option.getType()) {
            case "none":
                option = null;
                return null;
            case "race":
                option = new Race(oldOption.getID());
                break;
            case "destination":
                option = new Destination(oldOption.getID());
                break;
            case "path":
                option = new Path(oldOption.getID());
                break;
            case "skill":
                option = new Skill(oldOption.getID());
                break;
            case "pathSegment":
                option = new PathSegment(oldOption.getID());
                break;
            default:
                // Any type without its own class becomes a CustomOption that carries the type
                // string.
                option = new CustomOption(option.getType(), oldOption.getID());
                break;
        }
        // Content that is not persistent is not copied; fillOption supplies it from the fields and
        // editor caches, so a value held by neither is lost here.
        for (String oldKey : oldOption.getKeys()) {
            if (oldOption.isKeyPersistent(oldKey)) {
                option.put(oldKey, oldOption.get(oldKey));
            }
        }
        fillOption(option);
        option = Option.convert(option);
        return option;
    }

    private void markChange() {
        // Reports the option's ID to the owning editor as edited.
        editor.addEditInfo(option.getID());
    }

    public void fillOption(Option pOption) {
        // Writes the form's state into pOption. Lists are read from pOption and the editor values
        // are appended to them, so any entries pOption already holds stay in front. getOption
        // passes a fresh option that holds only persistent keys.
        pOption.setName(tfName.getText().trim());

        List<String> hiddenPowerNames = new ArrayList<>();
        // Example: 'Fireball; ;Blink ' gives Fireball and Blink; empty pieces are dropped.
        for (String hiddenName : tfHiddenPowerNames.getText().split(";")) {
            hiddenName = hiddenName.trim();
            if (!hiddenName.isEmpty()) {
                hiddenPowerNames.add(hiddenName);
            }
        }
        pOption.setHiddenPowerNames(hiddenPowerNames);

        // Branches on the type string. A Skill takes the else branch only when its type is
        // 'skill', and the caches skipped there are null for skills.
        if (!pOption.getType().equals("skill")) {
            // Checkbox and spinner values are written into every CustomOption, even for types
            // whose widgets were not shown.
            if (pOption instanceof CustomOption) {
                ((CustomOption) pOption).setElite(cbElite.isSelected());
                ((CustomOption) pOption).setUsesOtherPath(cbHybrid.isSelected());
                ((CustomOption) pOption).setMultiplePick(cbMultipick.isSelected());
                ((CustomOption) pOption).setRequiredSoulstones((int) spSoulstones.getValue());
                ((CustomOption) pOption).setEnchantDC((int) spEnchantDC.getValue());
            }
            for (PlayerStatEditor editor : playerStatCache) {
                pOption.setStatBonus(editor.getStat(), editor.getValue());
            }
            for (ConditionalBonusEditor editor : conditionalCache) {
                PlayerStat stat = editor.getStat();
                String text = editor.getValue();
                // Blank texts are skipped, which is how an emptied conditional bonus disappears.
                if (StringToolkit.hasContent(text)) {
                    List<String> texts = pOption.getStatBonusTexts(stat);
                    texts.add(text.trim());
                    pOption.setStatBonusTexts(stat, texts);
                }
            }
            for (VariableEditor editor : variableCache) {
                pOption.setVariableBonus(editor.getName(), editor.getText());
            }
            List<SkillGrant> skills = pOption.getGrantedSkills();
            for (SkillGrantEditor editor : skillCache) {
                SkillGrant granted = editor.getSkill();
                // Grant editors that return null add nothing.
                if (granted != null) {
                    skills.add(granted);
                }
            }
            pOption.setGrantedSkills(skills);
            List<Feature> features = pOption.getFeatures();
            for (FeatureEditor editor : featureCache) {
                features.add(editor.getFeature());
            }
            pOption.setFeatures(features);
            List<Power> powers = pOption.getPowers();
            for (PowerEditor editor : powerCache) {
                powers.add(editor.getPower());
            }
            pOption.setPowers(powers);
            List<Minion> minions = pOption.getMinions();
            for (MinionEditor editor : minionCache) {
                minions.add(editor.getMinion());
            }
            pOption.setMinions(minions);
            List<Slot> slots = pOption.getGrantedSlots();
            for (SlotEditor editor : slotCache) {
                slots.add(editor.getSlot());
            }
            pOption.setGrantedSlots(slots);
            List<Requirement> requirements = pOption.getRequirements();
            for (RequirementEditor editor : requirementCache) {
                requirements.add(editor.getRequirement());
            }
            pOption.setRequirements(requirements);

            if (pOption instanceof PathSegment) {
                PathSegment segment = (PathSegment) pOption;
                // 'unavailable' is not numeric and is stored as level 0; '3' is stored as 3.
                for (int i = 0; i < availabilitySpinners.size(); i++) {
                    String selected = StringToolkit.toString(availabilitySpinners.get(i).getValue());
                    int level;
                    if (StringToolkit.isLong(selected)) {
                        level = Integer.parseInt(selected);
                    } else {
                        level = 0;
                    }
                    segment.setAvailabilityLevel(i, level);
                }
            }
        } else {
            Skill skillOption = (Skill) pOption;
            skillOption.setGroup(StringToolkit.formatWord(tfSkillGroup.getText().trim()));
            skillOption.setDescription(taSkillDescription.getText().trim());
            // The combo box was filled in the constructor, and filling an empty model selects its
            // first item, so a selected item exists.
            skillOption.setMainAdvantage(cbSkillAdvantage.getSelectedItem().toString());
        }
    }
}
