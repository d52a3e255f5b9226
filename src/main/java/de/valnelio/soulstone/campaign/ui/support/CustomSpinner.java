package de.valnelio.soulstone.campaign.ui.support;

import de.valnelio.azatothbasic.toolkit.MathToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.campaign.ui.UI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Imitates a spinner borrowed from Swing. Like Swing-spinners it has 2 buttons and works according to a model.
 *
 */
public class CustomSpinner extends JPanel {
  private static final long serialVersionUID = -3158131137132588897L;
  private SpinnerNumberModel model;
  private JButton buPlus;
  private JButton buMinus;
  private JTextField valueField;
  private List<ChangeListener> listeners;
  private Object value;

  /**
   * Default CTOR
   *
   * @param model the number model backing this spinner
   */
  public CustomSpinner(SpinnerNumberModel model) {
    super(new BorderLayout());
    this.model = model;
    this.value = model.getValue();
    setOpaque(false);
    listeners = new ArrayList<>();
    this.buPlus = bu("+", ae -> issueChange(model.getNextValue()));
    this.buMinus = bu("-", ae -> issueChange(model.getPreviousValue()));
    add(buPlus, BorderLayout.EAST);
    add(buMinus, BorderLayout.WEST);
    this.valueField = new JTextField(s(value));
    valueField.setBackground(UI.COLOR_BACKGROUND_INPUT);
    valueField.setForeground(UI.COLOR_FOREGROUND_INPUT);
    valueField.setFont(UI.FONT_INPUT);
    valueField.setHorizontalAlignment(SwingConstants.RIGHT);
    valueField.setBorder(BorderFactory.createEmptyBorder(3, 3, 0, 3));
    valueField.setPreferredSize(new Dimension(valueField.getFont().getSize() * 5, 0));
    // Every edit is sent on as a change request, including partial input such as "-".
    valueField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void removeUpdate(DocumentEvent e) {
        issueChange(valueField.getText());
      }

      @Override
      public void insertUpdate(DocumentEvent e) {
        issueChange(valueField.getText());
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        issueChange(valueField.getText());
      }
    });
    add(valueField, BorderLayout.CENTER);
    // External changes to the model are mirrored into the field and forwarded to own listeners.
    model.addChangeListener(ce -> issueModelRead());
  }

  /**
   * @param text the button caption
   * @param ae   the action to perform on click
   * @return a new colored button
   */
  private JButton bu(String text, ActionListener ae) {
    JButton bu = new JButton(text);
    bu.addActionListener(ae);
    bu.setBackground(UI.COLOR_BACKGROUND_BUTTON);
    bu.setForeground(UI.COLOR_FOREGROUND_BUTTON);
    bu.setOpaque(true);
    bu.setFont(UI.FONT_TECH);
    bu.setBorderPainted(false);
    return bu;
  }

  /**
   * Issues the change in the Event-Dispatch-Thread directly from external
   *
   * @param issuedValue the requested value
   */
  private void issueChange(final Object issuedValue) {
    // Deferred because Swing forbids changing a document from inside its own listener, so calling
    // setText while the user types would throw. The request is parsed later on the event thread.
    SwingUtilities.invokeLater(() -> performChange(issuedValue));
  }

  /**
   * Issues a read in the Event-Dispatch-Thread indirectly from model change
   */
  private void issueModelRead() {
    SwingUtilities.invokeLater(this::performModelRead);
  }

  /**
   * Performs a change request.
   *
   * @param issuedValue should represent an Integer or a Double value.
   */
  private synchronized void performChange(Object issuedValue) {
    // Exit if somehow the value equals the issued value
    if (stringEquals(issuedValue, value)) {
      return;
    }
    // Try to read integer format first
    try {
      // Integer format is tried first. With a Double model this branch fails even for "5", so such
      // input falls through to the double branch. Out-of-range input is clamped, e.g. "15" with
      // maximum 10 becomes 10.
      int issuedInt = Integer.parseInt(s(issuedValue));
      if (model.getValue() instanceof Double) {
        throw new NumberFormatException(s(issuedValue));
      }
      int min = model.getMinimum() != null ? (Integer) model.getMinimum() : Integer.MIN_VALUE;
      int max = model.getMaximum() != null ? (Integer) model.getMaximum() : Integer.MAX_VALUE;
      issuedInt = MathToolkit.restrict(issuedInt, min, max);
      model.setValue(issuedInt);
    } catch (Exception idc) {
      try {
        // was not integer format so try doubles
        double issuedDouble = Double.parseDouble(s(issuedValue));
        if (model.getValue() instanceof Integer) {
          throw new NumberFormatException(s(issuedValue));
        }
        double min = model.getMinimum() != null ? (Double) model.getMinimum() : -Double.MAX_VALUE;
        double max = model.getMaximum() != null ? (Double) model.getMaximum() : Double.MAX_VALUE;
        issuedDouble = MathToolkit.restrict(issuedDouble, min, max);
        model.setValue(issuedDouble);
      } catch (Exception e) {
        // invalid input is ignored
      }
    }
    // Runs even when parsing failed, so invalid or empty text is replaced by the current model
    // value, and clamped values are written back into the field.
    issueModelRead();
  }

  /**
   * Performs a model update.
   */
  private synchronized void performModelRead() {
    Object newValue = model.getValue();
    // Text is rewritten only when it differs, so the document events raised by setText end in
    // no-ops instead of a loop.
    if (!stringEquals(newValue, valueField.getText())) {
      valueField.setText(s(newValue));
    }
    // Own listeners hear only of changes in the string form, so setting the same value twice is
    // reported once.
    if (!stringEquals(newValue, this.value)) {
      this.value = newValue;
      // forward new value summary
      notifyOwnListeners();
    }
  }

  // Overriding Swing for neat changes

  @Override
  public void setBackground(Color bg) {
    super.setBackground(bg);
    // The JPanel constructor installs its defaults through these setters while valueField is still
    // null.
    if (valueField != null) {
      valueField.setBackground(bg);
    }
  }

  @Override
  public void setForeground(Color fg) {
    super.setForeground(fg);
    if (valueField != null) {
      valueField.setForeground(fg);
    }
  }

  @Override
  public void setFont(Font font) {
    // The JPanel constructor calls this before valueField is assigned.
    if (valueField != null) {
      valueField.setFont(font);
    }
    super.setFont(font);
  }

  /**
   * Adds a {@link ChangeListener} that is notified when the value was changed
   *
   * @param listener could be anything unless null
   */
  public synchronized void addChangeListener(ChangeListener listener) {
    if (listener != null) {
      this.listeners.add(listener);
    }
  }

  /**
   * Removes the given listener if present.
   *
   * @param listener could be anything
   */
  public synchronized void removeChangeListener(ChangeListener listener) {
    this.listeners.remove(listener);
  }

  /**
   * @return inner {@link ChangeListener}-collection as retrieval
   */
  public synchronized List<ChangeListener> getChangeListeners() {
    // Notification uses a copy, so listeners may add or remove listeners while being notified.
    return new ArrayList<>(listeners);
  }

  /**
   * Notifies all listeners internally
   */
  private void notifyOwnListeners() {
    // Queued as well, so listeners run after the current model read has finished.
    SwingUtilities.invokeLater(() -> {
      // Create event internal here to put the self reference and to spare ourselves to create each for each handler
      final ChangeEvent innerEvent = new ChangeEvent(this);
      for (ChangeListener listener : getChangeListeners()) {
        listener.stateChanged(innerEvent);
      }
    });
  }

  /**
   * @return the user-held value; could be Integer or Double
   */
  public Object getValue() {
    // This is the last value read from the model. It can lag behind the model or the field until
    // the queued read has run.
    return value;
  }

  // Some wicked string operations

  /**
   * @param o1 first object
   * @param o2 second object
   * @return whether both objects have the same string representation
   */
  private static boolean stringEquals(Object o1, Object o2) {
    return s(o1).equals(s(o2));
  }

  /**
   * @param o
   * @return the string variant representing the object
   */
  private static String s(Object o) {
    return StringToolkit.toString(o);
  }
}
