/*
 * Gathers static helpers that build and style Swing parts: grid panels holding pairs or rows of
 * components, labelled fields, text areas, buttons and menu items, font changes, a centred splash
 * dialog, rendering a component to an image, and undo support for text areas. Panels built here
 * are made non-opaque so they show the background of their parent.
 */
package de.valnelio.azatothbasic.swing;

import de.valnelio.azatothbasic.swing.support.Splash;
import de.valnelio.azatothbasic.swing.support.UndoKeyListener;
import de.valnelio.azatothbasic.toolkit.support.ComponentRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.undo.UndoManager;

public class SwingToolkit {

    public static final int H_GAP = 2;
    public static final int V_GAP = 0;

    /**
     * Passes V_GAP, which is 0, as the horizontal gap, so the two halves touch.
     */
    public static JPanel buildPair(JComponent a, JComponent b) {
        return buildPair(a, b, V_GAP);
    }

    /**
     * A one-row, two-column grid gives both components the same width, and space is the horizontal
     * gap between them.
     */
    public static JPanel buildPair(JComponent a, JComponent b, int space) {
        JPanel pa = new JPanel(new GridLayout(1, 2, space, V_GAP));
        pa.add(a);
        pa.add(b);
        pa.setOpaque(false);
        return pa;
    }

    public static JPanel buildTuple(JComponent... component) {
        return buildTuple(V_GAP, component);
    }

    /**
     * One row with one equal-width cell per component, in argument order.
     */
    public static JPanel buildTuple(int space, JComponent... component) {
        JPanel pa = new JPanel(new GridLayout(1, component.length, space, V_GAP));
        for (JComponent c : component) {
            pa.add(c);
        }
        pa.setOpaque(false);
        return pa;
    }

    /**
     * Only the height matters; the width of 1 leaves the layout free to stretch the panel
     * sideways.
     */
    public static JPanel buildSpace(int height) {
        JPanel paSpace = new JPanel();
        paSpace.setOpaque(false);
        paSpace.setPreferredSize(new Dimension(1, height));
        return paSpace;
    }

    public static JTextArea buildTextArea(String content) {
        return buildTextArea(content, false);
    }

    /**
     * Wraps at word boundaries. A read-only area is also made non-opaque so that it looks like a
     * label on its parent's background.
     */
    public static JTextArea buildTextArea(String content, boolean editable) {
        JTextArea pane = new JTextArea();
        pane.setBorder(BorderFactory.createEmptyBorder(0, H_GAP, 0, H_GAP));
        pane.setLineWrap(true);
        pane.setWrapStyleWord(true);
        pane.setText(content);
        pane.setEditable(editable);
        pane.setOpaque(editable);
        pane.setFont(getElementFont());
        return pane;
    }

    /**
     * Takes the font from a fresh JLabel, which is the current look and feel's default label font.
     */
    public static Font getElementFont() {
        JLabel laFontDelivery = new JLabel();
        Font font = laFontDelivery.getFont();
        return font;
    }

    public static JLabel buildLabel(String text) {
        return new JLabel(text);
    }

    public static JComponent addLabel(String text, JComponent toAddTo, int size) {
        return addLabel(text, toAddTo, size, true);
    }

    @SuppressWarnings("boxing")
    public static JComponent addLabel(String text, JComponent toAddTo, int size, boolean colon) {
        JPanel pa = new JPanel(new BorderLayout());
        pa.setOpaque(false);
        JLabel la = buildLabel(text + (colon ? ": " : ""));
        la.setToolTipText(text);
        // A positive size fixes the label width and gives it the height of a one-line text field,
        // so labels of equal size line up with the fields beside them.
        if (size > 0) {
            la.setPreferredSize(new Dimension(size, new JTextField("a").getPreferredSize().height));
        }
        la.setOpaque(false);
        JPanel paInner = new JPanel(new BorderLayout());
        paInner.setOpaque(false);
        paInner.add(la, BorderLayout.NORTH);
        pa.add(paInner, BorderLayout.WEST);
        pa.add(toAddTo, BorderLayout.CENTER);
        return pa;
    }

    public static JLabel buildLabel(String text, String toolTip, boolean bold) {
        JLabel la = buildLabel(text);
        if (toolTip != null) {
            la.setToolTipText(toolTip);
        }
        if (bold) {
            makeBold(la);
        }
        return la;
    }

    /**
     * Listeners are registered in the order given.
     */
    public static JButton buildButton(String label, String actionCommand, ActionListener... listeners) {
        JButton bu = new JButton(label);
        bu.setActionCommand(actionCommand);
        for (ActionListener al : listeners) {
            bu.addActionListener(al);
        }
        return bu;
    }

    public static JButton buildButton(String label, ActionListener... listeners) {
        // A null action command makes the button report its label text as the command.
        return buildButton(label, null, listeners);
    }

    public static JMenuItem buildMenuItem(String label, String actionCommand, ActionListener... listeners) {
        JMenuItem item = new JMenuItem(label);
        item.setActionCommand(actionCommand);
        for (ActionListener al : listeners) {
            item.addActionListener(al);
        }
        return item;
    }

    public static JComponent embed(JComponent c, int x, int y) {
        JPanel pa = new JPanel(new GridLayout());
        pa.setOpaque(false);
        pa.add(c);
        // x is the empty margin on the left and right, y the margin on top and bottom.
        pa.setBorder(BorderFactory.createEmptyBorder(y, x, y, x));
        return pa;
    }

    public static void makeBold(JLabel la) {
        Font f = la.getFont();
        // Sets the style to BOLD alone, so any italic is dropped; makeItalic likewise drops bold,
        // and the font family and size are kept.
        f = new Font(f.getName(), Font.BOLD, f.getSize());
        la.setFont(f);
    }

    public static void makeItalic(JLabel la) {
        Font f = la.getFont();
        f = new Font(f.getName(), Font.ITALIC, f.getSize());
        la.setFont(f);
    }

    public static void makeBold(JTextArea ta) {
        Font f = ta.getFont();
        f = new Font(f.getName(), Font.BOLD, f.getSize());
        ta.setFont(f);
    }

    public static void makeItalic(JTextArea ta) {
        Font f = ta.getFont();
        f = new Font(f.getName(), Font.ITALIC, f.getSize());
        ta.setFont(f);
    }

    public static void setColorStyle(JComponent c, Color background, Color foreground) {
        c.setBackground(background);
        c.setForeground(foreground);
        // Opacity is switched on because a non-opaque component does not paint its background
        // colour.
        c.setOpaque(true);
    }

    @SuppressWarnings("boxing")
    public static Dimension getScreenSize() {
        return Toolkit.getDefaultToolkit().getScreenSize();
    }

    @SuppressWarnings("boxing")
    public static Splash createAndShowSplash(JComponent component, int lineThickness, Color lineColor, boolean show) {
        JDialog splash = new JDialog();
        int splashW = component.getPreferredSize().width + 20;
        int splashH = component.getPreferredSize().height + 20;
        Dimension screenSize = getScreenSize();
        double w = screenSize.getWidth();
        double h = screenSize.getHeight();
        splash.setLocation((int) w / 2 - splashW / 2, (int) h / 2 - splashH / 2);
        splash.setSize(splashW, splashH);
        splash.setMinimumSize(new Dimension(splashW, splashH));
        splash.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        splash.setUndecorated(true);
        splash.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        // The border panel is added only when both a positive thickness and a colour are given;
        // otherwise the component fills the dialog directly.
        if (lineThickness > 0 && lineColor != null) {
            JPanel pa = new JPanel(new BorderLayout());
            pa.setBorder(BorderFactory.createLineBorder(lineColor, lineThickness));
            pa.add(component);
            splash.add(pa);
        } else {
            splash.add(component);
        }
        Splash result = new Splash(splash);
        if (show) {
            result.show();
        }
        return result;
    }

    public static void setAntialising(Graphics2D g, boolean antialiasing) {
        // Sets both text and shape antialiasing together.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, antialiasing ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasing ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    public static void setSystemLookAndFeel() {
        try {
            // If the system look and feel cannot be set, the exception is swallowed and the
            // current look and feel stays in place.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (final ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ignore) {
        }
    }

    /**
     * Sizes the renderer to width by height, and its single-cell grid stretches the component to
     * fill it before rendering.
     */
    public static BufferedImage renderAsImage(JComponent component, int width, int height) {
        ComponentRenderer renderer = new ComponentRenderer();
        Dimension d = new Dimension(width, height);
        renderer.setPreferredSize(d);
        renderer.setSize(d);
        renderer.setLayout(new GridLayout(1, 1));
        renderer.add(component);
        return renderer.render();
    }

    public static BufferedImage renderAsImage(JComponent component) throws IllegalArgumentException {
        Dimension preferred = component.getPreferredSize();
        // A zero width or height would give an empty image, so that case throws instead.
        if (preferred.height == 0 || preferred.width == 0) {
            throw new IllegalArgumentException("The preferred size of the given component is trivial: " + preferred);
        }
        return renderAsImage(component, preferred.width, preferred.height);
    }

    /**
     * The manager records every edit to the text area's document and is also handed to an
     * UndoKeyListener on the area; it is returned so the caller can undo or redo as well.
     */
    public static UndoManager addUndoManagement(JTextArea target) {
        UndoManager manager = new UndoManager();
        target.getDocument().addUndoableEditListener(manager);
        target.addKeyListener(new UndoKeyListener(manager));
        return manager;
    }
}
