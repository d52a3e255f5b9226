package de.valnelio.soulstone.campaign.ui.support;

import de.valnelio.soulstone.campaign.ui.UI;

import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A simple panel with some default functionality in one line (like Swing)
 *
 */
public class CustomValueSelector extends JPanel {
  private static final long serialVersionUID = -3642827722746049314L;
  private List<String> values;
  private List<BufferedImage> valueIcons;
  private List<String> tooltips;
  private JLabel laIcon;
  private int selectedIndex;
  private BufferedImage currentValueIcon;
  private List<ChangeListener> listeners;
  private boolean centerAll;

  /**
   * Default CTOR; starts with index 0
   *
   * @param icon       for the label on the panel
   * @param tooltip    the general tooltip
   * @param values     to be displayed - should not be altered anymore!
   * @param valueIcons the specific icons - should be mapped to the given values!
   */
  public CustomValueSelector(BufferedImage icon, String tooltip, List<String> values, List<BufferedImage> valueIcons) {
    this(icon, tooltip, values, valueIcons, null);
  }

  /**
   * Default CTOR; starts with index 0
   *
   * @param icon       for the label on the panel
   * @param values     to be displayed - should not be altered anymore!
   * @param valueIcons the specific icons - should be mapped to the given values!
   * @param tooltips   the speficic tooltips for each value - should be mapped to the given values
   */
  public CustomValueSelector(BufferedImage icon, List<String> values, List<BufferedImage> valueIcons, List<String> tooltips) {
    this(icon, null, values, valueIcons, tooltips);
  }

  /**
   * @param icon       for the label on the panel
   * @param tooltip    to be used in that manner
   * @param values     to be used in that manner
   * @param valueIcons to be used in that manner
   * @param tooltips   to be used in that manner
   */
  private CustomValueSelector(BufferedImage icon, String tooltip, List<String> values, List<BufferedImage> valueIcons, List<String> tooltips) {
    // Values must not be empty, because the initial selection reads index 0, and that selection
    // sends no event. Either the general tooltip or the tooltips list must be non-null, because a
    // null list cannot be copied.
    super(new GridLayout(1, 1));
    this.values = values;
    this.valueIcons = valueIcons;
    this.currentValueIcon = null;
    this.selectedIndex = 0;
    this.centerAll = false;
    this.laIcon = new JLabel(new ImageIcon(icon)) {
      private static final long serialVersionUID = -1958954177604390074L;

      @Override
      public void paint(Graphics g) {
        super.paint(g);
        if (currentValueIcon != null) {
          int x;
          int y;
          if (centerAll) {
            // Centered
            x = getWidth() / 2 - currentValueIcon.getWidth() / 2;
            y = getHeight() / 2 - currentValueIcon.getHeight() / 2;
          } else {
            // Bottom-Right
            x = getWidth() - currentValueIcon.getWidth() - 1;
            y = getHeight() - currentValueIcon.getHeight() - 1;
          }
          g.drawImage(currentValueIcon, x, y, null);
        }
      }
    };
    // A general tooltip and per-value tooltips exclude each other; with a general one the list is
    // dropped.
    if (tooltip == null) {
      this.tooltips = new ArrayList<>(tooltips);
    } else {
      this.laIcon.setToolTipText(tooltip);
      tooltips = null;
    }
    this.laIcon.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // Left click steps back, right click steps forward
        if (e.getButton() == MouseEvent.BUTTON1) {
          // There is no wrap-around. At either end the click does nothing and fires no event.
          if (selectedIndex > 0) {
            (selectedIndex)--;
            // setValue resolves by first match, so values should be distinct; stepping onto a
            // later duplicate selects its first copy instead.
            setValue(values.get(selectedIndex), false);
          }
        } else if (e.getButton() == MouseEvent.BUTTON3 && selectedIndex < (values.size() - 1)) {
          (selectedIndex)++;
          setValue(values.get(selectedIndex), false);
        }
      }
    });
    add(laIcon);
    this.listeners = new ArrayList<>();
    setBackground(UI.COLOR_SELECTOR);
    setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
    // set default value from first index
    setValue(values.get(0), true);
  }

  /**
   * @param centerAll whether the value icon is drawn centered instead of bottom-right
   */
  public void setCenterAll(boolean centerAll) {
    this.centerAll = centerAll;
  }

  /**
   * Sets the given value if it is contained
   *
   * @param value
   * @param supressListeners to be self explaining
   */
  public void setValue(String value, boolean supressListeners) {
    int index = -1;
    for (int i = 0; i < values.size() && index < 0; i++) {
      if (values.get(i).equals(value)) {
        index = i;
      }
    }
    // An unknown value changes nothing and fires no event.
    if (index > -1) {
      // Found contains value
      this.selectedIndex = index;
      // If tooltips is shorter than values, the last tooltip set stays.
      if ((tooltips != null) && tooltips.size() > index) {
        // Override main tool tip in favor of specific
        laIcon.setToolTipText(tooltips.get(index));
      }
      if (valueIcons.size() > index) {
        // Use specific icon in favor of thumb
        currentValueIcon = valueIcons.get(index);
      } else {
        // No specific icon found
        currentValueIcon = null;
      }
      // Forces the label to repaint with the new overlay icon.
      updateUI();
      // Notify all listeners unless suppressed
      if (!supressListeners) {
        // Runs on the calling thread and also fires when the value was already selected. Each
        // listener gets its own event.
        for (ChangeListener cl : getListeners()) {
          cl.stateChanged(new ChangeEvent(this));
        }
      }
    }
  }

  /**
   * @return the currently selected value
   */
  public String getValue() {
    return values.get(selectedIndex);
  }

  /**
   * Add a ChangeListener to the value list.
   *
   * @param cl to read any change events
   */
  public synchronized void addChangeListener(ChangeListener cl) {
    if (cl != null) {
      this.listeners.add(cl);
    }
  }

  /**
   * @param cl to remove
   */
  public synchronized void removeChangeListener(ChangeListener cl) {
    this.listeners.remove(cl);
  }

  /**
   * @return this panel`s listeners
   */
  public synchronized List<ChangeListener> getListeners() {
    // Returns a copy, so listeners may unregister while being notified.
    return new ArrayList<>(listeners);
  }
}
