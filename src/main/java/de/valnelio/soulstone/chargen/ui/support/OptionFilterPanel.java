/*
 * Builds a Swing panel that loads every option document from the storage, hides options that are
 * alpha or that require an alpha or missing path, and lets the user narrow the rest by type and
 * two text filters before showing the chosen one in an OptionDisplay. The constructor fills two
 * sorted sets, one of options and one of type names. It then wires a type combo box and two text
 * fields to a FilteredComboBox, whose predicates call isOptionOfType and containsOptionText. The
 * filter is re-applied when the type changes or a text field loses focus, and picking an entry
 * passes it on to the display panel.
 */
package de.valnelio.soulstone.chargen.ui.support;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.swing.FilteredComboBox;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.soulstone.chargen.data.Feature;
import de.valnelio.soulstone.chargen.data.ItemSlot;
import de.valnelio.soulstone.chargen.data.PlayerStat;
import de.valnelio.soulstone.chargen.data.Power;
import de.valnelio.soulstone.chargen.data.Requirement;
import de.valnelio.soulstone.chargen.data.Slot;
import de.valnelio.soulstone.chargen.data.options.DefiningOption;
import de.valnelio.soulstone.chargen.data.options.Destination;
import de.valnelio.soulstone.chargen.data.options.Item;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.data.options.Path;
import de.valnelio.soulstone.chargen.data.options.Race;
import de.valnelio.soulstone.chargen.data.options.Skill;
import de.valnelio.soulstone.chargen.data.options.SkillGrant;
import de.valnelio.soulstone.chargen.management.CharacterManagement;
import de.valnelio.soulstone.chargen.support.ColorDB;
import de.valnelio.soulstone.chargen.ui.OptionDisplay;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;
import java.util.Optional;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

/**
 * Useful UI element to select an Option within the ruleset by various criteria.
 * 
 */
public class OptionFilterPanel extends JPanel {

    private static final long serialVersionUID = -4352176256967731863L;

    /**
     * Queried once in the constructor for all options, and again during filtering to look up path
     * and skill documents by id.
     */
    private Storage database;
    /**
     * Handed on to the OptionDisplay and used while filtering to turn requirements into readable
     * text.
     */
    private CharacterManagement characterManagement;

    /**
     * Type names gathered from the loaded options in natural string order; they fill the type
     * combo box.
     */
    private SortedSet<String> types;
    /**
     * Every selectable option in compareOptions order, including one null element that sorts first
     * and serves as the empty choice.
     */
    private SortedSet<Option> options;

    private JPanel paTop;
    private JLabel laType;
    private JComboBox<String> cbType;
    private JLabel laFilter1;
    private JTextField tfFilter1;
    private JLabel laFilter2;
    private JTextField tfFilter2;
    private JLabel laSelection;
    private FilteredComboBox<Option> cbSelection;

    private JPanel paMain;
    private OptionDisplay paOption;

    /**
     * Generate new panel.
     * 
     * @param database
     *            The Data source to get all Options from.
     * @param characterManagement
     *            {@link CharacterManagement} used to resolve requirement texts and passed on to the option display.
     */
    public OptionFilterPanel(final Storage database, final CharacterManagement characterManagement) {
        super(new BorderLayout());

        this.database = database;
        this.characterManagement = characterManagement;

        // Ordering is by name only, so two options with equal names compare as equal and the set
        // keeps just the first one added.
        options = new TreeSet<>((Option e1, Option e2) -> this.compareOptions(e1, e2));
        types = new TreeSet<>((String s1, String s2) -> s1.compareTo(s2));

        // The null entry is allowed because compareOptions handles null; a comparator that
        // dereferenced its arguments would throw here.
        options.add(null);
        for (String container : this.database.silentGetContainers()) {
            // The "rules" container is skipped, so none of its documents become options.
            if (container.equals("rules")) {
                continue;
            }

            // Each container is read in full (offset 0, up to Integer.MAX_VALUE documents) and
            // passed through the alpha and path filter before conversion.
            List<Document> optionDocuments = this.database.silentGetDocuments(container, 0, Integer.MAX_VALUE).stream()
                    .filter(this::filterActiveOptions).collect(Collectors.toList());

            optionDocuments.forEach(d -> {
                Option o = Option.convert(d);
                // A document that the filter let through because it could not be converted is
                // dropped here.
                if (o == null) {
                    return;
                }
                types.add(o.getType());
                options.add(o);
            });
        }

        this.setBackground(ColorDB.BACKGROUND_DEACTIVATED);
        this.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        // Four rows of label and control pairs: type, first filter, second filter and option.
        paTop = new JPanel(new GridLayout(4, 2));
        paTop.setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));
        laType = new JLabel("Type");
        paTop.add(laType);
        cbType = new JComboBox<>();
        // A null type means "any type", because isOptionOfType accepts every option when the type
        // is null.
        cbType.addItem(null);
        // Choosing a type re-filters the option list at once.
        cbType.addActionListener(e -> this.cbSelection.updateDisplayedItems());
        types.forEach(s -> this.cbType.addItem(s));
        paTop.add(cbType);
        laFilter1 = new JLabel("Filter");
        paTop.add(laFilter1);
        tfFilter1 = new JTextField();
        // The text filters take effect only when the field loses focus, not on each keystroke.
        tfFilter1.addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) {
                // NO ACTION
            }

            @Override
            public void focusLost(FocusEvent e) {
                cbSelection.updateDisplayedItems();
            }
        });
        paTop.add(tfFilter1);
        laFilter2 = new JLabel("Filter");
        paTop.add(laFilter2);
        tfFilter2 = new JTextField();
        // The second field behaves like the first; both texts must match, so two words can be
        // combined, e.g. "fire" and "ranged".
        tfFilter2.addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) {
                // NO ACTION
            }

            @Override
            public void focusLost(FocusEvent e) {
                cbSelection.updateDisplayedItems();
            }
        });
        paTop.add(tfFilter2);
        laSelection = new JLabel("Option");
        paTop.add(laSelection);
        // The predicates read the current combo and field values each time they are evaluated, so
        // updateDisplayedItems always uses the latest input; an empty filter text matches every
        // option.
        cbSelection = new FilteredComboBox<>(options,
                ListToolkit.convertToSet(o -> isOptionOfType(o, (String) cbType.getSelectedItem()),
                        o -> this.containsOptionText(o, tfFilter1.getText())
                                && this.containsOptionText(o, tfFilter2.getText())));
        // Options are listed by name instead of by their toString text.
        cbSelection.setRenderer(this::onSelectableOptionRendered);
        // Every change of selection is pushed straight to the display panel.
        cbSelection.addActionListener(this::onSelectedOptionChanged);
        paTop.add(cbSelection);

        this.add(paTop, BorderLayout.NORTH);

        paMain = new JPanel(new BorderLayout());
        paMain.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));

        paOption = new OptionDisplay(true, database, characterManagement);
        paMain.add(paOption, BorderLayout.CENTER);

        this.add(paMain, BorderLayout.CENTER);
    }

    /**
     * One shared default renderer builds each cell label, and onSelectableOptionRendered only
     * replaces its text.
     */
    private static final ListCellRenderer<Object> DEFAULT_LIST_CELL_RENDERER = new DefaultListCellRenderer();

    /**
     * Null sorts before any option; otherwise the order is case-sensitive String.compareTo on
     * names, so "Zeal" comes before "axe".
     */
    private int compareOptions(Option o1, Option o2) {
        if (o1 == null && o2 == null) {
            return 0;
        } else if (o1 == null) {
            return -1;
        } else if (o2 == null) {
            return 1;
        }
        return o1.getName().compareTo(o2.getName());
    }

    private boolean isOptionOfType(Option o, String type) {
        // A null option or a null type counts as a match, so the empty entry always remains and
        // the empty type shows everything.
        if (o == null || type == null) {
            return true;
        }

        return o.getType().equals(type);
    }

    /**
     * This filter removes all Options from the document set that shouldn't be shown in the UI. Specifically these are
     * Alpha versions of Paths or Defining Stats.
     */
    private boolean filterActiveOptions(Document document) {
        // Documents that cannot be converted pass this filter and are dropped later in the
        // constructor.
        Option o = Option.convert(document);
        if (o != null) {
            return filterActiveOptions(o);
        } else {
            return true;
        }
    }

    /**
     * This filter removes all Options from the document set that shouldn't be shown in the UI. Specifically these are
     * Alpha versions of Paths or Defining Stats.
     */
    private boolean filterActiveOptions(Option o) {
        // Filter Defining Stats
        if (o instanceof DefiningOption) {
            // Defining options are decided only by their alpha flag; their requirements are not
            // checked.
            DefiningOption dx = (DefiningOption) o;
            return !dx.isAlpha();
        }

        // Filter Paths
        Optional<Requirement> pathRequirement = o.getRequirements().stream()
                .filter(r -> "path".equals(r.getRequirementType())).findFirst();

        // Only the first requirement of type "path" is consulted.
        if (pathRequirement.isPresent()) {
            Requirement rx = pathRequirement.get();
            String pathId = rx.getRequired();
            // The required id is looked up in the "path" container and loaded as a Path to read
            // its alpha flag.
            Document pathDocument = database.silentGet("path", pathId);
            if (pathDocument != null) {
                Path path = new Path(pathDocument);
                return !path.isAlpha();
            } else {
                // An option that requires a path that is not in storage is hidden as well.
                return false;
            }
        }

        // Options without any path requirement are always shown.
        return true;
    }

    /**
     * Case-insensitive substring search over nearly every text an option carries: name,
     * requirements, type, stats, variables, features, powers, slots, granted skills, hidden powers
     * and category, then fields specific to the type and to defining options. It returns true at
     * the first hit. A null option or a null or empty text matches.
     */
    private boolean containsOptionText(Option o, String text) {
        if (o == null || text == null || text.length() == 0) {
            return true;
        }
        // The search text is lowercased once; each candidate is lowercased inside contains, and a
        // null candidate never matches.
        String lowerCaseText = text.toLowerCase();
        Expression<String, String> contains = (s1, s2) -> {
            return s1 != null && s1.toLowerCase().contains(s2);
        };
        if (o.hasName() && contains.evaluate(o.getName(), lowerCaseText)) {
            return true;
        }
        for (Requirement r : o.getRequirements()) {
            // Requirements are compared by their readable text as resolved through
            // characterManagement, not by raw ids.
            if (contains.evaluate(r.getRequiredClearText(characterManagement), lowerCaseText)) {
                return true;
            }
        }
        if (contains.evaluate(o.getType(), lowerCaseText)) {
            return true;
        }
        for (PlayerStat s : o.getModifiedStats()) {
            if (contains.evaluate(s.toString(), lowerCaseText)) {
                return true;
            }
        }
        // Bonus texts are checked for every PlayerStat value, not only for the stats the option
        // modifies.
        for (PlayerStat s : PlayerStat.values()) {
            for (String b : o.getStatBonusTexts(s)) {
                if (contains.evaluate(b, lowerCaseText)) {
                    return true;
                }
            }
        }
        for (String variable : o.getModifiedVariables()) {
            if (contains.evaluate(variable, lowerCaseText)) {
                return true;
            }
            if (contains.evaluate(o.getVariableBonus(variable), lowerCaseText)) {
                return true;
            }
        }
        for (Feature f : o.getFeatures()) {
            if (contains.evaluate(f.getText(), lowerCaseText)) {
                return true;
            }
            if (contains.evaluate(f.getCategory(), lowerCaseText)) {
                return true;
            }
        }
        // Each power is searched field by field, including the targets and texts of hit, critical
        // hit and miss results.
        for (Power p : o.getPowers()) {
            if (contains.evaluate(p.getName(), lowerCaseText)) {
                return true;
            }
            if (contains.evaluate(p.getDefenses(), lowerCaseText)) {
                return true;
            }
            if (contains.evaluate(p.getTarget(), lowerCaseText)) {
                return true;
            }
            for (String k : p.getKeywords(true)) {
                if (contains.evaluate(k, lowerCaseText)) {
                    return true;
                }
            }
            if (contains.evaluate(p.getEffect(), lowerCaseText)) {
                return true;
            }
            for (String hitTarget : p.getHitTargets()) {
                if (contains.evaluate(hitTarget, lowerCaseText)) {
                    return true;
                }
                if (contains.evaluate(p.getHit(hitTarget), lowerCaseText)) {
                    return true;
                }
            }
            if (contains.evaluate(p.getHit(), lowerCaseText)) {
                return true;
            }
            for (String criticalHitTarget : p.getCriticalHitTargets()) {
                if (contains.evaluate(criticalHitTarget, lowerCaseText)) {
                    return true;
                }
                if (contains.evaluate(p.getCriticalHit(criticalHitTarget), lowerCaseText)) {
                    return true;
                }
            }
            for (String missTarget : p.getMissTargets()) {
                if (contains.evaluate(missTarget, lowerCaseText)) {
                    return true;
                }
                if (contains.evaluate(p.getMiss(missTarget), lowerCaseText)) {
                    return true;
                }
            }
            if (contains.evaluate(p.getConsequence(), lowerCaseText)) {
                return true;
            }
            if (contains.evaluate(p.getTrigger(), lowerCaseText)) {
                return true;
            }
            if (contains.evaluate(p.getRequirement(), lowerCaseText)) {
                return true;
            }
            if (contains.evaluate(p.getSpecial(), lowerCaseText)) {
                return true;
            }
            if (contains.evaluate(p.getWeaponType(), lowerCaseText)) {
                return true;
            }
            if (contains.evaluate(p.getRange(), lowerCaseText)) {
                return true;
            }
            if (contains.evaluate(p.getActionText(), lowerCaseText)) {
                return true;
            }
            if (contains.evaluate(p.getHost(), lowerCaseText)) {
                return true;
            }
            if (contains.evaluate(p.getCategory(), lowerCaseText)) {
                return true;
            }
        }
        for (Slot s : o.getGrantedSlots()) {
            if (contains.evaluate(s.getSlotName(), lowerCaseText)) {
                return true;
            }
            for (String t : s.getLegalTypes()) {
                if (contains.evaluate(t, lowerCaseText)) {
                    return true;
                }
            }
            for (String s2 : s.getSources()) {
                if (contains.evaluate(s2, lowerCaseText)) {
                    return true;
                }
            }
        }
        for (SkillGrant sg : o.getGrantedSkills()) {
            // Granted skills match on the name of the skill document; a skill id with no document
            // is skipped.
            Document skill = database.silentGet("skill", sg.getSkillID());
            if (skill != null && contains.evaluate(Option.getName(skill), lowerCaseText)) {
                return true;
            }
        }
        for (String n : o.getHiddenPowerNames()) {
            if (contains.evaluate(n, lowerCaseText)) {
                return true;
            }
        }

        if (contains.evaluate(o.getDominantCategory(), lowerCaseText)) {
            return true;
        }
        // The casts below rely on each type string belonging to the matching option subclass.
        switch (o.getType()) {
        case "destination":
            Destination dx = (Destination) o;
            for (String dt : dx.getDestinationTypes()) {
                if (contains.evaluate(dt, lowerCaseText)) {
                    return true;
                }
            }
            break;
        case "item":
            Item ix = (Item) o;
            if (contains.evaluate(ix.getDescription(), lowerCaseText)) {
                return true;
            }
            for (ItemSlot is : ix.getLegalSlots()) {
                if (contains.evaluate(is.toString(), lowerCaseText)) {
                    return true;
                }
                // Each legal slot is matched both by its own text and by the proficiency required
                // for that slot.
                if (contains.evaluate(ix.getRequiredProficiency(is).toString(), lowerCaseText)) {
                    return true;
                }
            }
            for (String iii : ix.getRules()) {
                if (contains.evaluate(iii, lowerCaseText)) {
                    return true;
                }
            }
            // The item's skill id is resolved to a skill document and matched by its name, as for
            // granted skills.
            Document skiii = database.silentGet("skill", ix.getSkill());
            if (skiii != null && contains.evaluate(Option.getName(skiii), lowerCaseText)) {
                return true;
            }
            break;
        case "path":
            Path px = (Path) o;
            if (contains.evaluate(px.getPlayDifficulty(), lowerCaseText)) {
                return true;
            }
            if (contains.evaluate(px.getCoreMechanic(), lowerCaseText)) {
                return true;
            }
            if (contains.evaluate(px.getPathGroup(), lowerCaseText)) {
                return true;
            }
            break;
        case "race":
            Race rx = (Race) o;
            // Racial parts are options themselves and are searched recursively with the already
            // lowercased text.
            if (this.containsOptionText(rx.getRacialPart(-1), lowerCaseText)) {
                return true;
            }
            if (this.containsOptionText(rx.getRacialPart(1), lowerCaseText)) {
                return true;
            }
            if (this.containsOptionText(rx.getRacialPart(2), lowerCaseText)) {
                return true;
            }
            if (this.containsOptionText(rx.getRacialPart(0), lowerCaseText)) {
                return true;
            }
            if (contains.evaluate(rx.getRacialFamily(), lowerCaseText)) {
                return true;
            }
            break;
        case "skill":
            Skill ski = (Skill) o;
            if (contains.evaluate(ski.getDescription(), lowerCaseText)) {
                return true;
            }
            if (contains.evaluate(ski.getGroup(), lowerCaseText)) {
                return true;
            }
            if (contains.evaluate(ski.getMainAdvantage(), lowerCaseText)) {
                return true;
            }
            break;
        case "enchantment":
        case "subDocument":
        case "pathSegment":
        default:
            // NO ACTION
        }

        // Defining options are searched once more for their description and their preferred
        // defenses.
        if (o instanceof DefiningOption) {
            DefiningOption definingOption = (DefiningOption) o;
            if (contains.evaluate(definingOption.getDescription(), lowerCaseText)) {
                return true;
            }
            // Preferred defenses are read for indexes 0, 1 and 2.
            for (int d = 0; d < 3; d++) {
                if (contains.evaluate(definingOption.getPreferredDefense(d).toString(), lowerCaseText)) {
                    return true;
                }
            }
        }

        // No searched field contained the text.
        return false;
    }

    private Component onSelectableOptionRendered(final JList<? extends Option> list, final Option value, final int index,
            final boolean isSelected, final boolean cellHasFocus) {
        // The default renderer supplies the label with its selection colors and focus look; only
        // its text is changed afterwards.
        JLabel label = (JLabel) DEFAULT_LIST_CELL_RENDERER.getListCellRendererComponent(list, value, index, isSelected,
                cellHasFocus);

        // The null entry keeps the default renderer's text for a null value.
        if (value != null) {
            label.setText(value.getName());
        }

        return label;
    }

    private void onSelectedOptionChanged(ActionEvent event) {
        // The selection can be the null entry, and it is passed to the display as it is.
        Option selection = (Option) cbSelection.getSelectedItem();
        displayOption(selection);
    }

    private void displayOption(final Option selectedOption) {
        paOption.show(selectedOption);
    }

}
