/*
 * Helpers that let a test operate an OptionEditor, or any panel, inside a real Swing frame and
 * then read what reached storage. Every touch of a component goes through onEdt or run, which
 * execute on the event dispatch thread and block the caller until done, rethrowing any exception
 * wrapped in IllegalStateException. Private fields are reached by reflection through field, and
 * components are found by the recursive search in all. Buttons are pressed with click, which waits
 * and fails on any showing dialog, or with clickLater, which must be followed by dialog or answer
 * to handle the modal dialog the press opens. waitFor and dialog poll every 50 ms for up to
 * TIMEOUT milliseconds.
 */
package de.valnelio.soulstone.options.ui;

import de.valnelio.azatothbasic.configuration.Config;
import de.valnelio.azatothbasic.implementations.configuration.FileBasedConfigurationManager;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.data.options.Path;
import de.valnelio.soulstone.chargen.management.DatabaseCharacterManagement;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives an OptionEditor (or any panel) in a frame as a user would: buttons are clicked on the
 * event thread, modal dialogs are awaited and answered through their JOptionPane.
 */
class EditorDriver {

  /**
   * Upper bound in milliseconds (30 seconds) for each polling loop in dialog and waitFor.
   */
  static final long TIMEOUT = 30000;

  final Storage db;
  final OptionEditor editor;

  EditorDriver(Storage db) {
    // the settings shipped with the suite, which Application reads from default/
    Config.setConfigurationManager(new FileBasedConfigurationManager("default", true));
    this.db = db;
    // Built on the event thread because Swing components belong there; the editor and its
    // character management share the one storage passed in.
    this.editor = onEdt(() -> new OptionEditor(db, new DatabaseCharacterManagement(db)));
    show(editor);
  }

  /**
   * Wraps the component in a new 1400x900 frame and makes it visible; nothing here disposes the
   * frame, so each call leaves another window open.
   */
  static void show(Component panel) {
    run(() -> {
      JFrame frame = new JFrame("test");
      frame.add(panel);
      frame.setSize(1400, 900);
      frame.setVisible(true);
    });
  }

  /**
   * Returns the callable's result as computed on the event dispatch thread. On that thread it
   * calls directly, because invokeAndWait from the event thread itself would throw. Elsewhere it
   * blocks in invokeAndWait, and an exception from the callable is carried out through failure, so
   * the caller sees it wrapped once in IllegalStateException.
   */
  static <T> T onEdt(Callable<T> call) {
    if (SwingUtilities.isEventDispatchThread()) {
      try {
        return call.call();
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }
    // These holders let the lambda hand its result or failure back across threads; both are read
    // only after invokeAndWait has returned.
    AtomicReference<T> result = new AtomicReference<>();
    AtomicReference<Exception> failure = new AtomicReference<>();
    try {
      SwingUtilities.invokeAndWait(() -> {
        try {
          result.set(call.call());
        } catch (Exception e) {
          failure.set(e);
        }
      });
    } catch (Exception e) {
      // Reached when the waiting thread is interrupted or an Error escapes the callable, which the
      // inner catch does not take.
      throw new IllegalStateException(e);
    }
    if (failure.get() != null) {
      throw new IllegalStateException(failure.get());
    }
    return result.get();
  }

  static void run(Runnable runnable) {
    // Returning null turns the runnable into a Callable, with the same blocking and wrapping rules
    // as onEdt.
    onEdt(() -> {
      runnable.run();
      return null;
    });
  }

  /**
   * Reads a field declared directly on the owner's runtime class, so a field inherited from a
   * superclass is not found and ends in IllegalStateException. The cast to T is unchecked: a wrong
   * expected type fails only where the caller uses the value. The read runs on the calling thread,
   * not the event thread.
   */
  @SuppressWarnings("unchecked")
  static <T> T field(Object owner, String name) {
    try {
      Field f = owner.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return (T) f.get(owner);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Depth-first search below root, root itself excluded; a match that is also a Container is
   * searched too, so nested matches follow their parent. Results keep getComponents order, which
   * is why callers take get(0) as the first match.
   */
  static <T extends Component> List<T> all(Container root, Class<T> type, Predicate<T> filter) {
    List<T> result = new ArrayList<>();
    for (Component c : root.getComponents()) {
      if (type.isInstance(c) && filter.test(type.cast(c))) {
        result.add(type.cast(c));
      }
      if (c instanceof Container) {
        result.addAll(all((Container) c, type, filter));
      }
    }
    return result;
  }

  static AbstractButton button(Container root, String text) {
    // Text must match exactly, case included; with several matches the first in tree order wins,
    // and none is an AssertionError.
    List<AbstractButton> found = onEdt(() -> all(root, AbstractButton.class, b -> text.equals(b.getText())));
    if (found.isEmpty()) {
      throw new AssertionError("no button " + text);
    }
    return found.get(0);
  }

  /** Clicks and returns once the click's work is done; a dialog it opens fails the test. */
  static void click(Container root, String text) {
    AbstractButton b = button(root, text);
    // The press is queued, then the empty run waits behind it on the event queue, so when run
    // returns the press and its synchronous work are done. A modal dialog opened by the press
    // keeps pumping events, so the empty task still completes and the loop below can find the
    // dialog.
    SwingUtilities.invokeLater(b::doClick);
    run(() -> {});
    // Any showing dialog here is unexpected: it is closed with CLOSED_OPTION so the blocked press
    // can finish, and its title and message become the failure text.
    for (Window w : Window.getWindows()) {
      if (w instanceof JDialog && w.isShowing()) {
        JOptionPane pane = all((JDialog) w, JOptionPane.class, p -> true).get(0);
        run(() -> pane.setValue(JOptionPane.CLOSED_OPTION));
        throw new AssertionError(((JDialog) w).getTitle() + ": " + pane.getMessage());
      }
    }
  }

  /** Clicks without waiting, for clicks that open a modal dialog. */
  static void clickLater(Container root, String text) {
    AbstractButton b = button(root, text);
    // Returns at once; the caller must then answer the dialog, or the press stays blocked inside
    // it.
    SwingUtilities.invokeLater(b::doClick);
  }

  static JDialog dialog(String title) {
    // Polls all windows every 50 ms for a showing JDialog with exactly this title; the first match
    // is returned, and none within TIMEOUT is an AssertionError.
    long end = System.currentTimeMillis() + TIMEOUT;
    while (System.currentTimeMillis() < end) {
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
          return (JDialog) w;
        }
      }
      sleep(50);
    }
    throw new AssertionError("no dialog " + title);
  }

  /** Waits for the dialog and answers it with the JOptionPane value (e.g. OK_OPTION). */
  static void answer(String title, int value) {
    JDialog d = dialog(title);
    // Setting the value on the dialog's JOptionPane closes it, and the blocked JOptionPane call
    // receives that value; waiting for the dialog to hide makes the caller continue only after
    // that.
    run(() -> all(d, JOptionPane.class, p -> true).get(0).setValue(value));
    waitFor(() -> !d.isShowing());
  }

  /**
   * Evaluates the condition on the event thread every 50 ms until it is true; an exception in it
   * ends the wait at once, wrapped in IllegalStateException, and a timeout message shows only the
   * lambda's toString.
   */
  static void waitFor(Callable<Boolean> condition) {
    long end = System.currentTimeMillis() + TIMEOUT;
    while (System.currentTimeMillis() < end) {
      if (onEdt(condition)) {
        return;
      }
      sleep(50);
    }
    throw new AssertionError("condition not met in time: " + condition);
  }

  static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      // Restores the interrupt flag instead of failing; the calling loop keeps polling until its
      // deadline.
      Thread.currentThread().interrupt();
    }
  }

  // editor specific

  JList<Option> contexts() {
    // The editor accessors read private fields by name, so renaming those fields breaks them at
    // run time rather than at compile time.
    return field(editor, "liContexts");
  }

  JList<Option> options() {
    return field(editor, "liOptions");
  }

  SingleOptionEditorPanel panel() {
    return field(editor, "currentOptionPanel");
  }

  void type(String type) {
    JComboBox<String> cb = field(editor, "cbType");
    // The value must be one of the box's items, otherwise the selection does not change.
    run(() -> cb.setSelectedItem(type));
  }

  void click(String text) {
    click(editor, text);
  }

  void clickLater(String text) {
    clickLater(editor, text);
  }

  static List<String> names(JList<Option> list) {
    // Taken on the event thread so the names reflect one consistent state of the model, in model
    // order.
    return onEdt(() -> {
      List<String> names = new ArrayList<>();
      for (int i = 0; i < list.getModel().getSize(); i++) {
        names.add(list.getModel().getElementAt(i).getName());
      }
      return names;
    });
  }

  static void select(JList<Option> list, String name) {
    // Waits first for an entry of that name, which covers lists that fill later, then selects the
    // first entry carrying it. Clearing first makes selecting the already selected entry again
    // still register as a change.
    waitFor(() -> names(list).contains(name));
    run(() -> {
      list.clearSelection();
      for (int i = 0; i < list.getModel().getSize(); i++) {
        if (name.equals(list.getModel().getElementAt(i).getName())) {
          list.setSelectedIndex(i);
          return;
        }
      }
    });
  }

  /** Selects the context of the current type with this name and loads it. */
  void load(String type, String name) {
    select(contexts(), name);
    // The button text is "load " plus the type, for example "load path" for type "path".
    click("load " + type);
  }

  void selectOption(String name) {
    select(options(), name);
  }

  /** Sets a text field of the given owner (a private JTextField member) on the event thread. */
  static void setText(Object owner, String fieldName, String text) {
    // Works for any text component held in the field, and only for a field declared by the owner's
    // own class.
    javax.swing.text.JTextComponent tf = field(owner, fieldName);
    run(() -> tf.setText(text));
  }

  static List<Option> stored(Storage db, String type) {
    // Every document of the container (offset 0, limit Integer.MAX_VALUE) is read straight from
    // storage and converted into its Option subtype.
    return db.silentGetDocuments(type, 0, Integer.MAX_VALUE).stream().map(Option::convert).collect(Collectors.toList());
  }

  static Option stored(Storage db, String type, String id) {
    return Option.convert(db.silentGet(type, id));
  }

  static Option storedNamed(Storage db, String type, String name) {
    // First option with exactly this name, or null when there is none.
    return stored(db, type).stream().filter(o -> name.equals(o.getName())).findFirst().orElse(null);
  }

  /**
   * Stores a new Path of that name under container "path" and returns it, so a test can attach
   * requirements to a path already present in storage.
   */
  static Path path(Storage db, String name) {
    Path path = new Path();
    path.setName(name);
    db.silentStore("path", path);
    return path;
  }
}
