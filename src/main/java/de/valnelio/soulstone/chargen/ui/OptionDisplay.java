/*
 * Renders a white, vertically stacked Swing view of a character-generation option (race,
 * destination, path or any other option), a single power, a feature or a minion, substituting a
 * player character's values into texts when one is given. The public show overloads clear the
 * panel and rebuild it. Options are dispatched through buildContentPanel to displayRace,
 * displayDestination, displayPath or displayOption, which share appendText, appendRequirements,
 * appendPower and appendMinion for layout and pass texts through refactorText. The option view
 * remembers the shown option id and character id, so a repeated call with the same pair skips
 * rebuilding; the power, feature and minion views reset that memory. When a RuleListener is given,
 * rule triggers loaded at construction are matched against the option's texts to put a rule button
 * above the content.
 */
package de.valnelio.soulstone.chargen.ui;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.swing.AdditionPanel;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.ObjectToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.azatothbasic.tools.Pair;
import de.valnelio.soulstone.chargen.data.ExportableMinion;
import de.valnelio.soulstone.chargen.data.Feature;
import de.valnelio.soulstone.chargen.data.Minion;
import de.valnelio.soulstone.chargen.data.PlayerCharacter;
import de.valnelio.soulstone.chargen.data.PlayerStat;
import de.valnelio.soulstone.chargen.data.Power;
import de.valnelio.soulstone.chargen.data.Requirement;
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
import de.valnelio.soulstone.chargen.data.options.SkillGrant;
import de.valnelio.soulstone.chargen.data.support.VariableInfo;
import de.valnelio.soulstone.chargen.management.CharacterManagement;
import de.valnelio.soulstone.chargen.support.ParseInfo;
import de.valnelio.soulstone.chargen.support.StringComposer;
import de.valnelio.soulstone.chargen.ui.support.FixWidthTextPanel;
import de.valnelio.soulstone.options.ui.support.DatabaseAccessor;
import de.valnelio.soulstone.rules.data.Rule;
import de.valnelio.soulstone.rules.ui.support.RuleListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

public class OptionDisplay extends JPanel {

  private static final long serialVersionUID = -3597622843830554896L;

  /**
   * Pixel width that power rows, the minion defense row and wrapped text blocks are laid out
   * against. getTextBlock starts a new line when adding a word would push the line past this
   * width.
   */
  private static final int POWER_WIDTH = 246;

  /**
   * Option types for which displayOption leaves out the "Option type:" line under the header of a
   * CustomOption.
   */
  private static final List<String> NON_EXPLAINED_TYPES = ListToolkit
      .convertToList(new String[] {"pathSegment", "subDocument"});

  /**
   * When true, show(Option, ...) wraps the content in a vertical scroll pane with a thin custom
   * scrollbar; otherwise the content is added directly to this panel.
   */
  private boolean includeScrollbar;

  /**
   * Every font is built in the constructor from the default JLabel font family: 18 for headers, 16
   * for sub-headers, 13 for mini headers and 11 for body, bold and italic extra info.
   */
  private Font fontNormal;
  private Font fontBold;
  private Font fontHeader;
  private Font fontSubHeader;
  private Font fontMiniHeader;
  private Font fontAdditionalInfo;

  private Storage database;
  private CharacterManagement management;

  /**
   * Optional; when it is null, no rules are loaded and no rule button is ever added.
   */
  private RuleListener ruleListener;
  /**
   * Maps each rule trigger string to its rule. If two rules share a trigger, the rule read later
   * replaces the earlier one, because put overwrites.
   */
  private Map<String, Rule> ruleMap;
  /**
   * Key prefixes whose power entries are never shown as labelled text blocks; isValidKey checks
   * keys against them.
   */
  private List<String> forbiddenPrefixes;

  /**
   * Skills by id, filled once from management at construction and used to name an item's crafting
   * skill.
   */
  private Map<String, Skill> skillMap;

  /**
   * Option and character id last shown by show(Option, ...), compared by isNewData to skip
   * rebuilds. Both are set to null after a power, feature or minion is shown, so the next option
   * show always rebuilds.
   */
  private Option current;
  private String currentCharacterID;

  /**
   * Variant without rule support: the listener is null, so no rule button appears.
   */
  public OptionDisplay(boolean includeScrollbar, Storage database, CharacterManagement management) {
    this(includeScrollbar, database, management, null);
  }

  public OptionDisplay(boolean includeScrollbar, Storage database, CharacterManagement management,
      RuleListener ruleListener) {
    super(new BorderLayout());
    this.includeScrollbar = includeScrollbar;
    this.database = database;
    this.management = management;
    this.ruleListener = ruleListener;

    // A throwaway label supplies the platform's default font family for all fonts below.
    JLabel la = new JLabel();
    Font font = la.getFont();
    this.fontHeader = new Font(font.getFamily(), Font.BOLD, 18);
    this.fontSubHeader = new Font(font.getFamily(), Font.BOLD, 16);
    this.fontMiniHeader = new Font(font.getFamily(), Font.BOLD, 13);
    this.fontBold = new Font(font.getFamily(), Font.BOLD, 11);
    this.fontNormal = new Font(font.getFamily(), Font.PLAIN, 11);
    this.fontAdditionalInfo = new Font(font.getFamily(), Font.ITALIC, 11);

    // The reserved power keys are copied into a list so the "_" and "metadata_" prefixes can be
    // added to them.
    this.forbiddenPrefixes = ListToolkit.convertToList(Power.RESERVED_KEY_LIST);
    this.forbiddenPrefixes.add("_");
    this.forbiddenPrefixes.add("metadata_");

    skillMap = new HashMap<>();
    for (Skill s : management.getSkills()) {
      this.skillMap.put(s.getID(), s);
    }

    ruleMap = new HashMap<>();
    // Rules are read only when a listener exists, because the trigger map only feeds the rule
    // button.
    if (this.ruleListener != null) {
      List<Rule> rules = database.silentGetDocuments("rules", 0, Integer.MAX_VALUE).stream()
          .map(d -> new Rule(d)).toList();
      for (Rule r : rules) {
        for (String s : r.getTriggers()) {
          this.ruleMap.put(s, r);
        }
      }
    }

    // show(null) returns at once, so a new display starts empty.
    show(null);
  }

  /**
   * Shows the option without character values or parse info, with auto options.
   */
  public void show(Option option) {
    show(option, null, null);
  }

  /**
   * Auto options are included by default.
   */
  public void show(Option option, PlayerCharacter valueSource, ParseInfo parseInfo) {
    show(option, valueSource, parseInfo, true);
  }

  /**
   * Wraps the option's view in a one-cell white panel and picks the renderer by runtime type,
   * checking Race, Destination and Path before falling back to displayOption with the name shown.
   * shortVersion only reaches that fallback, so the special types always render in full. A null
   * option yields an empty white panel without a border.
   */
  private JPanel buildContentPanel(Option option, PlayerCharacter valueSource, ParseInfo parseInfo,
      boolean shortVersion) {
    JPanel paContent = new JPanel(new GridLayout(1, 1));
    paContent.setBackground(Color.WHITE);
    if (option != null) {
      if (option instanceof Race) {
        paContent.add(displayRace((Race) option, valueSource));
      } else if (option instanceof Destination) {
        paContent.add(displayDestination((Destination) option, valueSource, parseInfo));
      } else if (option instanceof Path) {
        paContent.add(displayPath((Path) option, valueSource, parseInfo));
      } else {
        paContent.add(displayOption(option, true, valueSource, parseInfo, shortVersion));
      }
      paContent.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
    }
    return paContent;
  }

  public void show(Option option, PlayerCharacter valueSource, ParseInfo parseInfo,
      boolean showAutoOptions) {
    // A null option keeps the current content and remembered state unchanged.
    if (option == null) {
      return;
    }

    // The null check must come first because isNewData reads current's id. With the same option
    // and character id nothing is rebuilt, even if parseInfo or showAutoOptions differ from the
    // last call.
    if (this.current == null || isNewData(option, valueSource)) {
      removeAll();

      JPanel paContent = buildContentPanel(option, valueSource, parseInfo, false);

      // Main content comes first; auto options follow under their own header.
      AdditionPanel paContentFull = new AdditionPanel(2);
      paContentFull.append(paContent);

      // handle auto options
      if (showAutoOptions) {
        // Auto options are auto documents whose requirements name this option. Each is rendered in
        // short form, and the header is written only when at least one matches.
        List<JComponent> autoOptions = getAutoOptions(option, valueSource, parseInfo);
        if (!autoOptions.isEmpty()) {
          appendText(paContentFull, this.fontHeader, "Automatically granted");

          for (JComponent c : autoOptions) {
            paContentFull.append(c);
          }
        }
      }

      JPanel paBackground = new JPanel(new GridLayout(1, 1));
      paBackground.setBackground(Color.WHITE);
      paBackground.add(paContentFull);

      if (this.includeScrollbar) {
        final JScrollPane jsp = new JScrollPane(paBackground, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jsp.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        jsp.setOpaque(false);
        // The replacement scrollbar has a preferred width of 1 pixel and a 16-pixel unit
        // increment, so it barely shows but still scrolls smoothly with the wheel.
        final JScrollBar verticalScrollBar = new JScrollBar(JScrollBar.VERTICAL, 0, 10, 0, 100);
        verticalScrollBar.setPreferredSize(new Dimension(1, 0));
        verticalScrollBar.setUnitIncrement(16);
        jsp.setVerticalScrollBar(verticalScrollBar);
        add(jsp);

        // The reset runs later on the event queue, after layout, so a newly shown option opens at
        // the top instead of keeping the scroll position of the earlier one.
        SwingUtilities.invokeLater(new Runnable() {

          public void run() {
            jsp.getVerticalScrollBar().setValue(0);
          }

        });
      } else {
        add(paBackground);
      }

      // The rule button goes into the NORTH slot of the BorderLayout, above the content;
      // buildRuleMenu returns null when no trigger matches.
      if (this.ruleListener != null && option != null) {
        JButton buRules = buildRuleMenu(option);
        if (buRules != null) {
          add(buRules, BorderLayout.NORTH);
        }
      }

      // updateUI makes the new children appear; the remembered option and character id are set
      // only after the view has been built.
      updateUI();
      this.current = option;
      this.currentCharacterID = (valueSource == null ? null : valueSource.getID());
    }
  }

  /**
   * Returns null when no rule trigger appears in the option's texts. Rules are sorted by name.
   * With one rule the button shows its name and opens it directly; with three, for example, it
   * reads "Rules (3)" and opens a picker. The tooltip lists every rule's name, category and text
   * as HTML, with newlines turned into line breaks and a blank line between rules.
   */
  private JButton buildRuleMenu(Option o) {
    Set<Rule> triggeredRules = getTriggeredRules(o);
    if (triggeredRules.isEmpty()) {
      return null;
    }
    List<Rule> rules = triggeredRules.stream()
        .sorted((a, b) -> StringToolkit.compare(a.getName(), b.getName())).toList();
    boolean singleRule = rules.size() == 1;
    String text = singleRule ? rules.get(0).getName() : "Rules (" + rules.size() + ")";
    JButton buMenu = new JButton(text);
    if (singleRule) {
      buMenu.addActionListener(ae -> this.ruleListener.showRule(rules.get(0)));
    } else {
      buMenu.addActionListener(ae -> showRuleDialog(rules));
    }
    StringBuilder tooltip = new StringBuilder("<html>");
    boolean first = true;
    for (Rule rule : rules) {
      if (first) {
        first = false;
      } else {
        tooltip.append("<br><br>");
      }
      tooltip.append("<b>");
      tooltip.append(rule.getName());
      tooltip.append("</b> (");
      tooltip.append(rule.getCategory());
      tooltip.append(")<br>");
      tooltip.append(rule.getText().trim().replace("\n", "<br>"));
    }
    tooltip.append("</html>");
    buMenu.setToolTipText(tooltip.toString());
    return buMenu;
  }

  /**
   * Modal OK/Cancel dialog with the first rule preselected; the listener is called only on OK with
   * a selection.
   */
  private void showRuleDialog(List<Rule> rules) {
    JList<Rule> list = new JList<Rule>(new Vector<Rule>(rules));
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Each rule is drawn as its name with a leading space, on light gray when selected and white
    // otherwise.
    list.setCellRenderer((theList, value, index, isSelected, cellHasFocus) -> {
      JLabel la = new JLabel(" " + value.getName());
      la.setOpaque(true);
      la.setBackground(isSelected ? Color.LIGHT_GRAY : Color.WHITE);
      return la;
    });
    list.setSelectedIndex(0);
    JScrollPane jsp = new JScrollPane(list);
    jsp.setBorder(BorderFactory.createEmptyBorder());
    jsp.setPreferredSize(new Dimension(400, 500));
    int answer = JOptionPane.showConfirmDialog(this, jsp, "Choose rule to show",
        JOptionPane.OK_CANCEL_OPTION);
    if (answer == JOptionPane.OK_OPTION) {
      int selected = list.getSelectedIndex();
      if (selected >= 0) {
        this.ruleListener.showRule(rules.get(selected));
      }
    }
  }

  /**
   * Punctuation ".", ";", "," and "-" is replaced by spaces, then each trigger is checked by plain
   * substring containment, so a trigger also matches inside longer words. For example "Slide 2,
   * push 1." becomes "Slide 2  push 1 ", which contains a trigger "push". Triggers already found
   * are skipped for later texts, and each found trigger adds its rule to the result set.
   */
  private Set<Rule> getTriggeredRules(Option o) {
    List<String> relevantTexts = getRelevantTexts(o);
    Set<String> relevantKeys = new HashSet<>();
    for (String text : relevantTexts) {
      List<String> toReplace = ListToolkit.convertToList(new String[] {".", ";", ",", "-"});
      for (String r : toReplace) {
        text = text.replace(r, " ");
      }
      for (String key : this.ruleMap.keySet()) {
        if (relevantKeys.contains(key)) {
          continue;
        }
        if (text.contains(key)) {
          relevantKeys.add(key);
        }
      }
    }
    Set<Rule> result = new HashSet<>();
    for (String key : relevantKeys) {
      result.add(this.ruleMap.get(key));
    }
    return result;
  }

  /**
   * Gathers the feature texts and power values of the option. Races also add their four racial
   * parts (indices 0, 1, 2 and -1, the parts displayRace labels Core, Primary, Secondary and
   * Bloodbound), and paths add every segment, each gathered through this same method.
   */
  private List<String> getRelevantTexts(Option o) {
    List<String> relevantTexts = new ArrayList<>();
    for (Feature f : o.getFeatures()) {
      relevantTexts.addAll(getRelevantTexts(f));
    }
    for (Power p : o.getPowers()) {
      relevantTexts.addAll(getRelevantTexts(p));
    }
    if (o instanceof Race) {
      Race r = (Race) o;
      relevantTexts.addAll(getRelevantTexts(r.getRacialPart(0)));
      relevantTexts.addAll(getRelevantTexts(r.getRacialPart(1)));
      relevantTexts.addAll(getRelevantTexts(r.getRacialPart(2)));
      relevantTexts.addAll(getRelevantTexts(r.getRacialPart(-1)));
    } else if (o instanceof Path) {
      Path p = (Path) o;
      for (PathSegment segment : p.getSegments()) {
        relevantTexts.addAll(getRelevantTexts(segment));
      }
      return relevantTexts;
    }
    return relevantTexts;
  }

  private List<String> getRelevantTexts(Feature f) {
    // A feature contributes only its text.
    return ListToolkit.convertToList(new String[] {f.getText()});
  }

  /**
   * Every power key that doesn't start with "_" and isn't "name" or "category" contributes its
   * string value, with "" as the fallback when no value is found.
   */
  private List<String> getRelevantTexts(Power p) {
    List<String> excludedKeys = ListToolkit.convertToList(new String[] {"name", "category"});
    List<String> result = new ArrayList<>();
    for (String key : p.getKeys()) {
      if (key.startsWith("_")) {
        continue;
      }
      if (excludedKeys.contains(key)) {
        continue;
      }
      result.add(p.tryGetString("", key));
    }
    return result;
  }

  /**
   * Reads every auto document from management's storage, not from the database field. The labelled
   * break stops checking the rest of a document's requirements once one matches, so each auto
   * option is added at most once.
   */
  private List<JComponent> getAutoOptions(Option option, PlayerCharacter valueSource,
      ParseInfo parseInfo) {
    List<JComponent> autoOptions = new ArrayList<>();
    for (Document autoDoc : this.management.getStorage().silentGetDocuments("auto", 0,
        Integer.MAX_VALUE)) {
      Option auto = Option.convert(autoDoc);
      outer: for (Requirement r : auto.getRequirements()) {
        if (isRequiredOption(option, r)) {
          JPanel paInnerContent = buildContentPanel(auto, valueSource, parseInfo, true);
          autoOptions.add(paInnerContent);
          break outer;
        }
      }
    }
    return autoOptions;
  }

  /**
   * An "or" requirement matches when any nested alternative matches, checked recursively. Every
   * other type compares the required value with the option id through ObjectToolkit.equals,
   * whatever the requirement type.
   */
  private boolean isRequiredOption(Option required, Requirement r) {
    switch (r.getRequirementType()) {
      case "or":
        for (Requirement rInner : r.getRequiredList()) {
          if (isRequiredOption(required, rInner)) {
            return true;
          }
        }
        return false;
    }

    String rID = r.getRequired();
    boolean found = ObjectToolkit.equals(rID, required.getID());
    return found;
  }

  /**
   * Shows a single power card. The remembered option is cleared so the next option show always
   * rebuilds.
   */
  public void show(Power power, PlayerCharacter source, ParseInfo parseInfo) {
    if (power == null) {
      return;
    }

    removeAll();

    JPanel paContent = new JPanel(new GridLayout(1, 1));
    paContent.setBackground(Color.WHITE);

    AdditionPanel pa = new AdditionPanel(0);
    appendPower(pa, power, false, source, parseInfo);

    paContent.add(pa);

    add(paContent);

    updateUI();
    this.current = null;
    this.currentCharacterID = null;
  }

  /**
   * The feature text is substituted with variables allowed and laid out at a fixed width of 263 in
   * the font of a plain text area.
   */
  public void show(Feature feature, PlayerCharacter source, ParseInfo parseInfo) {
    if (feature == null) {
      return;
    }

    removeAll();

    JPanel paContent = new JPanel(new GridLayout(1, 1));
    paContent.setBackground(Color.WHITE);

    String text = feature.getText();
    text = refactorText(text, source, true, parseInfo);
    // The bracket cleanup runs only when a character supplies the values.
    if (source != null) {
      text = replaceRaiselessD(text);
    }

    paContent.add(new FixWidthTextPanel(text,
        SwingToolkit.buildTextArea("").getFont(), 263));

    add(paContent);

    updateUI();
    this.current = null;
    this.currentCharacterID = null;
  }

  /**
   * Shows a minion card together with the minion's own powers, which appendMinion filters by host
   * name.
   */
  public void show(ExportableMinion minion, PlayerCharacter source, ParseInfo parseInfo) {
    if (minion == null) {
      return;
    }

    removeAll();

    JPanel paContent = new JPanel(new GridLayout(1, 1));
    paContent.setBackground(Color.WHITE);

    AdditionPanel pa = new AdditionPanel(0);
    appendMinion(pa, minion, minion.getPowers(), source, parseInfo);

    paContent.add(pa);

    add(paContent);

    updateUI();
    this.current = null;
    this.currentCharacterID = null;
  }

  /**
   * Requires current to be non-null. A different option id always counts as new. For the same
   * option, a change of character id counts as new, with two nulls treated as equal: previous
   * character "a" and now no character gives true, while no character both times gives false.
   */
  private boolean isNewData(Option newOption, PlayerCharacter source) {
    if (!newOption.getID().equals(this.current.getID())) {
      return true;
    }
    String newID = (source == null ? null : source.getID());
    if (newID == null) {
      if (this.currentCharacterID != null) {
        return true;
      }
      return false;
    }
    return !newID.equals(this.currentCharacterID);
  }

  /**
   * Shows the header, the destination types joined by " | " and the description. Then the
   * destination is merged with the document of each type found in "destinationType", skipping
   * types with no document, and the merged option is shown without a name because the header
   * already shows it.
   */
  private JComponent displayDestination(Destination destination, PlayerCharacter valueSource,
      ParseInfo parseInfo) {
    AdditionPanel pa = new AdditionPanel(2);
    appendText(pa, this.fontHeader, destination.getName());

    appendText(pa, this.fontMiniHeader,
        ListToolkit.convertToString(destination.getDestinationTypes(), " | "));

    String destinationDescription = destination.getDescription();
    appendText(pa, this.fontNormal, destinationDescription);

    List<Option> toMerge = new ArrayList<>();
    toMerge.add(destination);
    for (String destinationType : destination.getDestinationTypes()) {
      Document typeDocument = this.database.silentGet("destinationType", destinationType);
      if (typeDocument != null) {
        toMerge.add(Option.convert(typeDocument));
      }
    }

    pa.append(displayOption(Option.merge(destination.getName(), toMerge), false, valueSource,
        parseInfo));

    pa.append(SwingToolkit.buildSpace(0));
    return pa;
  }

  /**
   * The pseudo-paths "unattached" and "everything" get only a one-line explanation. Real paths
   * show group, requirements, defense priorities, difficulties, effects, skill points per level,
   * description, core mechanic and then each segment.
   */
  private JComponent displayPath(Path path, PlayerCharacter valueSource, ParseInfo parseInfo) {
    AdditionPanel pa = new AdditionPanel(2);
    appendText(pa, this.fontHeader, path.getName());

    if ("unattached".equals(path.getName())) {
      appendText(pa, this.fontNormal,
          "This is not an actual path, but used to show options that aren't attached to a path.");
      return pa;
    }

    if ("everything".equals(path.getName())) {
      appendText(pa, this.fontNormal, "This is not an actual path, but used to show all options.");
      return pa;
    }

    String pathGroup = "Group: " + StringToolkit.formatWord(path.getPathGroup());
    appendText(pa, this.fontMiniHeader, pathGroup);

    appendRequirements(pa, path, false);

    String defensePriorities = "Defense priorities: ";
    // Defense priorities are read by indices 0 to 2, highest first, and joined with " > ".
    defensePriorities += path.getPreferredDefense(0);
    defensePriorities += " > ";
    defensePriorities += path.getPreferredDefense(1);
    defensePriorities += " > ";
    defensePriorities += path.getPreferredDefense(2);
    appendText(pa, this.fontMiniHeader, defensePriorities);

    appendText(pa, this.fontBold, "Build difficulty: " + path.getBuildDifficulty());
    appendText(pa, this.fontBold, "Play difficulty: " + path.getPlayDifficulty());

    int space = 4;
    String major = path.getMajorApplyEffect();
    major = refactorText(major, valueSource, true, parseInfo);
    String minor = path.getMinorApplyEffect();
    minor = refactorText(minor, valueSource, true, parseInfo);
    String exploit = path.getExploitEffect();
    exploit = refactorText(exploit, valueSource, true, parseInfo);
    // Only the target effect is checked for null before substitution; in it the marker sequence is
    // replaced by "an enemy" and the result is passed to formatWord.
    String target = path.getTargetEffect();
    if (target != null) {
      target = refactorText(target, valueSource, true, parseInfo);
      target = target.replace("\u00a7\u00a7\u00a7", "an enemy");
      target = StringToolkit.formatWord(target);
    }

    // Each effect gets a spacer and its own block only when it has content, with a period appended
    // after it.
    if (StringToolkit.hasContent(major)) {
      pa.append(SwingToolkit.buildSpace(space));
      appendText(pa, this.fontNormal, "Major effect:\n" + major + ".");
    }
    if (StringToolkit.hasContent(minor)) {
      pa.append(SwingToolkit.buildSpace(space));
      appendText(pa, this.fontNormal, "Minor effect:\n" + minor + ".");
    }
    if (StringToolkit.hasContent(target)) {
      pa.append(SwingToolkit.buildSpace(space));
      appendText(pa, this.fontNormal, "Target effect:\n" + target + ".");
    }
    if (StringToolkit.hasContent(exploit)) {
      pa.append(SwingToolkit.buildSpace(space));
      appendText(pa, this.fontNormal, "Exploit effect:\n" + exploit + ".");
    }

    pa.append(SwingToolkit.buildSpace(space));
    String text;
    // Maps the path's skill point strategy to a readable summary; any value not listed falls back
    // to "any 2".
    switch (path.getSkillPointStrategy()) {
      case Path.SKILL_POINT_STRATEGY_ENCHANTING:
        text = "enchanting 3/2";
        break;
      case Path.SKILL_POINT_STRATEGY_LORE:
        text = "lore 3/2";
        break;
      case Path.SKILL_POINT_STRATEGY_POWER:
        text = "power 3/2";
        break;

      case Path.SKILL_POINT_STRATEGY_ENCHANTING_LORE:
        text = "enchanting 2/1, lore 1";
        break;
      case Path.SKILL_POINT_STRATEGY_ENCHANTING_POWER:
        text = "enchanting 2/1, power 1";
        break;
      case Path.SKILL_POINT_STRATEGY_LORE_ENCHANTING:
        text = "lore 2/1, enchanting 1";
        break;
      case Path.SKILL_POINT_STRATEGY_KNOWLEDGE_POWER:
        text = "lore 2/1, power 1";
        break;
      case Path.SKILL_POINT_STRATEGY_POWER_ENCHANTING:
        text = "power 2/1, enchanting 1";
        break;
      case Path.SKILL_POINT_STRATEGY_POWER_LORE:
        text = "power 2/1, lore 1";
        break;

      case Path.SKILL_POINT_STRATEGY_EVENLY_DISTRIBUTED:
        text = "enchanting 1, lore 1, power 1";
        break;

      default:
        text = "any 2";
    }
    appendText(pa, this.fontBold, "Skill points / level: " + text);

    pa.append(SwingToolkit.buildTextArea(path.getDescription(), false));
    appendText(pa, this.fontBold, path.getCoreMechanic());

    List<PathSegment> segments = path.getSegments();
    // Segments are listed alphabetically by name.
    segments.sort((a, b) -> StringToolkit.compare(a.getName(), b.getName()));
    for (PathSegment segment : segments) {
      appendText(pa, this.fontSubHeader, segment.getName());

      // get availabilities
      boolean goOn = true;
      int index = 0;
      // Reads availability levels by index until the first level that isn't positive. Indices 0, 1
      // and 2 are called primary, secondary and tertiary, later ones "(index+1)th". A level above
      // management's maximum is shown as unavailable. For levels 1, 5, 30, 0 with a maximum of 20,
      // the lines are "Primary path: Level 1", "Secondary path: Level 5" and "Tertiary path:
      // unavailable", and the loop stops at index 3.
      while (goOn) {
        int level = segment.getAvailabilityLevel(index);
        if (level > 0) {
          String line;
          if (index == 0) {
            if (level > this.management.getMaxLevel()) {
              line = "Primary path: unavailable";
            } else {
              line = "Primary path: Level " + level;
            }
          } else if (index == 1) {
            if (level > this.management.getMaxLevel()) {
              line = "Secondary path: unavailable";
            } else {
              line = "Secondary path: Level " + level;
            }
          } else if (index == 2) {
            if (level > this.management.getMaxLevel()) {
              line = "Tertiary path: unavailable";
            } else {
              line = "Tertiary path: Level " + level;
            }
          } else {
            if (level > this.management.getMaxLevel()) {
              line = (index + 1) + "th path: unavailable";
            } else {
              line = (index + 1) + "th path: " + level;
            }
          }
          appendText(pa, this.fontBold, line);
        } else {
          goOn = false;
        }
        index++;
      }

      // Segment contents are shown without a name, since the sub-header above already shows it.
      pa.append(displayOption(segment, false, valueSource, parseInfo));
    }

    pa.append(SwingToolkit.buildSpace(0));
    return pa;
  }

  /**
   * The race with id "hybrid" shows only its explanation. Other races show heritage, defense
   * priorities and description, then the four racial parts, each shown without a name and with
   * null parse info.
   */
  private JComponent displayRace(Race race, PlayerCharacter valueSource) {
    AdditionPanel pa = new AdditionPanel(2);
    appendText(pa, this.fontHeader, race.getName());

    if ("hybrid".equals(race.getID())) {
      String explanationHybrid =
          "When you pick this race, you have two races, but both of the same racial family.";
      explanationHybrid += " You have the core and the primary features and powers from your first chosen race and";
      explanationHybrid += " the core and the secondary powers and features from your secondary race. You won't";
      explanationHybrid += " have access to any of the bloodbound powers or features.";
      appendText(pa, this.fontNormal, explanationHybrid);
    } else {
      String racialFamily = "Heritage: " + StringToolkit.formatWord(race.getRacialFamily());
      appendText(pa, this.fontMiniHeader, racialFamily);

      String defensePriorities = "Defense priorities: ";
      defensePriorities += race.getPreferredDefense(0);
      defensePriorities += " > ";
      defensePriorities += race.getPreferredDefense(1);
      defensePriorities += " > ";
      defensePriorities += race.getPreferredDefense(2);
      appendText(pa, this.fontMiniHeader, defensePriorities);
      pa.append(SwingToolkit.buildTextArea(race.getDescription(), false));

      appendText(pa, this.fontSubHeader, "Core");
      pa.append(displayOption(race.getRacialPart(0), false, valueSource, null));

      appendText(pa, this.fontSubHeader, "Primary");
      pa.append(displayOption(race.getRacialPart(1), false, valueSource, null));

      appendText(pa, this.fontSubHeader, "Secondary");
      pa.append(displayOption(race.getRacialPart(2), false, valueSource, null));

      appendText(pa, this.fontSubHeader, "Bloodbound");
      pa.append(displayOption(race.getRacialPart(-1), false, valueSource, null));
    }

    pa.append(SwingToolkit.buildSpace(0));
    return pa;
  }

  /**
   * Full-length variant used by race, destination and path views.
   */
  private JComponent displayOption(Option option, boolean showName, PlayerCharacter valueSource,
      ParseInfo parseInfo) {
    return displayOption(option, showName, valueSource, parseInfo, false);
  }

  /**
   * Builds the option view in a fixed order: name, elite marker, requirements, description,
   * enchantment costs, skill details, item details, variable changes, skill grants, hidden powers,
   * features and powers by category, minions, a spacer, stat changes, conditional stat texts and
   * granted slots. In short form the name uses the sub-header font, the type line, elite marker,
   * descriptions and item block are left out, and requirements appear only when there are several.
   */
  private JComponent displayOption(Option option, boolean showName, PlayerCharacter valueSource,
      ParseInfo parseInfo, boolean shortVersion) {
    AdditionPanel pa = new AdditionPanel(2);

    // Tracks whether body content was added, so the 10-pixel spacer before the stat lines appears
    // only after something was shown.
    boolean somethingAppended = false;

    if (showName && option.hasName()) {
      if (shortVersion) {
        appendText(pa, this.fontSubHeader, option.getName());
      } else {
        appendText(pa, this.fontHeader, option.getName());
        if (option instanceof CustomOption && !NON_EXPLAINED_TYPES.contains(option.getType())) {
          appendText(pa, this.fontNormal, "Option type: " + option.getType());
        }
      }
    }

    if (Option.isElite(option) && !shortVersion) {
      appendText(pa, this.fontMiniHeader, "Elite");
    }

    appendRequirements(pa, option, shortVersion);

    if (option instanceof DefiningOption && !shortVersion) {
      String description = ((DefiningOption) option).getDescription();
      if (StringToolkit.hasContent(description)) {
        pa.append(SwingToolkit.buildTextArea(description, false));
        somethingAppended = true;
      }
    } else if (option instanceof Item && !shortVersion) {
      String description = ((Item) option).getDescription();
      if (StringToolkit.hasContent(description)) {
        pa.append(SwingToolkit.buildTextArea(description, false));
        somethingAppended = true;
      }
    }

    // Enchantments are converted to CustomOption to read their soulstone count and enchant DC.
    if (option.getType().equals("enchantment")) {
      CustomOption enchantment = (CustomOption) Option.convert(option);
      String text = "Soulstones: " + enchantment.getRequiredSoulstones();
      text += "\n";
      text += "Enchant DC: " + enchantment.getEnchantDC();
      pa.append(SwingToolkit.buildTextArea(text, false));
    }

    // Skills are rewrapped as a Skill to read their fields. A main advantage of "powers" and any
    // value not listed both give the skill-power text.
    if (option.getType().equals("skill")) {
      Skill skill = new Skill(new SimpleDocument(option));
      String description = skill.getDescription();
      if (StringToolkit.hasContent(description)) {
        pa.append(SwingToolkit.buildTextArea(description, false));
      }
      pa.append(SwingToolkit.buildTextArea("Skill group: " + skill.getGroup(), false));

      String typeText;
      switch (skill.getMainAdvantage()) {

        case "enchanting":
          typeText = "Allows you to craft items";
          break;

        case "lore":
          typeText = "Gives you information about enemies";
          break;

        case "powers":
        default:
          typeText = "Grants you access to skill powers";
          break;

      }

      pa.append(SwingToolkit.buildTextArea("Advantage: " + typeText, false));
      somethingAppended = true;

      // get all passive skill improvements
      List<Document> documents =
          this.database.silentGetDocuments("auto", 0, Integer.MAX_VALUE);

      documents
          .addAll(this.database.silentGetDocuments("exploit", 0, Integer.MAX_VALUE));
      documents.addAll(this.database.silentGetDocuments("trait", 0, Integer.MAX_VALUE));

      documents.addAll(this.database.silentGetDocuments("expertise", 0, Integer.MAX_VALUE));
      documents.addAll(this.database.silentGetDocuments("keystone", 0, Integer.MAX_VALUE));
      documents.addAll(this.database.silentGetDocuments("utility", 0, Integer.MAX_VALUE));
      Map<Pair<Integer, String>, JComponent> skillComponentMap = new HashMap<>();
      Option subOption;
      outer: for (Document doc : documents) {
        subOption = Option.convert(new SimpleDocument(doc));
        for (Requirement r : subOption.getRequirements()) {
          if (r.getRequirementType().equals("skill") && r.getRequired().equals(skill.getID())) {
            skillComponentMap.put(new Pair<>(r.getRequiredSkillValue(), subOption.getName()),
                displayOption(subOption, true, valueSource, parseInfo));
            // Continuing the outer loop adds each document at most once, even when several of its
            // requirements name this skill.
            continue outer;
          }
        }
      }

      List<Pair<Integer, String>> skillComponentKeys = new ArrayList<>(skillComponentMap.keySet());
      // Ordered by required value, then by name through compare.
      skillComponentKeys.sort((a, b) -> compare(a, b));
      for (Pair<Integer, String> key : skillComponentKeys) {
        pa.append(skillComponentMap.get(key));
      }
    }

    // Item block: legal slots are lowercased with underscores as spaces, so "MAIN_HAND" becomes
    // "main hand"; then the rules, the proficiency line with any extra needs, and the crafting
    // skill, which reads "unknown skill" when the id is null or not in skillMap.
    if (option instanceof Item && !shortVersion) {
      Item item = (Item) option;
      pa.append(SwingToolkit.buildTextArea(
          ListToolkit.convertToString(item.getLegalSlots(), ", ").toLowerCase().replace("_", " ")));
      pa.append(SwingToolkit.buildTextArea(ListToolkit.convertToString(item.getRules(), ", ")));
      String proficiencyText =
          "Required proficiency: " + item.getMinimumProficiencyValue();
      if (item.requiresPolearm()) {
        proficiencyText += ", requires polearm proficiency";
      }
      if (item.requiresShield()) {
        proficiencyText += ", requires shield proficiency";
      }
      if (item.requiresOffhand()) {
        proficiencyText += ", requires offhand proficency to be used in offhand";
      }
      pa.append(SwingToolkit.buildTextArea(proficiencyText));

      String skillID = item.getSkill();
      String skill;
      if (skillID == null || !this.skillMap.containsKey(skillID)) {
        skill = "unknown skill";
      } else {
        skill = this.skillMap.get(skillID).getName();
      }

      pa.append(SwingToolkit.buildTextArea("Crafting skill: " + skill));
      somethingAppended = true;
    }

    // add variable modifications
    List<String> variables = new ArrayList<>(option.getModifiedVariables());
    variables.sort((a, b) -> a.compareTo(b));
    for (String variable : variables) {
      String bonus = option.getVariableBonus(variable);
      VariableInfo info = Option.getVariableInfo(variable);
      String text;

      if (variable.toLowerCase().startsWith("metadata_")) {
        text = null;
      } else if (variable.equals("origin")) {
        text = "You are " + bonus + ".";
      } else {
        String direction;
        if (bonus.startsWith("-")) {
          direction = "decreases";
          bonus = bonus.substring(1);
        } else if (bonus.startsWith("+")) {
          direction = "increases";
          bonus = bonus.substring(1);
        } else {
          direction = "increases";
        }
        if (info == null) {
          text = "Your ";
          text += variable.toLowerCase();
        } else {
          text = StringToolkit.capitalizeFirst(info.equalText);
        }
        text += " " + direction;
        text += " by ";
        text += refactorText(bonus, valueSource, false, parseInfo);
        text += ".";
      }

      if (text != null) {
        appendText(pa, this.fontNormal, text);
        somethingAppended = true;
      }
    }

    // print modified skills
    List<SkillGrant> skills = option.getGrantedSkills();
    if (!skills.isEmpty()) {
      appendText(pa, this.fontMiniHeader, "Skills");
      skills.sort((a, b) -> DatabaseAccessor
          .getSkillName(this.database, a.getSkillID())
          .compareTo(DatabaseAccessor.getSkillName(this.database, b.getSkillID())));
      for (SkillGrant skill : skills) {
        int bonus = skill.getBonus();
        String name = DatabaseAccessor.getSkillName(this.database, skill.getSkillID());
        String text = name;
        text += ": ";
        text += "Access";
        if (bonus > 0) {
          text += ", +";
          text += bonus;
        }

        appendText(pa, this.fontNormal, text);
        somethingAppended = true;
      }
    }

    // Hidden power names are listed here and also left out of the categories below.
    List<String> hidden = option.getHiddenPowerNames();
    if (!hidden.isEmpty()) {
      appendText(pa, this.fontNormal,
          "You don't have the following powers: " + ListToolkit.convertToString(hidden, ", "));
      somethingAppended = true;
    }

    // Groups features and powers that have no host and aren't hidden by category. "general" is put
    // in first, so the lookup below never returns null. General content is shown first under its
    // own header, then the other categories in sorted order, with a leading "_" dropped from the
    // title.
    Map<String, List<Document>> map = new HashMap<>();
    map.put("general", new ArrayList<>());

    for (Feature feature : option.getFeatures()) {
      String category = feature.getCategory();
      List<Document> list;
      if (map.containsKey(category)) {
        list = map.get(category);
      } else {
        list = new ArrayList<>();
      }
      list.add(feature);
      map.put(category, list);
    }

    for (Power power : option.getPowers()) {
      if (power.getHost() == null && !hidden.contains(power.getName())) {
        String category = power.getCategory();
        List<Document> list;
        if (map.containsKey(category)) {
          list = map.get(category);
        } else {
          list = new ArrayList<>();
        }
        list.add(power);
        map.put(category, list);
      }
    }

    List<Document> generalContent = map.get("general");
    if (!generalContent.isEmpty()) {
      appendText(pa, this.fontMiniHeader, StringToolkit.formatWord("general"));
      appendCategory(pa, "general", generalContent, valueSource, parseInfo);
      somethingAppended = true;
    }

    for (String key : map.keySet().stream().sorted().collect(Collectors.toList())) {
      if (!key.equals("general")) {
        String categoryName = key;
        if (categoryName.startsWith("_")) {
          categoryName = categoryName.substring("_".length());
        }
        appendText(pa, this.fontMiniHeader,
            StringToolkit.capitalizeFirst(categoryName));
        appendCategory(pa, key, map.get(key), valueSource, parseInfo);
        somethingAppended = true;
      }
    }

    // Powers with a host belong to minions. appendMinion removes the powers it shows from this
    // list, so after the minion loop only powers whose host matches none of this option's minions
    // remain. These are grouped by lowercased host and listed as "Your 'host' minions gain:". The
    // loop must therefore run before the grouping, or each minion power would be shown twice.
    List<Power> minionPowers = option.getPowers().stream().filter(p -> p.getHost() != null)
        .collect(Collectors.toList());
    for (Minion minion : option.getMinions()) {
      appendMinion(pa, minion, minionPowers, valueSource, parseInfo);
      somethingAppended = true;
    }
    Map<String, List<Power>> minionPowerMap = new HashMap<>();
    for (Power power : minionPowers) {
      String host = power.getHost().toLowerCase();
      List<Power> list;
      if (minionPowerMap.containsKey(host)) {
        list = minionPowerMap.get(host);
      } else {
        list = new ArrayList<>();
      }
      list.add(power);
      minionPowerMap.put(host, list);
    }
    for (String host : minionPowerMap.keySet().stream().sorted().collect(Collectors.toList())) {
      appendText(pa, this.fontMiniHeader, "Your '" + host + "' minions gain:");
      for (Power power : minionPowerMap.get(host)) {
        appendPower(pa, power, true, valueSource, parseInfo);
        somethingAppended = true;
      }
    }

    if (somethingAppended) {
      pa.append(SwingToolkit.buildSpace(10));
    }

    // Stat bonuses are listed in sorted stat order. A zero bonus is skipped, and a negative one is
    // flipped for the text, so -1 reads "decreases by 1".
    List<PlayerStat> stats = new ArrayList<>(option.getModifiedStats());
    stats.sort((a, b) -> a.compareTo(b));
    for (PlayerStat stat : stats) {
      int bonus = option.getStatBonus(stat);
      String changeText = "";
      if (bonus > 0) {
        changeText = "increases";
      } else if (bonus < 0) {
        changeText = "decreases";
        bonus = -bonus;
      }
      if (bonus != 0) {
        String text = "Your ";
        text += PlayerStat.getStatReadable(stat, true);
        text += " ";
        text += changeText;
        text += " by ";
        text += bonus;
        text += ".";

        appendText(pa, fontNormal, text);
      }
    }

    // Conditional stat texts are read for every stat. Armor proficiency is phrased as becoming
    // proficient; every other stat "gains" the substituted text.
    for (PlayerStat stat : PlayerStat.values()) {
      List<String> conditionals = option.getStatBonusTexts(stat);
      for (String conditional : conditionals) {
        String text = "";

        switch (stat) {

          case ARMOR_PROFICIENCY:
            text += "You become proficient with the ";
            text += refactorText(conditional, valueSource, true, parseInfo);
            text += ".";
            break;

          default:
            text += "Your ";
            text += PlayerStat.getStatReadable(stat, true);
            text += " gains ";
            text += refactorText(conditional, valueSource, true, parseInfo);
            text += ".";
            break;

        }

        appendText(pa, fontNormal, text);
      }
    }

    // Slots above management's maximum level are skipped, and a level of 0 or less reads "Base".
    // Legal types are sorted alphabetically. Sources map race to R, destination to D, path0 to 1
    // and path1 to 2, and any other source is dropped. A level 3 slot from race and path1
    // therefore ends with "(R2)".
    List<Slot> slots = option.getGrantedSlots();
    if (!slots.isEmpty()) {
      appendText(pa, this.fontMiniHeader, "Granted slots");

      for (Slot slot : slots) {
        int lvl = slot.getLevel();
        if (slot.getLevel() > this.management.getMaxLevel()) {
          continue;
        }
        String text = (lvl > 0 ? "Level " + lvl : "Base");
        text += ": ";

        List<String> legalTypes = slot.getLegalTypes();
        legalTypes.sort((a, b) -> a.compareTo(b));
        text += StringToolkit.formatWord(ListToolkit.convertToString(legalTypes, ", "));

        List<String> sourceList = slot.getSources();
        List<String> usedSources = new ArrayList<>();
        if (sourceList.contains("race")) {
          usedSources.add("r");
        }
        if (sourceList.contains("destination")) {
          usedSources.add("d");
        }
        if (sourceList.contains("path0")) {
          usedSources.add("1");
        }
        if (sourceList.contains("path1")) {
          usedSources.add("2");
        }
        text += " (";
        text += ListToolkit.convertToString(usedSources, "").toUpperCase();
        text += ")";
        appendText(pa, this.fontNormal, text);
      }
    }

    pa.append(SwingToolkit.buildSpace(0));
    return pa;
  }

  /**
   * Orders by the integer first and then by the name, so (2,"a") comes before (2,"b"), and both
   * come before (3,"a").
   */
  private int compare(Pair<Integer, String> a, Pair<Integer, String> b) {
    int aValue = a.getFirst().intValue();
    int bValue = b.getFirst().intValue();
    if (aValue == bValue) {
      return StringToolkit.compare(a.getSecond(), b.getSecond());
    }
    return aValue - bValue;
  }

  /**
   * Minion card: a black header with the name on the left and the size on the right in white, a
   * keyword row, a defense row, the speed, then the powers whose host equals the name ignoring
   * case. Each power shown is removed from the caller's list, which displayOption relies on and
   * which requires a mutable list.
   */
  private void appendMinion(AdditionPanel paParent, Minion minion, List<Power> minionPowers, PlayerCharacter valueSource,
      ParseInfo parseInfo) {
    AdditionPanel paMinion = new AdditionPanel();
    paParent.append(paMinion);

    String name = minion.getName();
    powerAppend(paMinion, Color.BLACK, getPowerText(this.fontBold, name, Color.WHITE, valueSource, ""),
        getPowerTextRight(this.fontNormal, minion.getSize(), Color.WHITE, valueSource, ""));

    // keywords
    List<String> keywords = new ArrayList<>();
    // Keywords are split at newlines with blank parts dropped, lowercased, with ";" turned into
    // ",", and sorted so entries starting with digits come last.
    for (String keyword : minion.getKeywords()) {
      for (String keywordPart : keyword.split("\n")) {
        if (StringToolkit.hasContent(keywordPart)) {
          keywords.add(keywordPart);
        }
      }
    }
    if (!keywords.isEmpty()) {
      keywords = keywords.stream().map(s -> {
        s = s.toLowerCase();
        s = s.replace(";", ",");
        return s;
      }).sorted((a, b) -> sortNumbersLate(a, b)).collect(Collectors.toList());
      String keywordLine = ListToolkit.convertToString(keywords, ", ");
      keywordLine = StringToolkit.formatWord(keywordLine);
      powerAppend(paMinion, new Color(232, 232, 232),
          getPowerText(this.fontAdditionalInfo, keywordLine, Color.BLACK, valueSource, ""));
    }

    // All five defenses share one row with 7-pixel gaps, fixed to POWER_WIDTH.
    JPanel paDefenses = new JPanel(new GridLayout(1, 0, 7, 0));

    String defenseString = appendDefenseAdjustmentForMinions(minion.getARC(), valueSource, PlayerStat.ARC);

    paDefenses.add(getDefenseElement("ARC", refactorText(defenseString, valueSource, true, null)));

    defenseString = appendDefenseAdjustmentForMinions(minion.getDUR(), valueSource, PlayerStat.DUR);

    paDefenses.add(getDefenseElement("DUR", refactorText(defenseString, valueSource, true, null)));

    defenseString = appendDefenseAdjustmentForMinions(minion.getREF(), valueSource, PlayerStat.REF);

    paDefenses.add(getDefenseElement("REF", refactorText(defenseString, valueSource, true, null)));

    defenseString = appendDefenseAdjustmentForMinions(minion.getWIL(), valueSource, PlayerStat.WIL);

    paDefenses.add(getDefenseElement("WIL", refactorText(defenseString, valueSource, true, null)));

    defenseString = appendDefenseAdjustmentForMinions(minion.getMGS(), valueSource, PlayerStat.MGS);

    paDefenses.add(getDefenseElement("MGS", refactorText(defenseString, valueSource, true, null)));

    paDefenses.setOpaque(false);
    paDefenses.setPreferredSize(new Dimension(POWER_WIDTH, paDefenses.getPreferredSize().height));
    paMinion.append(paDefenses);

    // movement
    String speed = ListToolkit.convertToString(minion.getMovement(), ", ");
    speed = refactorText(speed, valueSource, true, parseInfo);
    if (StringToolkit.hasContent(speed)) {
      paMinion
          .append(getPowerText(this.fontNormal, "Speed: " + speed, Color.BLACK, valueSource, ""));
    }

    // powers for this one
    List<Power> specificPowers = new ArrayList<>();
    for (Power power : minionPowers) {
      if (power.getHost().equalsIgnoreCase(name)) {
        specificPowers.add(power);
      }
    }

    AdditionPanel paMinionPowers = new AdditionPanel(2);
    paMinion.append(paMinionPowers);
    for (Power power : specificPowers) {
      minionPowers.remove(power);
      appendPower(paMinionPowers, power, true, valueSource, parseInfo);
    }
  }

  /**
   * With a character, a relative value becomes absolute from the character's stat: "+2" with a
   * stat of 15 gives "17", and "-3" gives "12". Without a character, or without a leading sign,
   * the string is returned unchanged. Integer.parseInt throws NumberFormatException when the text
   * after the sign isn't an integer.
   */
  private String appendDefenseAdjustmentForMinions(String minionDefenseString, PlayerCharacter valueSource,
      PlayerStat defense) {
    if (valueSource == null) {
      return minionDefenseString;
    }

    if (minionDefenseString.startsWith("+")) {
      int parsed = Integer.parseInt(minionDefenseString.substring(1));
      int value = valueSource.getStat(defense);
      value += parsed;
      return value + "";
    }

    if (minionDefenseString.startsWith("-")) {
      int parsed = Integer.parseInt(minionDefenseString.substring(1));
      int value = valueSource.getStat(defense);
      value -= parsed;
      return value + "";
    }

    return minionDefenseString;
  }

  /**
   * The defense name sits on the left and its value is right-aligned in the remaining space.
   */
  private JComponent getDefenseElement(String defense, String value) {
    JPanel pa = new JPanel(new BorderLayout());
    pa.setOpaque(false);
    JLabel la = new JLabel(defense);
    la.setFont(this.fontNormal);
    pa.add(la, BorderLayout.WEST);

    pa.add(getPowerTextRight(this.fontNormal, value, Color.BLACK, new PlayerCharacter(""), ""),
        BorderLayout.CENTER);

    return pa;
  }

  /**
   * The category's features are shown before its powers, whatever their order in the list.
   */
  private void appendCategory(AdditionPanel pa, String category, List<Document> content,
      PlayerCharacter valueSource, ParseInfo parseInfo) {
    for (Document doc : content) {
      if (doc instanceof Feature) {
        String text = ((Feature) doc).getText();
        text = refactorText(text, valueSource, true, parseInfo);
        pa.append(SwingToolkit.buildTextArea(text, false));
      }
    }
    for (Document doc : content) {
      if (doc instanceof Power) {
        Power power = (Power) doc;
        appendPower(pa, power, false, valueSource, parseInfo);
      }
    }
  }

  /**
   * Power card: a header in the recharge color, then a gray row with keywords and action when
   * either is present. Next come left and right rows built by StringComposer, where "at will" and
   * "special" recharges leave the recharge text empty, and finally the text blocks below the card.
   */
  private void appendPower(AdditionPanel pa, Power power, boolean minion,
      PlayerCharacter valueSource, ParseInfo parseInfo) {
    AdditionPanel paPower = new AdditionPanel();

    Color background = power.getRechargeColor();
    String rechargeText;
    switch (power.getRecharge()) {

      case "at will":
      case "special":
        rechargeText = "";
        break;

      default:
        rechargeText = power.getRecharge();
        break;

    }

    String powerName = refactorText(power.getName(), valueSource, false, parseInfo);
    powerAppend(paPower, background,
        getPowerText(this.fontBold, powerName, Color.WHITE, valueSource, powerName));

    // keywords
    List<String> keywords = new ArrayList<>();
    for (String keyword : power.getKeywords(false)) {
      for (String keywordPart : keyword.split("\n")) {
        if (StringToolkit.hasContent(keywordPart)) {
          // Keyword parts are substituted once with the power name and again after lowercasing,
          // then sorted with entries starting with digits last.
          String kw = refactorText(keywordPart, valueSource, true, powerName, parseInfo);
          kw = kw.replace(";", ",");
          keywords.add(kw);
        }
      }
    }
    String action = power.getActionText();
    if (!keywords.isEmpty() || !action.isEmpty()) {
      keywords = keywords.stream().map(s -> {
        s = refactorText(s.toLowerCase(), valueSource, true, parseInfo);
        return s;
      }).sorted((a, b) -> sortNumbersLate(a, b)).collect(Collectors.toList());
      String keywordLine = ListToolkit.convertToString(keywords, ", ");
      keywordLine = StringToolkit.formatWord(keywordLine);
      powerAppend(paPower, new Color(232, 232, 232),
          getPowerText(this.fontAdditionalInfo, keywordLine, Color.BLACK, valueSource, powerName),
          getPowerTextRight(this.fontNormal, action, Color.BLACK, valueSource, powerName));
    }

    List<String> left = new StringComposer(this.database, valueSource)
        .getStringsForLeftSide(power, parseInfo);

    // right side
    List<String> right = new StringComposer(this.database, valueSource)
        .getStringsForRightSide(power, rechargeText, parseInfo);

    // equalize
    int max = Math.max(left.size(), right.size());
    // Both sides are padded with empty strings to the same length so they pair up row by row: 3
    // left lines and 1 right line give the right side two blanks.
    while (left.size() < max) {
      left.add("");
    }
    while (right.size() < max) {
      right.add("");
    }

    // add the rows
    for (int i = 0; i < max; i++) {
      powerAppend(paPower, Color.WHITE,
          getPowerText(this.fontNormal, left.get(i), Color.BLACK, valueSource, powerName),
          getPowerTextRight(this.fontNormal, right.get(i), Color.BLACK, valueSource, powerName));
    }

    pa.append(paPower);

    // get text blocks
    List<JComponent> textBlockList = new ArrayList<>();
    // Privileged keys are the KEY_LIST_TEXTS entries without "(", lowercased. Each sorted power
    // key starting with one becomes a block, in the order of the privileged list, and its form
    // with a space before "(" is recorded as done so the general pass below skips it.
    List<String> privilegedKeywords = ListToolkit.convertToList(Power.KEY_LIST_TEXTS).stream()
        .filter(s -> !s.contains("(")).map(String::toLowerCase).collect(Collectors.toList());
    List<String> done = new ArrayList<>();
    List<String> sortedKeys = power.getKeys().stream().sorted().collect(Collectors.toList());
    for (String keyword : privilegedKeywords) {
      for (String key : sortedKeys) {
        key = key.toLowerCase();
        if (key.startsWith(keyword)) {
          String text = power.tryGetString("", key);
          JComponent block = getTextBlock(key.replace("(", " (").replace("  ", " "), text, done,
              valueSource, powerName, parseInfo);
          done.add(key.replace("(", " ("));
          if (block != null) {
            textBlockList.add(block);
          }
        }
      }
    }

    // Adding KEY_LIST to done keeps the general pass from showing the reserved keys as blocks.
    done.addAll(ListToolkit.convertToList(Power.KEY_LIST));

    for (String key : sortedKeys) {
      key = key.toLowerCase();
      JComponent block = getTextBlock(key.replace("(", " ("), power.tryGetString("", key), done,
          valueSource, powerName, parseInfo);
      if (block != null) {
        textBlockList.add(block);
      }
    }
    // The power's main text is last and has no label; a null key skips the done and validity
    // checks.
    JComponent block = getTextBlock(null,
        refactorText(power.getText(), valueSource, true, powerName, parseInfo), new ArrayList<>(),
        valueSource, powerName, parseInfo);
    if (block != null) {
      textBlockList.add(block);
    }

    AdditionPanel paTexts = new AdditionPanel(4);
    for (JComponent textBlock : textBlockList) {
      paTexts.append(textBlock);
    }

    pa.append(paTexts);
  }

  /**
   * Returns null unless the content has text and the key is null or valid and not already done.
   * The content is split into one label per space-separated word, with a newline inside a word
   * marking a forced break. Labels are packed into flowing lines, starting a new line when the
   * current width plus the word exceeds POWER_WIDTH. A key such as "effect_area" becomes the bold
   * label "Effect area:".
   */
  private JComponent getTextBlock(String key, String content, List<String> done,
      PlayerCharacter valueSource, String powerName, ParseInfo parseInfo) {
    boolean alreadyDone = done != null && done.contains(key);
    boolean valid = !alreadyDone && isValidKey(key);
    boolean readyForContent = key == null || valid;
    if (readyForContent && StringToolkit.hasContent(content)) {
      content = refactorText(content, valueSource, true, powerName, parseInfo);
      if (valueSource != null) {
        content = replaceRaiselessD(content);
      }

      // split content into small chunks & build elements
      List<JLabel> list = new ArrayList<>();

      if (key != null) {
        String text = StringToolkit.capitalizeFirst(key);
        text = text.replace("_", " ");
        text += ":";

        JLabel la = new JLabel(text);
        la.setFont(this.fontBold);
        Dimension preferred = la.getPreferredSize();
        // Each label is made 2 pixels shorter than its preferred height so the stacked lines sit
        // closer together.
        preferred.height -= 2;
        la.setPreferredSize(preferred);
        list.add(la);
      }

      content = StringToolkit.capitalizeFirst(content);
      for (String token : content.split(" ")) {
        boolean first = true;
        for (String subToken : token.split("\n")) {
          if (first) {
            first = false;
          } else {
            // null marks a forced line break, handled in the merge loop below.
            list.add(null);
          }
          JLabel la = new JLabel(subToken);
          la.setFont(this.fontNormal);
          Dimension preferred = la.getPreferredSize();
          preferred.height -= 2;
          la.setPreferredSize(preferred);
          list.add(la);
        }
      }

      // merge them to lines
      JPanel paHost = new JPanel(new GridLayout(0, 1));
      paHost.setOpaque(false);
      int hGap = 3;
      JPanel paLine = new JPanel(new FlowLayout(FlowLayout.LEADING, hGap, 0));
      paLine.setOpaque(false);
      paHost.add(paLine);

      for (JComponent c : list) {
        if (c == null) {
          paLine = new JPanel(new FlowLayout(FlowLayout.LEADING, hGap, 0));
          paLine.setOpaque(false);
          paHost.add(paLine);
          continue;
        }

        // Widths come from preferred sizes, including the FlowLayout gaps, since nothing is laid
        // out yet.
        int currentWidth = paLine.getPreferredSize().width;
        int componentWidth = c.getPreferredSize().width;

        if (currentWidth + componentWidth > POWER_WIDTH) {
          paLine = new JPanel(new FlowLayout(FlowLayout.LEADING, hGap, 0));
          paLine.setOpaque(false);
          paHost.add(paLine);
        }

        paLine.add(c);
      }

      return paHost;
    }
    return null;
  }

  /**
   * Null or empty keys are invalid, as are keys starting with any forbidden prefix.
   */
  private boolean isValidKey(String key) {
    if (StringToolkit.hasContent(key)) {
      for (String forbidden : this.forbiddenPrefixes) {
        if (key.startsWith(forbidden)) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Strips leading digits from both strings; an entry that started with digits sorts after one
   * that didn't, and otherwise the remainders are compared ignoring case. So "melee" comes before
   * "2 targets", and "3 cold" comes before "1 fire" because " cold" sorts before " fire".
   */
  private int sortNumbersLate(String a, String b) {
    boolean aNumber = false;
    while (!a.isEmpty() && Character.isDigit(a.charAt(0))) {
      aNumber = true;
      a = a.substring(1);
    }
    boolean bNumber = false;
    while (!b.isEmpty() && Character.isDigit(b.charAt(0))) {
      bNumber = true;
      b = b.substring(1);
    }
    if (aNumber && !bNumber) {
      return 1;
    }
    if (!aNumber && bNumber) {
      return -1;
    }
    return a.compareToIgnoreCase(b);
  }

  /**
   * Adds one text area in the given font to the panel.
   */
  private void appendText(AdditionPanel pa, Font font, String text) {
    JTextArea ta = SwingToolkit.buildTextArea(text, false);
    ta.setFont(font);
    pa.append(ta);
  }

  /**
   * Right-aligned label whose text is substituted with null parse info.
   */
  private JComponent getPowerTextRight(Font font, String text, Color foreground,
      PlayerCharacter valueSource, String powerName) {
    JLabel la = new JLabel(refactorText(text, valueSource, true, powerName, null));
    la.setFont(font);
    la.setForeground(foreground);
    la.setOpaque(false);
    la.setHorizontalAlignment(SwingConstants.RIGHT);
    return la;
  }

  /**
   * Transparent text area whose text is substituted with null parse info, so the row's background
   * shows through.
   */
  private JComponent getPowerText(Font font, String text, Color foreground,
      PlayerCharacter valueSource, String powerName) {
    text = refactorText(text, valueSource, true, powerName, null);
    JTextArea ta = SwingToolkit.buildTextArea(text, false);
    ta.setFont(font);
    ta.setForeground(foreground);
    ta.setOpaque(false);
    return ta;
  }

  /**
   * Host panel with the given background: one component fills the center; with two, the first
   * fills the center and the second sits at the east edge. Any other count leaves the host empty.
   */
  private void powerAppend(AdditionPanel pa, Color background, JComponent... toAppend) {
    JPanel paHost = new JPanel(new BorderLayout());
    paHost.setBackground(background);
    paHost.setOpaque(true);

    if (toAppend.length == 1) {
      paHost.add(toAppend[0], BorderLayout.CENTER);
    } else if (toAppend.length == 2) {
      paHost.add(toAppend[0], BorderLayout.CENTER);
      paHost.add(toAppend[1], BorderLayout.EAST);
    }

    pa.append(paHost);
  }

  /**
   * Full view: one line per requirement. Short view: requirements appear only when there are more
   * than one, after a warning; a single requirement is not shown.
   */
  private void appendRequirements(AdditionPanel pa, Option option, boolean shortVersion) {
    List<Requirement> requirements = option.getRequirements();
    if (!shortVersion) {
      for (Requirement requirement : requirements) {
        appendText(pa, this.fontNormal, getRequirementText(requirement));
      }
      return;
    }

    if (requirements.size() > 1) {
      appendText(pa, this.fontBold,
          "This option has more than one requirement, so you might not actually get it");
      for (Requirement requirement : requirements) {
        appendText(pa, this.fontNormal, getRequirementText(requirement));
      }
      return;
    }
  }

  /**
   * Path, race, skill and item requirements resolve names from the database and read "unresolved
   * requirement" when nothing is found. A stat name that PlayerStat.valueOf rejects reads "unknown
   * stat". "or" joins the texts of its alternatives with " | ", recursively. Any other type is
   * looked up in the collection named by the type.
   */
  private String getRequirementText(Requirement requirement) {
    switch (requirement.getRequirementType()) {
      case "path":
        Document required =
            this.database.silentGet("path", requirement.getRequired());
        if (required != null) {
          return "Required path: " + new Path(required).getName();
        }
        return "unresolved requirement";

      case "pathGroup":
        return "Required path group: " + requirement.getRequired();

      case "type":
        return "Required destination: " + requirement.getRequired();

      case "race":
        required = this.database.silentGet("race", requirement.getRequired());
        if (required != null) {
          return "Required race: " + new Race(required).getName();
        }
        return "unresolved requirement";

      case "level":
        return "Required level: " + requirement.getRequired();

      case "racialFamily":
        return "Required racial family: " + requirement.getRequired();

      case "stat":
        String statString = requirement.getRequired();
        try {
          statString = PlayerStat.getStatReadable(PlayerStat.valueOf(statString));
        } catch (Exception e) {
          statString = "unknown stat";
        }
        return "Requires " + statString + " of " + requirement.getRequiredStatValue() + " or more";

      case "skill":
        required = this.database.silentGet("skill", requirement.getRequired());
        if (required != null) {
          String skillName = new CustomOption(required).getName();
          return "Requires " + skillName + " of " + requirement.getRequiredSkillValue();
        }
        return "unresolved requirement";

      case "equipment_item":
        required = this.database.silentGet("item",
            requirement.getRequired());
        if (required != null) {
          return "Must be enchanting " + new CustomOption(required).getName();
        }
        return "unresolved requirement";

      case "off":
        return "Requires a path not requiring "
            + StringToolkit.formatWord(requirement.getRequired());

      case "or":
        List<String> list = new ArrayList<>();
        for (Requirement inner : requirement.getRequiredList()) {
          list.add(getRequirementText(inner));
        }
        return ListToolkit.convertToString(list, " | ");
    }

    Document required = this.database.silentGet(requirement.getRequirementType(),
        requirement.getRequired());
    if (required != null) {
      return "Requires "
          + StringToolkit.formatWord(requirement.getRequirementType()) + ": "
          + Option.convert(required).getName();
    }
    return "unresolved requirement";
  }

  /**
   * Substitutes values and variables through the StringComposer for this database and character;
   * this variant also passes the power name.
   */
  private String refactorText(String text, PlayerCharacter valueSource, boolean allowVariables,
      String powerName, ParseInfo parseInfo) {
    return StringComposer.get(this.database, valueSource)
        .refactorText(text, allowVariables, powerName, parseInfo);
  }

  /**
   * Same substitution without a power name.
   */
  private String refactorText(String text, PlayerCharacter valueSource, boolean allowVariables,
      ParseInfo parseInfo) {
    return StringComposer.get(this.database, valueSource).refactorText(text, allowVariables,
        parseInfo);
  }

  /**
   * Removes an apostrophe before "]" after a run of 1 to 10 D's inside brackets: "[DD']" becomes
   * "[DD]", while a run of 11 D's is left unchanged.
   */
  private String replaceRaiselessD(String text) {
    String after = "[";
    for (int i = 0; i < 10; i++) {
      after += "D";
      text = text.replace(after + "']", after + "]");
    }
    return text;
  }

}
