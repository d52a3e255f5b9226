/*
 * Checks the Rules tab by building a RulesEditor on RAM storage inside a visible frame and driving
 * it through small helpers. Buttons are clicked and text fields set on the event thread, and
 * private fields such as the tree and the rule editor are read by name through reflection. Results
 * are checked both in storage and in the label texts the tree shows.
 */
package de.valnelio.soulstone.rules.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.valnelio.azatothbasic.implementations.storage.RAMStorage;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.soulstone.rules.data.Rule;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * The Rules tab: new rule, edit and save, the filter, Info and Remove.
 */
public class RulesEditorTest {

  /**
   * Searches the component tree depth-first. A parent is added before its children, and the root
   * itself is never included.
   */
  private static <T extends Component> List<T> all(Container root, Class<T> type) {
    List<T> result = new ArrayList<>();
    for (Component c : root.getComponents()) {
      if (type.isInstance(c)) {
        result.add(type.cast(c));
      }
      if (c instanceof Container) {
        result.addAll(all((Container) c, type));
      }
    }
    return result;
  }

  /**
   * invokeAndWait blocks until the task has run, so an action that opens a modal dialog must not
   * go through here.
   */
  private static void edt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  private static void click(Container root, String text) throws Exception {
    // Clicks the first button whose text equals the given text exactly; with no match, get throws
    // NoSuchElementException.
    edt(() -> all(root, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get().doClick());
  }

  private static void set(Object owner, String field, String text) throws Exception {
    // getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
    // is not found.
    Field f = owner.getClass().getDeclaredField(field);
    f.setAccessible(true);
    JTextComponent tf = (JTextComponent) f.get(owner);
    edt(() -> tf.setText(text));
  }

  private static Object get(Object owner, String field) throws Exception {
    Field f = owner.getClass().getDeclaredField(field);
    f.setAccessible(true);
    return f.get(owner);
  }

  private static List<Rule> rules(Storage db) {
    // A take of Integer.MAX_VALUE reads the whole container.
    return db.silentGetDocuments(RulesEditor.CONTAINER, 0, Integer.MAX_VALUE).stream().map(Rule::new).collect(Collectors.toList());
  }

  private static List<String> treeLines(RulesTree tree) throws Exception {
    List<String> lines = new ArrayList<>();
    // Label texts are trimmed, so leading or trailing spaces do not affect the comparisons.
    edt(() -> all(tree, JLabel.class).forEach(l -> lines.add(l.getText().trim())));
    return lines;
  }

  /**
   * Polls every 50 ms for up to 30 seconds and fails with an AssertionError rather than returning
   * a boolean.
   */
  private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 30000;
    while (!condition.call()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("condition not met in time");
      }
      Thread.sleep(50);
    }
  }

  @Test
  public void newEditSaveFilterInfoAndRemove() throws Exception {
    Storage db = new RAMStorage();
    Rule other = new Rule();
    other.setName("Cover");
    other.setCategory("combat");
    other.setTriggers(List.of("cover"));
    db.silentStore(RulesEditor.CONTAINER, other);
    RulesEditor editor = new RulesEditor(db);
    edt(() -> {
      JFrame frame = new JFrame("rules");
      frame.add(editor);
      frame.setSize(1000, 700);
      frame.setVisible(true);
    });
    RulesTree tree = (RulesTree) get(editor, "tree");
    RuleEditor ruleEditor = (RuleEditor) get(editor, "editor");

    click(editor, "New rule");
    // New rule stores a rule at once, next to Cover, before anything is edited.
    assertEquals(2, rules(db).size());
    Rule created = rules(db).stream().filter(r -> !"Cover".equals(r.getName())).findFirst().get();
    // Selecting the new rule loads it into the rule editor, whose fields are then set.
    edt(() -> tree.select(created));
    set(ruleEditor, "tfName", "Flanking");
    set(ruleEditor, "tfCategory", "Combat");
    set(ruleEditor, "tfTriggerWords", "Flank; flanking");
    set(ruleEditor, "tfReferences", "Cover; Opportunity");
    set(ruleEditor, "taText", "Two allies on opposite sides grant an advantage.");
    click(ruleEditor, "save");
    Rule saved = rules(db).stream().filter(r -> r.getID().equals(created.getID())).findFirst().get();
    assertEquals("Flanking", saved.getName());
    // Values are normalised on save. Combat becomes combat, and "Flank; flanking" is split at the
    // semicolon, trimmed and lower-cased to flank and flanking.
    assertEquals("combat", saved.getCategory());
    assertEquals(List.of("flank", "flanking"), saved.getTriggers());
    assertEquals(List.of("cover", "opportunity"), saved.getReferences());
    assertEquals("Two allies on opposite sides grant an advantage.", saved.getText());
    // The tree refresh is awaited rather than assumed.
    waitFor(() -> treeLines(tree).containsAll(List.of("Flanking", "Cover")));

    set(tree, "tfFilter", "flan");
    // The filter flan matches Flanking but not Cover.
    waitFor(() -> treeLines(tree).contains("Flanking") && !treeLines(tree).contains("Cover"));
    set(tree, "tfFilter", "");

    // The Info dialog is modal, so the click is posted with invokeLater, and the loop below looks
    // for the showing dialog by its title.
    SwingUtilities.invokeLater(() -> all(editor, AbstractButton.class).stream().filter(b -> "Info".equals(b.getText())).findFirst().get().doClick());
    JDialog info = null;
    while (info == null) {
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing() && "Unresolved references".equals(((JDialog) w).getTitle())) {
          info = (JDialog) w;
        }
      }
      Thread.sleep(50);
    }
    // The dialog is copied into an effectively final local so the lambdas below can use it.
    JDialog infoDialog = info;
    List<String> text = new ArrayList<>();
    edt(() -> text.add(all(infoDialog, JTextArea.class).get(0).getText()));
    // Of Flanking's references only opportunity is reported, since cover names the existing Cover
    // rule.
    assertEquals("opportunity: Flanking", text.get(0));
    // Setting the option pane's value closes the dialog it was shown in.
    edt(() -> all(infoDialog, JOptionPane.class).get(0).setValue(JOptionPane.OK_OPTION));

    edt(() -> tree.select(saved));
    click(editor, "Remove");
    // Only Cover remains in storage, and the next line checks that Flanking is also gone from the
    // tree.
    assertEquals(List.of("Cover"), rules(db).stream().map(Rule::getName).collect(Collectors.toList()));
    assertTrue(treeLines(tree).stream().noneMatch(l -> l.equals("Flanking")));
  }

  @Test
  public void ruleWithSpacesAroundItsCategoryIsListed() throws Exception {
    Storage db = new RAMStorage();
    Rule rule = new Rule();
    rule.setName("Flanking");
    // The trailing space in the category is the case under test; the tree is built directly,
    // without a frame.
    rule.setCategory("combat ");
    db.silentStore(RulesEditor.CONTAINER, rule);
    assertTrue(treeLines(new RulesTree(db, RulesEditor.CONTAINER)).contains("Flanking"));
  }
}
