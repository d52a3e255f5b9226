/*
 * Shows a panel of checkboxes for the concepts an option can fulfil, placed below a parent
 * component, and writes the ticked concepts back into the option. show() uses the option's type to
 * decide whether to collapse the panel or render it. render() resolves the option's first readable
 * path requirement and treats its "type" requirements as destinations. It then builds checkboxes
 * from the Config lists of each destination and from a "free" group. Every checkbox is registered
 * in the checkboxes map under a "destination_concept" key, so apply() always reflects what the
 * last show() rendered. Per-concept info texts are kept in Config under requirement_info and
 * appear as tooltips.
 */
package de.valnelio.soulstone.options.ui;

import de.valnelio.azatothbasic.configuration.Config;
import de.valnelio.azatothbasic.configuration.PropertyCanNotBeWrittenException;
import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.Requirement;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.data.options.Path;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ConceptEditor extends JPanel {

  private static final long serialVersionUID = 7749667977123495900L;
  /**
   * Joins a lowercased destination and a trimmed concept into a checkbox key, e.g. "healer" and
   * "reviving" give "healer_reviving"; these keys are compared with the option's fulfilled
   * concepts.
   */
  private static final String SEPARATOR = "_";
  /**
   * The container this panel removes itself from and re-adds itself to at BorderLayout.SOUTH;
   * render() and collapse() refresh it with updateUI().
   */
  private JComponent parent;
  private JPanel paContent;
  private Storage db;
  /**
   * Maps each concept key to its checkbox for the currently rendered panel only; it is cleared on
   * every render and collapse, and apply() builds its list from it.
   */
  private Map<String, JCheckBox> checkboxes;
  /**
   * The shown option's concepts, kept when a path requirement of it could not be read.
   */
  private List<String> unshownConcepts;

  /**
   * The content grid sits at NORTH of a BorderLayout host, so rows keep their preferred height
   * instead of stretching over the scroll viewport; horizontal scrolling is disabled.
   */
  public ConceptEditor(JComponent parent, Storage db) {
    super(new GridLayout(1, 1));
    this.parent = parent;
    this.db = db;
    this.checkboxes = new HashMap<>();
    this.paContent = new JPanel(new GridLayout(0, 1));
    JPanel paContentHost = new JPanel(new BorderLayout());
    paContentHost.add(this.paContent, BorderLayout.NORTH);
    JScrollPane jsp = new JScrollPane(paContentHost, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    jsp.setBorder(BorderFactory.createEmptyBorder());
    this.add(jsp);
  }

  /**
   * Resets unshownConcepts first, so a failed path lookup for a previous option cannot make
   * apply() keep concepts for this one.
   */
  public void show(Option option) {
    this.unshownConcepts = null;
    if (option == null) {
      collapse();
    } else {
      // The listed types never get a concept panel; every other type is rendered.
      switch (option.getType()) {
        case "subDocument":
        case "path":
        case "destination":
        case "race":
        case "skill":
        case "none":
        case "enchantment":
        case "pathSegment": {
          collapse();
          break;
        }
        default: {
          render(option);
        }
      }
    }
  }

  /**
   * After this, checkboxes is empty and unshownConcepts is null, so a following apply() sets an
   * empty concept list.
   */
  private void collapse() {
    this.parent.remove(this);
    this.checkboxes.clear();
    this.parent.updateUI();
  }

  /**
   * The panel is removed and emptied up front and re-added only once a path is resolved; with no
   * readable path it stays hidden with no checkboxes.
   */
  private void render(Option option) {
    this.parent.remove(this);
    this.paContent.removeAll();
    this.checkboxes.clear();
    Path required = null;
    List<String> requiredDestinations = new ArrayList<>();
    for (Requirement r : option.getRequirements()) {
      // Only the first path requirement that resolves is used; later path requirements are skipped
      // once required is set.
      if (required == null) {
        if (r.getRequirementType().equals("path")) {
          String requiredPathId = r.getRequired();
          try {
            Document doc = this.db.get("path", requiredPathId);
            required = (Path) Option.convert(doc);
          } catch (Exception e) {
            // the required path stays unresolved, and apply() keeps the option's concepts
            this.unshownConcepts = option.getFulfilledConcepts();
          }
        }
      }
      // Both checks run for every requirement, so "type" requirements are collected regardless of
      // where the path requirement appears; blank values are skipped.
      if (r.getRequirementType().equals("type")) {
        String requiredDestination = r.getRequired();
        if (StringToolkit.hasContent(requiredDestination)) {
          requiredDestinations.add(requiredDestination);
        }
      }
    }
    Collections.sort(requiredDestinations); // let's view the destinations in alphabetical order
    if (required != null) {
      List<String> concepts = option.getFulfilledConcepts();
      // Options attached to the path are used to count, per concept, how many of them already
      // fulfil it.
      List<Option> pathOptions = getOptionsForPath(required);
      for (String destination : requiredDestinations) {
        // Lowercased so the Config section and the key agree, e.g. "Healer" reads section "healer"
        // and gives keys like "healer_reviving".
        destination = destination.toLowerCase();
        this.paContent.add(SwingToolkit.buildLabel(" " + StringToolkit.formatWord(destination), null, true));
        // Each Config value is a comma-separated list; "must" concepts are bold, "may" plain and
        // "dmg" italic, and each entry is trimmed, so "a, b" gives "a" and "b".
        for (String concept : Config.get(destination, "must").split(",")) {
          concept = concept.trim();
          JCheckBox cb = new JCheckBox(StringToolkit.formatWord(concept));
          Font cbFont = cb.getFont();
          cb.setFont(new Font(cbFont.getName(), Font.BOLD, cbFont.getSize()));
          String key = destination + SEPARATOR + concept;
          cb.setSelected(concepts.contains(key));
          finishCheckBox(cb, key, pathOptions);
        }
        for (String concept : Config.get(destination, "may").split(",")) {
          concept = concept.trim();
          JCheckBox cb = new JCheckBox(StringToolkit.formatWord(concept));
          Font cbFont = cb.getFont();
          cb.setFont(new Font(cbFont.getName(), Font.PLAIN, cbFont.getSize()));
          String key = destination + SEPARATOR + concept;
          cb.setSelected(concepts.contains(key));
          finishCheckBox(cb, key, pathOptions);
        }
        for (String concept : Config.get(destination, "dmg").split(",")) {
          concept = concept.trim();
          JCheckBox cb = new JCheckBox(StringToolkit.formatWord(concept));
          Font cbFont = cb.getFont();
          cb.setFont(new Font(cbFont.getName(), Font.ITALIC, cbFont.getSize()));
          String key = destination + SEPARATOR + concept;
          cb.setSelected(concepts.contains(key));
          finishCheckBox(cb, key, pathOptions);
        }
      }
      // The free group has only "must" and "may" lists, with keys prefixed "free_".
      this.paContent.add(SwingToolkit.buildLabel(" Free", null, true));
      for (String concept : Config.get("free", "must").split(",")) {
        concept = concept.trim();
        JCheckBox cb = new JCheckBox(StringToolkit.formatWord(concept));
        Font cbFont = cb.getFont();
        cb.setFont(new Font(cbFont.getName(), Font.BOLD, cbFont.getSize()));
        String key = "free" + SEPARATOR + concept;
        cb.setSelected(concepts.contains(key));
        finishCheckBox(cb, key, pathOptions);
      }
      for (String concept : Config.get("free", "may").split(",")) {
        concept = concept.trim();
        JCheckBox cb = new JCheckBox(StringToolkit.formatWord(concept));
        Font cbFont = cb.getFont();
        cb.setFont(new Font(cbFont.getName(), Font.PLAIN, cbFont.getSize()));
        String key = "free" + SEPARATOR + concept;
        cb.setSelected(concepts.contains(key));
        finishCheckBox(cb, key, pathOptions);
      }
      this.parent.add(this, BorderLayout.SOUTH);
    }
    this.parent.updateUI();
  }

  /**
   * Scans every document of every container except "rules", converting each and keeping those
   * OptionEditor.attachedToPath accepts, so each render costs a pass over the whole store.
   */
  private List<Option> getOptionsForPath(Path path) {
    List<Option> result = new ArrayList<>();
    for (String container : this.db.silentGetContainers()) {
      if (!container.equals("rules")) {
        for (Document doc : this.db.silentGetDocuments(container, 0, Integer.MAX_VALUE)) {
          Option option = Option.convert(doc);
          if (option != null && OptionEditor.attachedToPath(option, path)) {
            result.add(option);
          }
        }
      }
    }
    return result;
  }

  /**
   * Wraps the checkbox with an info button and adds it as one row. The info tooltip is set first;
   * when options on the path fulfil the key, the label gets a count, e.g. "Reviving (2)", and the
   * tooltip is replaced by their names.
   */
  private void finishCheckBox(JCheckBox cb, String key, List<Option> pathOptions) {
    this.checkboxes.put(key, cb);
    JPanel pa = new JPanel(new BorderLayout());
    pa.add(cb, BorderLayout.CENTER);
    // Keeps rows short; the width is stretched anyway by the CENTER slot.
    cb.setPreferredSize(new Dimension(10, 15));
    String info = getInfo(key);
    if (StringToolkit.hasContent(info)) {
      applyTooltip(key, cb);
    }
    List<String> matching = new ArrayList<>();
    for (Option o : pathOptions) {
      if (o.getFulfilledConcepts().contains(key)) {
        // we found an option that fulfils this concept
        matching.add(o.getName() + " (" + o.getType() + ")");
      }
    }
    if (!matching.isEmpty()) {
      String text = cb.getText();
      text += " (";
      text += matching.size();
      text += ")";
      cb.setText(text);
      StringBuilder sb = new StringBuilder("<html>");
      sb.append(ListToolkit.convertToString(matching, "<br>"));
      sb.append("</html>");
      cb.setToolTipText(sb.toString());
    }
    // let's add the INFO button
    JButton bu = SwingToolkit.buildButton("", (ActionEvent ae) -> {
      editInfo(cb, key);
    });
    pa.add(bu, BorderLayout.EAST);
    this.paContent.add(pa);
  }

  /**
   * The text is saved however the dialog is closed. The new info tooltip replaces any list of
   * matching options, and the title carries the count suffix from the label.
   */
  private void editInfo(JCheckBox cb, String key) {
    JTextArea ta = SwingToolkit.buildTextArea(getInfo(key), true);
    JScrollPane jsp = new JScrollPane(ta, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    jsp.setPreferredSize(new Dimension(500, 400));
    JOptionPane.showMessageDialog(this, jsp, "Edit info for " + cb.getText(), JOptionPane.PLAIN_MESSAGE);
    String info = ta.getText().trim();
    setInfo(key, info);
    applyTooltip(key, cb);
  }

  /**
   * Config holds the info on one line with "|" standing for line breaks; any failure to read it
   * yields null.
   */
  private String getInfo(String key) {
    try {
      return Config.get("requirement_info", trimKey(key)).replace("|", "\n");
    } catch (Exception idc) {
      return null;
    }
  }

  /**
   * A null info throws on trim and is caught, leaving the tooltip unchanged; line breaks become
   * <br/> for the HTML tooltip.
   */
  private void applyTooltip(String key, JCheckBox cb) {
    String info = getInfo(key);
    try {
      info = info.trim();
      info = info.replace("\n", "<br/>");
      cb.setToolTipText("<html>" + info + "</html>");
    } catch (Exception e) {
      // it doesn't matter, we just don't set the tooltip text
    }
  }

  private void setInfo(String key, String info) {
    try {
      // Line breaks are stored as "|" so getInfo can restore them; a "|" typed by the user
      // therefore also comes back as a line break.
      Config.set("requirement_info." + trimKey(key), info.replace("\n", "|").trim());
    } catch (PropertyCanNotBeWrittenException e) {
      // the info is just not saved
      JOptionPane.showMessageDialog(this, "The info could not be saved.", "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Turns a key into a Config property name, e.g. "healer_mending conditions" becomes
   * "healer_mending_conditions".
   */
  private String trimKey(String key) {
    return key.replaceAll(" ", "_");
  }

  /**
   * Replaces the option's concepts with the selected keys of the shown panel (none once it is
   * collapsed). Concepts the editor did not show are dropped. The list follows HashMap order.
   * When no path was shown because a required path could not be read, the concepts stay.
   */
  public void apply(Option o) {
    if (this.unshownConcepts != null && this.checkboxes.isEmpty()) {
      o.setFulfilledConcepts(this.unshownConcepts);
      return;
    }
    List<String> concepts = new ArrayList<>();
    for (String concept : this.checkboxes.keySet()) {
      if (this.checkboxes.get(concept).isSelected()) {
        concepts.add(concept);
      }
    }
    o.setFulfilledConcepts(concepts);
  }

}
