package de.valnelio.soulstone.campaign.ui.support;

import de.valnelio.azatothbasic.swing.AdditionPanel;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.toolkit.FileToolkit;
import de.valnelio.azatothbasic.toolkit.ObjectToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.campaign.ui.UI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Enables the graphic selection of icons.
 *
 *
 */
public class IconDialog extends JDialog {
  private static final long serialVersionUID = -5766899338311568393L;
  /** default icon size */
  private static final int ICON_SIZE = 96;
  /** displayed rows */
  private static final int ROWS = 6;
  /** displayed columns */
  private static final int COLUMNS = 4;
  /** color used to tint the selected icon */
  private Color color;
  /** related labels to be iterated */
  private List<JLabel> labels;
  /** displays the icons as buttons */
  private JPanel paIcons;
  /** displays the selected icon */
  private JButton buChosen;
  /** index of the first displayed icon */
  private int index;
  /** current folder name */
  private String selectedFolder;
  /** current icons to be selected */
  private List<String> imageNames;
  /** current icon names to be identified correctly */
  private String selectedIcon;
  /** whether a selection was accepted */
  private boolean change;

  /**
   * Creates the dialog.
   *
   * @param selectedFolder
   * @param selectedIcon
   * @param color
   */
  public IconDialog(String selectedFolder, String selectedIcon, Color color) {
    super();
    this.color = color;
    this.selectedFolder = selectedFolder;
    this.selectedIcon = selectedIcon;
    this.labels = new ArrayList<>();
    // Grid gaps are twice this, 4 px.
    int border = 2;

    this.index = 0;
    this.change = false;
    JPanel paOuter = new JPanel(new BorderLayout(5, 5));
    paOuter.setBorder(BorderFactory.createLineBorder(UI.COLOR_BACKGROUND_DARK, 5));
    paOuter.setOpaque(true);
    paOuter.setBackground(UI.COLOR_BACKGROUND);
    add(paOuter);
    JPanel pa = new JPanel(new BorderLayout(5, 5));
    pa.setBorder(BorderFactory.createLineBorder(UI.COLOR_BACKGROUND, 5));
    pa.setOpaque(true);
    pa.setBackground(UI.COLOR_BACKGROUND);
    paOuter.add(pa);

    // Folder choices

    AdditionPanel paFolders = new AdditionPanel(5);
    pa.add(paFolders, BorderLayout.CENTER);
    JPanel paAccept = new JPanel(new BorderLayout(5, 5));
    paAccept.setOpaque(false);
    paFolders.append(paAccept);
    // Clicking the preview accepts the current selection.
    this.buChosen = UI.createIconButton("Void", ICON_SIZE, ae -> accept(false));
    buChosen.setPreferredSize(new Dimension(120, 120));
    paAccept.add(buChosen, BorderLayout.WEST);
    // Closes without accepting; hasChanged keeps its previous state.
    JButton buYes = UI.createIconButton("Back", 60, ae -> setVisible(false));
    buYes.setPreferredSize(new Dimension(60, 60));
    // Accepts an empty selection by clearing folder and icon.
    JButton buNo = UI.createIconButton("No", 60, ae -> accept(true));
    buNo.setPreferredSize(new Dimension(60, 60));
    JPanel paMiniButtons = new JPanel(new GridLayout(2, 1, 5, 5));
    paMiniButtons.setOpaque(false);
    paMiniButtons.add(buYes);
    paMiniButtons.add(buNo);
    paAccept.add(paMiniButtons, BorderLayout.CENTER);
    // Assets\icons must list as a directory, otherwise listFiles returns null. Without a preset
    // folder, the first subfolder listed becomes the default, in the file system's listing order.
    // This assigns the parameter, not the field, and the parameter drives the initial selection
    // below.
    for (File folder : FileToolkit.getFileByPath("Assets\\icons").listFiles()) {
      if (folder.exists() && folder.isDirectory()) {
        paFolders.append(buildLabel(folder.getName()));
        if (selectedFolder == null) {
          selectedFolder = folder.getName();
        }
      }
    }
    paFolders.append(SwingToolkit.buildSpace(0));

    // Icon choices

    this.paIcons = new JPanel(new GridLayout(ROWS, COLUMNS, border * 2, border * 2));
    paIcons.setOpaque(false);
    paIcons.setPreferredSize(new Dimension(400, 600));
    pa.add(paIcons, BorderLayout.EAST);

    selectFolder(selectedFolder, false);
    selectIcon(selectedFolder, selectedIcon);
  }

  /**
   * @param forceEmpty whether the selection is cleared before closing
   */
  private void accept(boolean forceEmpty) {
    if (forceEmpty) {
      this.selectedIcon = null;
      this.selectedFolder = null;
    }
    // Stays true once set; closing later with Back does not clear it.
    change = true;
    setVisible(false);
  }

  /**
   * @param folder
   * @return builds a label responsible for the folder
   */
  private JLabel buildLabel(String folder) {
    // The leading space is part of the label text. selectFolder rebuilds the same text to find the
    // label, so both must match.
    JLabel la = new JLabel(new StringBuilder(" ").append(folder).toString());
    this.labels.add(la);
    la.setOpaque(true);
    la.setFont(UI.FONT_LABELS);
    la.setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));
    la.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        selectFolder(folder, true);
      }
    });
    return la;
  }

  /**
   * Reacts to mouse selection and sets all normal. Single selection.
   */
  private void resetLabels() {
    for (JLabel label : labels) {
      label.setForeground(UI.COLOR_FOREGROUND);
      label.setBackground(UI.COLOR_BACKGROUND);
    }
  }

  /**
   * Selects the current folder due to the string representation and determines his icons.
   *
   * @param folder always to be given
   */
  private void selectFolder(String folder, boolean resetIcon) {
    if (resetIcon) {
      this.selectedIcon = null;
    }
    // Reset colors
    resetLabels();
    // Select relevant label.
    if (folder != null) {
      for (JLabel la : labels) {
        if (la.getText().equals(new StringBuilder(" ").append(folder).toString())) {
          // Contains is not the right choice here unless there are no labels starting with the relevant string.
          la.setForeground(UI.COLOR_FOREGROUND_INVERSE);
          la.setBackground(UI.COLOR_BACKGROUND_INVERSE);
        }
      }
    }
    // Reset gui
    buChosen.setIcon(new ImageIcon(UI.resize("Void", 120, 120)));
    // A newly selected folder always starts on the first page.
    this.index = 0;
    this.imageNames = new ArrayList<>();
    File dir = FileToolkit.getFileByPath(new StringBuilder("Assets\\icons\\").append(folder).toString());
    // Only names ending in .png, in any case, pass the filter, so cutting four characters always
    // removes the extension, e.g. "Sword.PNG" becomes "Sword".
    FilenameFilter filter = (dir1, filename) -> {
      if (StringToolkit.hasContent(filename)) {
        if (filename.toLowerCase().endsWith(".png")) {
          return true;
        }
      }
      return false;
    };
    for (File file : dir.listFiles(filter)) {
      String fileName = file.getName();
      fileName = fileName.substring(0, fileName.length() - 4);
      imageNames.add(fileName);
    }
    this.selectedFolder = folder;
    drawIcons();
  }

  /**
   * Draws the matrix of icons.
   */
  private void drawIcons() {
    if (this.index < 0) {
      this.index = 0;
    }
    // The grid has ROWS * COLUMNS = 24 cells. On the first page cell one is icon 0. Later pages
    // put a page-back button there and skip the icon at index, which the previous page already
    // showed.
    paIcons.removeAll();
    // Page back
    if (!imageNames.isEmpty()) {
      // Back or directly the stuff
      if (index == 0) {
        paIcons.add(buildIconSelector(imageNames.get(0)));
      } else {
        paIcons.add(UI.createIconButton("PageLeft", ICON_SIZE, ae -> {
          index -= COLUMNS;
          drawIcons();
        }));
      }
    }
    // Paging moves by one row. With 30 icons: index 0 shows icons 0-22 plus a page-forward button,
    // index 4 shows 5-26 plus the button, and index 8 shows 9-29 without it.
    int highestIndex = imageNames.size() - (COLUMNS * ROWS);
    int max = Math.min(index + (COLUMNS * ROWS), imageNames.size());
    boolean endWithPage = highestIndex >= index;
    // Information
    for (int i = index + 1; i < max; i++) {
      if ((i == (max - 1)) && endWithPage) {
        // End with a page forward icon
        JButton bu = UI.createIconButton("PageRight", ICON_SIZE, ae -> {
          index += COLUMNS;
          drawIcons();
        });
        bu.setBackground(UI.COLOR_BACKGROUND);
        paIcons.add(bu);
      } else {
        // Normal selector
        paIcons.add(buildIconSelector(imageNames.get(i)));
      }
    }
    // Spacers fill the remaining cells so GridLayout keeps the same cell size on short pages.
    while (paIcons.getComponentCount() < COLUMNS * ROWS) {
      paIcons.add(SwingToolkit.buildSpace(0));
    }
    paIcons.updateUI();
  }

  /**
   * @param icon name of the icon within the selected folder
   * @return a clickable label showing the icon
   */
  private JLabel buildIconSelector(String icon) {
    JLabel bu;
    // Near-white colors invert the highlight: the selected icon keeps its own colors and the
    // others are grayed. Other colors tint only the selected icon.
    if (isWhite()) {
      Color gray = new Color(127, 127, 127);
      if (icon.equals(selectedIcon)) {
        bu = UI.createIcon(new StringBuilder("icons\\").append(selectedFolder).append("\\").append(icon).toString(), ICON_SIZE);
      } else {
        bu = UI.createRecoloredIcon(new StringBuilder("icons\\").append(selectedFolder).append("\\").append(icon).toString(), ICON_SIZE, gray);
      }
    } else {
      if (icon.equals(selectedIcon)) {
        bu = UI.createRecoloredIcon(new StringBuilder("icons\\").append(selectedFolder).append("\\").append(icon).toString(), ICON_SIZE, color);
      } else {
        bu = UI.createIcon(new StringBuilder("icons\\").append(selectedFolder).append("\\").append(icon).toString(), ICON_SIZE);
      }
    }
    bu.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON1) {
          selectIcon(selectedFolder, icon);
          // The first click of a double-click has already selected the icon; the second accepts
          // it.
          if (e.getClickCount() > 1) {
            accept(false);
          }
        }
      }
    });
    bu.setBackground(UI.COLOR_BACKGROUND);
    bu.setBorder(BorderFactory.createEmptyBorder());
    return bu;
  }

  /**
   * @return whether the color tends to white
   */
  private boolean isWhite() {
    // All three channels must exceed 247, e.g. (248,248,248) counts, but (247,255,255) does not.
    if ((color.getRed() > 247) && (color.getGreen() > 247) && (color.getBlue() > 247)) {
      return true;
    }
    return false;
  }

  /**
   * Selects the current icon.
   *
   * @param icon
   */
  private void selectIcon(String folder, String icon) {
    // Clicks in the grid pass the current folder and skip this. A different folder reloads the
    // list and returns to its first page.
    if (!ObjectToolkit.equals(folder, this.selectedFolder)) {
      // Event from outside; first of all add the relevant folder
      selectFolder(folder, true);
    }
    // Now the relevant folder is known
    this.selectedIcon = icon;
    // The preview shows the icon only when both folder and icon have content.
    if (StringToolkit.hasContent(folder, icon)) {
      buChosen.setIcon(new ImageIcon(UI.resizeAndColor(new StringBuilder("icons\\").append(folder).append("\\").append(icon).toString(), ICON_SIZE, ICON_SIZE, color)));
    } else {
      buChosen.setIcon(new ImageIcon(UI.resize("Void", ICON_SIZE, ICON_SIZE)));
    }
    // Redraws so the highlight moves; the current page is kept.
    drawIcons();
  }

  /**
   * @return current selected folder
   */
  public String getSelectedFolder() {
    return selectedFolder;
  }

  /**
   * @return current selected icon
   */
  public String getSelectedIcon() {
    return selectedIcon;
  }

  /**
   * @return whether a selection was accepted in the dialog
   */
  public boolean hasChanged() {
    return change;
  }
}
