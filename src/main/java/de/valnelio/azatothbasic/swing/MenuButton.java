/*
 * Shows a button that opens and closes a pop-up menu: each click toggles an undecorated,
 * always-on-top dialog holding the components registered with add. When the menu opens, each
 * component is wrapped in its own panel, the panels are stacked top to bottom, and the dialog is
 * placed beside the button by the chosen attachment mode, which the dynamic modes work out from
 * the free screen space around the button. Components flagged to close the menu get a listener on
 * themselves and their children, and disposeMenu removes those listeners again. Registered
 * visibility listeners are told after each opening and each closing.
 */
package de.valnelio.azatothbasic.swing;

import de.valnelio.azatothbasic.swing.support.MenuButtonVisibilityListener;
import de.valnelio.azatothbasic.tools.Pair;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Implements MouseListener so that a click on a non-button part of a closing menu entry disposes
 * the menu.
 */
public class MenuButton extends JButton implements MouseListener {

    private static final long serialVersionUID = 2471831771730632929L;

    /**
     * In the fixed modes the first word is the side of the button the menu appears on and the
     * second is the edge the menu lines up with; for example BOTTOM_RIGHT puts the menu below the
     * button with both right edges aligned. The DYNAMIC modes pick one of the fixed modes from the
     * free screen space each time the menu opens.
     */
    public static final int ATTACHEMENT_DYNAMIC = 0, ATTACHEMENT_DYNAMIC_VERTICAL = 1, ATTACHEMENT_DYNAMIC_HORIZONTAL = 2, ATTACHEMENT_BOTTOM_LEFT = 3,
            ATTACHEMENT_BOTTOM_RIGHT = 4, ATTACHEMENT_RIGHT_BOTTOM = 5, ATTACHEMENT_RIGHT_TOP = 6, ATTACHEMENT_TOP_RIGHT = 7, ATTACHEMENT_TOP_LEFT = 8,
            ATTACHEMENT_LEFT_TOP = 9, ATTACHEMENT_LEFT_BOTTOM = 10;

    /**
     * Menu entries in the order they were added; the Boolean says whether clicking the entry
     * closes the menu.
     */
    private List<Pair<JComponent, Boolean>> menuComponents;
    /**
     * Host panels that received listeners during the current showing, kept so that disposeMenu can
     * remove exactly those listeners.
     */
    private List<JPanel> currentlyDisplayedMenuComponentHosts;

    /**
     * Any value outside the constants falls through to the same dynamic vertical choice in
     * calculateMenuLocation.
     */
    private int attachement = ATTACHEMENT_DYNAMIC_VERTICAL;
    private int lineThickness = 0;
    private Color lineColor = null;
    private Color menuColor = null;

    /**
     * Null while the menu is closed; switchMenu uses this to decide between opening and closing.
     */
    private JDialog menu;

    /**
     * Kept in a field because removeActionListener needs the same instance that was added.
     */
    private ActionListener shutdownActionListener = ae -> {
        disposeMenu();
    };

    private List<MenuButtonVisibilityListener> visbilityListeners;

    public MenuButton(final String text) {
        this(text, null);
    }

    public MenuButton(final Icon icon) {
        this(null, icon);
    }

    public MenuButton(final String text, final Icon icon) {
        super(text, icon);
        this.currentlyDisplayedMenuComponentHosts = new ArrayList<>();
        this.menuComponents = new ArrayList<>();
        this.visbilityListeners = new ArrayList<>();
        // Every press of the button toggles the menu.
        addActionListener(ae -> {
            switchMenu();
        });
    }

    // Customizing:

    public void setAttachment(final int attachement) {
        this.attachement = attachement;
    }

    public void setLineThickness(final int thickness) {
        // Negative values are clamped to 0, and 0 means no border is drawn.
        this.lineThickness = thickness > 0 ? thickness : 0;
    }

    public void setLineColor(final Color lineColor) {
        if (lineColor != null) {
            this.lineColor = lineColor;
            // A colour alone makes the border visible by raising the thickness to 1; a thickness
            // the caller set earlier is kept.
            if (lineThickness < 1) {
                lineThickness = 1;
            }
        }
    }

    public void setMenuColor(final Color menuColor) {
        if (menuColor != null) {
            this.menuColor = menuColor;
        }
    }

    /**
     * Walks the host tree depth first and removes whatever listen attached, so a disposed menu
     * leaves no listeners behind on components that may be shown again.
     */
    private void unlisten(final Container container) {
        if (container != null) {
            for (final Component c : container.getComponents()) {
                if (c instanceof Container) {
                    unlisten((Container) c);
                } else if (c instanceof AbstractButton) {
                    ((AbstractButton) c).removeActionListener(shutdownActionListener);
                } else {
                    c.removeMouseListener(this);
                }
            }
            if (container instanceof AbstractButton) {
                ((AbstractButton) container).removeActionListener(shutdownActionListener);
            } else {
                container.removeMouseListener(this);
            }
        }
    }

    /**
     * Attaches the closing listener to every nested component and then to the container itself:
     * buttons close the menu through their action, other components through a mouse click.
     */
    private void listen(final Container container) {
        if (container != null) {
            for (final Component c : container.getComponents()) {
                if (c instanceof Container) {
                    listen((Container) c);
                } else {
                    addThisAsListener(c);
                }
            }
            addThisAsListener(container);
        }
    }

    private void addThisAsListener(final Component c) {
        if (c instanceof AbstractButton) {
            ((AbstractButton) c).addActionListener(shutdownActionListener);
        } else {
            c.addMouseListener(this);
        }
    }

    private void switchMenu() {
        if (menu == null) {
            // A first build of the menu is discarded before it is shown for good:
            showMenu();
            disposeMenu();
            showMenu();
        } else {
            disposeMenu();
        }
    }

    private synchronized void showMenu() {
        // With no entries nothing is built and menu stays null, so a click on the button does
        // nothing. The null check stops a second dialog from being opened over the first.
        if (!menuComponents.isEmpty() && menu == null) {
            menu = new JDialog();
            menu.setLayout(new BorderLayout());
            // The dialog has no decorations and ignores close requests; it goes away only through
            // disposeMenu.
            menu.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            menu.setUndecorated(true);
            menu.setAlwaysOnTop(true);
            final JPanel paMenu = new JPanel();
            colorizeMenu(paMenu);
            paMenu.setLayout(new BoxLayout(paMenu, BoxLayout.Y_AXIS));
            menu.add(paMenu, BorderLayout.CENTER);
            if (lineThickness > 0) {
                paMenu.setBorder(BorderFactory.createLineBorder(lineColor, lineThickness));
                menu.add(paMenu);
            }
            for (final Pair<JComponent, Boolean> component : menuComponents) {
                // Each entry gets a fresh host; adding the component to it takes the component out
                // of the host of an earlier showing, so the same instances are reused every time
                // the menu opens.
                final JPanel paComponentHost = new JPanel(new BorderLayout());
                paComponentHost.setOpaque(false);
                colorizeMenu(paComponentHost);
                paComponentHost.add(component.getFirst());
                // Only entries flagged to close the menu get listeners and are remembered for
                // later removal.
                if (component.getSecond()) {
                    listen(paComponentHost);
                    currentlyDisplayedMenuComponentHosts.add(paComponentHost);
                }
                paMenu.add(paComponentHost);
            }
            Dimension size = paMenu.getPreferredSize();
            // The border thickness is added on each side; for example a preferred size of 100x40
            // with thickness 2 gives a dialog of 104x44.
            size = new Dimension(size.width + 2 * lineThickness, size.height + 2 * lineThickness);
            final Point menuLocation = calculateMenuLocation(size);
            menu.setLocation(menuLocation.x, menuLocation.y);
            menu.setSize(size);
            menu.setVisible(true);
            // Listeners are told after the dialog is visible, and they are called on a copy of the
            // list.
            for (final MenuButtonVisibilityListener listener : getListeners()) {
                listener.visibilityChanged(this, true);
            }
        }
    }

    private void colorizeMenu(final JComponent c) {
        if (menuColor != null) {
            c.setBackground(menuColor);
        }
    }

    /**
     * Returns the top-left screen corner for a menu of the given size, using the button's bounds
     * on screen, so the button must be showing when the menu opens.
     */
    private Point calculateMenuLocation(final Dimension size) {
        final Point buttonLocation = getLocationOnScreen();
        final int xStart, yStart, xEnd, yEnd;
        xStart = buttonLocation.x;
        yStart = buttonLocation.y;
        xEnd = xStart + getSize().width;
        yEnd = yStart + getSize().height;
        final int usedAttachement;
        switch (attachement) {
            case ATTACHEMENT_BOTTOM_LEFT:
            case ATTACHEMENT_BOTTOM_RIGHT:
            case ATTACHEMENT_RIGHT_BOTTOM:
            case ATTACHEMENT_RIGHT_TOP:
            case ATTACHEMENT_TOP_RIGHT:
            case ATTACHEMENT_TOP_LEFT:
            case ATTACHEMENT_LEFT_TOP:
            case ATTACHEMENT_LEFT_BOTTOM:
                usedAttachement = attachement;
                break;
            // Dynamic modes compare the space from each button edge to the screen edge; the strict
            // comparisons mean that when both sides are equal the menu goes right or below.
            default:
                final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                final int w, h;
                w = (int) screenSize.getWidth();
                h = (int) screenSize.getHeight();

                final int spaceLeft, spaceTop, spaceRight, spaceBottom;
                spaceLeft = xStart;
                spaceTop = yStart;
                spaceRight = w - xEnd;
                spaceBottom = h - yEnd;

                final boolean preferLeft, preferTop;
                preferLeft = spaceLeft > spaceRight;
                preferTop = spaceTop > spaceBottom;
                switch (attachement) {
                    case ATTACHEMENT_DYNAMIC:
                        final int verticalSpace, horizontalSpace;
                        verticalSpace = Math.max(spaceTop, spaceBottom);
                        horizontalSpace = Math.max(spaceLeft, spaceRight);
                        // DYNAMIC picks a side beside the button only when the larger horizontal
                        // gap beats the larger vertical gap.
                        final boolean preferHorizontal = horizontalSpace > verticalSpace;
                        if (preferLeft && preferTop) {
                            usedAttachement = preferHorizontal ? ATTACHEMENT_LEFT_TOP : ATTACHEMENT_TOP_LEFT;
                        } else if (preferLeft && !preferTop) {
                            usedAttachement = preferHorizontal ? ATTACHEMENT_LEFT_BOTTOM : ATTACHEMENT_BOTTOM_LEFT;
                        } else if (!preferLeft && preferTop) {
                            usedAttachement = preferHorizontal ? ATTACHEMENT_RIGHT_TOP : ATTACHEMENT_TOP_RIGHT;
                        } else {
                            usedAttachement = preferHorizontal ? ATTACHEMENT_RIGHT_BOTTOM : ATTACHEMENT_BOTTOM_RIGHT;
                        }
                        break;
                    case ATTACHEMENT_DYNAMIC_HORIZONTAL:
                        // Horizontal placement grows the menu toward the roomier vertical side:
                        // with more room above, LEFT_BOTTOM or RIGHT_BOTTOM aligns the menu's
                        // bottom with the button's bottom so it extends upward.
                        if (preferLeft && preferTop) {
                            usedAttachement = ATTACHEMENT_LEFT_BOTTOM;
                        } else if (preferLeft && !preferTop) {
                            usedAttachement = ATTACHEMENT_LEFT_TOP;
                        } else if (!preferLeft && preferTop) {
                            usedAttachement = ATTACHEMENT_RIGHT_BOTTOM;
                        } else {
                            usedAttachement = ATTACHEMENT_RIGHT_TOP;
                        }
                        break;
                    case ATTACHEMENT_DYNAMIC_VERTICAL:
                    default:
                        // Example: an 80x20 button at (100,50) on a 1920x1080 screen has 100
                        // pixels to its left against 1740 to its right and 50 above against 1010
                        // below, so BOTTOM_LEFT is chosen and the menu opens at (100,70).
                        if (preferLeft && preferTop) {
                            usedAttachement = ATTACHEMENT_TOP_RIGHT;
                        } else if (preferLeft && !preferTop) {
                            usedAttachement = ATTACHEMENT_BOTTOM_RIGHT;
                        } else if (!preferLeft && preferTop) {
                            usedAttachement = ATTACHEMENT_TOP_LEFT;
                        } else {
                            usedAttachement = ATTACHEMENT_BOTTOM_LEFT;
                        }
                        break;
                }
                break;
        }
        // Turns the chosen mode into a corner; for example TOP_RIGHT with a 120x60 menu beside the
        // button above gives (180-120, 50-60) = (60,-10). The result is not clamped to the screen.
        switch (usedAttachement) {
            case ATTACHEMENT_BOTTOM_RIGHT:
                return new Point(xEnd - size.width, yEnd);
            case ATTACHEMENT_RIGHT_BOTTOM:
                return new Point(xEnd, yEnd - size.height);
            case ATTACHEMENT_RIGHT_TOP:
                return new Point(xEnd, yStart);
            case ATTACHEMENT_TOP_RIGHT:
                return new Point(xEnd - size.width, yStart - size.height);
            case ATTACHEMENT_TOP_LEFT:
                return new Point(xStart, yStart - size.height);
            case ATTACHEMENT_LEFT_TOP:
                return new Point(xStart - size.width, yStart);
            case ATTACHEMENT_LEFT_BOTTOM:
                return new Point(xStart - size.width, yEnd - size.height);
            case ATTACHEMENT_BOTTOM_LEFT:
            default:
                return new Point(xStart, yEnd);
        }
    }

    /**
     * Null components are ignored. Entries added while the menu is open appear only the next time
     * it opens.
     */
    public synchronized void add(final JComponent component, final boolean closeMenuOnClick) {
        if (component != null) {
            menuComponents.add(new Pair<>(component, closeMenuOnClick));
        }
    }

    public void clear() {
        menuComponents.clear();
    }

    /**
     * Safe to call when the menu is already closed, since nothing happens then; listeners are
     * removed from the hosts before the host list is cleared, and visibility listeners hear only
     * about a real closing.
     */
    public synchronized void disposeMenu() {
        if (menu != null) {
            menu.setVisible(false);
            menu.dispose();
            menu = null;
            if (!currentlyDisplayedMenuComponentHosts.isEmpty()) {
                for (final JPanel c : currentlyDisplayedMenuComponentHosts) {
                    unlisten(c);
                }
                currentlyDisplayedMenuComponentHosts.clear();
            }
            for (final MenuButtonVisibilityListener listener : getListeners()) {
                listener.visibilityChanged(this, false);
            }
        }
    }

    /**
     * Fires for the non-button components of closing entries, which listen registered.
     */
    @Override
    public void mouseClicked(final MouseEvent e) {
        disposeMenu();
    }

    @Override
    public void mouseEntered(final MouseEvent e) {
    }

    @Override
    public void mouseExited(final MouseEvent e) {
    }

    @Override
    public void mousePressed(final MouseEvent e) {
    }

    @Override
    public void mouseReleased(final MouseEvent e) {
    }

    /**
     * Returns a copy so that listeners can add or remove listeners during a notification without
     * disturbing the loop.
     */
    private synchronized List<MenuButtonVisibilityListener> getListeners() {
        return new ArrayList<>(visbilityListeners);
    }

    public synchronized void addMenuVisibilityListener(final MenuButtonVisibilityListener listener) {
        if (listener != null) {
            visbilityListeners.add(listener);
        }
    }

    public synchronized void removeMenuVisibilityListener(final MenuButtonVisibilityListener listener) {
        if (listener != null) {
            visbilityListeners.remove(listener);
        }
    }
}
