/*
 * Keeps a scrollable, persisted working list of monsters: 12 rows are shown at a time from a
 * window offset, clicks choose which list positions are selected, and the lowest selected monster
 * is handed to the parent's editor. Every rebuild also writes the list's monster IDs, window
 * offset and selection to the "system" container, and load() reads them back on construction. The
 * top buttons add, clear, append stored monsters, store all of them, or export the selected ones
 * as images. Mouse wheel and arrow buttons move the window through reorder(), which clamps the
 * offset and rebuilds.
 */
package de.valnelio.soulstone.campaign.monster;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.swing.AdditionPanel;
import de.valnelio.azatothbasic.toolkit.MathToolkit;
import de.valnelio.soulstone.campaign.monster.export.MonsterPanelCollection;
import de.valnelio.soulstone.campaign.ui.UI;
import de.valnelio.soulstone.chargen.ui.support.PictureExport;
import de.valnelio.soulstone.monster.data.Monster;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;

public class MonsterList extends JPanel {
    private static final long serialVersionUID = -2906859378272628785L;

    /**
     * ID of the state document and its field keys, shared by load() when reading and build() when
     * writing, so both must stay in step.
     */
    private static final String STATE_DOCUMENT_ID = "MonsterListUIState";
    private static final String STATE_DOCUMENT_KEY_SELECTED = "selected";
    private static final String STATE_DOCUMENT_KEY_MONSTER_IDS = "monsterIDs";
    private static final String STATE_DOCUMENT_KEY_DISPLAY_INDEX = "displayIndex";

    private static final int SPACING = 5;
    private static final int ARROW_BUTTON_HEIGHT = 29;

    private Storage db;
    private MonsterEditor parent;

    /**
     * Working list in display order; new monsters go to position 0 and loaded ones to the end.
     */
    private List<Monster> monsters;

    /**
     * Positions in monsters, not row numbers, so a selection stays on the same monster while the
     * window scrolls. A row past the end of the list can also be selected.
     */
    private List<Integer> selected;

    /**
     * Position in monsters shown in the top row; reorder() keeps it between 0 and size minus 12
     * when the list is long enough.
     */
    int monsterIndex;
    private AdditionPanel panel;

    public MonsterList(final Storage db, final MonsterEditor parent) {
        super(new BorderLayout(SPACING, SPACING));
        this.setBackground(UI.COLOR_BACKGROUND);

        this.db = db;
        this.parent = parent;

        // Must run before build(), which reads monsters and selected; the panel must also exist
        // before build() resets it.
        load();

        this.panel = new AdditionPanel(SPACING);
        // Each wheel notch moves the window by its rotation, for example +1 scrolling down one
        // row.
        this.panel.addMouseWheelListener(me -> reorder(me.getWheelRotation()));
        this.panel.setBackground(UI.COLOR_BACKGROUND);
        this.add(this.panel, BorderLayout.CENTER);

        JPanel paTopButtons = new JPanel(new GridLayout(1, 0, SPACING, SPACING));
        paTopButtons.setOpaque(false);
        this.add(paTopButtons, BorderLayout.NORTH);
        paTopButtons.add(UI.createIconButton("AddMonster", UI.ICON_SIZE_MEDIUM,
                ae -> newMonster()));
        paTopButtons.add(UI.createIconButton("ClearMonsters", UI.ICON_SIZE_MEDIUM,
                ae -> clearMonsters()));
        paTopButtons.add(UI.createIconButton("LoadMonsters", UI.ICON_SIZE_MEDIUM,
                ae -> loadMonsters()));
        paTopButtons.add(UI.createIconButton("SaveMonsters", UI.ICON_SIZE_MEDIUM,
                ae -> saveMonsters()));
        paTopButtons.add(UI.createIconButton("PrintMonsters", UI.ICON_SIZE_MEDIUM,
                ae -> printMonsters()));

        JPanel paBottomButtons = new JPanel(new GridLayout(1, 0, SPACING, SPACING));
        paBottomButtons.setOpaque(false);
        this.add(paBottomButtons, BorderLayout.SOUTH);
        paBottomButtons.add(buildCopyArea());
        paBottomButtons.add(buildDeleteArea());

        build();
    }

    private void load() {
        Document state = db.silentGet("system", STATE_DOCUMENT_ID);
        this.monsters = new ArrayList<>();
        this.selected = new ArrayList<>();
        if (state != null) {
            // Defaults to 0 when the saved document has no display index.
            this.monsterIndex = state.tryGetInt(0, STATE_DOCUMENT_KEY_DISPLAY_INDEX);

            for (int i : state.getIntArray(STATE_DOCUMENT_KEY_SELECTED)) {
                this.selected.add(i);
            }

            // Each saved ID is looked up in the "monsters" container, so the list order is
            // restored as it was written by build().
            for (String monsterId : state.getStringList(STATE_DOCUMENT_KEY_MONSTER_IDS)) {
                Document monster = db.silentGet("monsters", monsterId);
                this.monsters.add(new Monster(monster));
            }
        } else {
            this.monsterIndex = 0;
        }
    }

    /**
     * Rebuilds all rows from monsters, selected and monsterIndex, pushes the selection to the
     * editor and persists the state. It runs after every change to these fields, including every
     * mouse release on a row.
     */
    public void build() {
        this.panel.reset();

        MonsterListEntry[] entries = new MonsterListEntry[12];
        JButton buUp = UI.createIconButton("Up", 16, ae -> reorder(-1));
        buUp.setPreferredSize(new Dimension(0, ARROW_BUTTON_HEIGHT));
        buUp.setMinimumSize(new Dimension(0, ARROW_BUTTON_HEIGHT));
        buUp.setMaximumSize(new Dimension(0, ARROW_BUTTON_HEIGHT));

        if (this.monsterIndex == 0) {
            buUp.setEnabled(false);
            buUp.setBackground(UI.COLOR_BACKGROUND_INACTIVE);
        }

        this.panel.append(buUp);
        // Always 12 rows; rows past the end get a null monster and show as empty.
        for (int i = 0; i < 12; i++) {
            final int listIndex = i + this.monsterIndex;
            Monster monster;
            if (listIndex < this.monsters.size()) {
                monster = this.monsters.get(i + this.monsterIndex);
            } else {
                monster = null;
            }

            MonsterListEntry entry = new MonsterListEntry(monster,
                    this.selected.contains(listIndex));

            entries[i] = entry;
            entry.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseReleased(MouseEvent e) {
                    // Plain left click replaces the selection with this row; Ctrl+left click
                    // toggles it. Other buttons change nothing but still rebuild.
                    if (e.getButton() == MouseEvent.BUTTON1) {
                        if (e.isControlDown()) {
                            if (MonsterList.this.selected.contains(listIndex)) {
                                // The contains() check above guarantees this search finds the
                                // entry and ends.
                                int positionIndex = -1;
                                int i = 0;
                                while (positionIndex == -1) {
                                    if (MonsterList.this.selected.get(i) == listIndex) {
                                        positionIndex = i;
                                    }
                                    i++;
                                }
                                MonsterList.this.selected.remove(positionIndex);
                            } else {
                                MonsterList.this.selected.add(listIndex);
                                // Kept ascending so selected.get(0) is the lowest position, the
                                // one shown in the editor.
                                Collections.sort(MonsterList.this.selected,
                                        (a, b) -> a.intValue() - b.intValue());
                            }
                        } else {
                            MonsterList.this.selected.clear();
                            MonsterList.this.selected.add(listIndex);
                        }
                    }
                    build();
                }
            });

            this.panel.append(entry);
        }
        JButton buDown = UI.createIconButton("Down", 16, ae -> reorder(1));
        buDown.setPreferredSize(new Dimension(0, 24));
        buDown.setMinimumSize(new Dimension(0, ARROW_BUTTON_HEIGHT));
        buDown.setMaximumSize(new Dimension(0, ARROW_BUTTON_HEIGHT));
        this.panel.append(buDown);

        // With 15 monsters and monsterIndex 3, rows show positions 3 to 14 and 3 + 12 >= 15
        // disables Down.
        if (this.monsterIndex + 12 >= this.monsters.size()) {
            buDown.setEnabled(false);
            buDown.setBackground(UI.COLOR_BACKGROUND_INACTIVE);
        }

        Monster toDisplay;
        if (this.selected.isEmpty()) {
            toDisplay = null;
        } else {
            int firstSelectedIndex = this.selected.get(0);
            // The first selected position may be an empty row past the end, in which case the
            // editor is cleared with null.
            if (this.monsters.size() > firstSelectedIndex) {
                toDisplay = this.monsters.get(firstSelectedIndex);
            } else {
                toDisplay = null;
            }
        }
        this.parent.getEditor().display(toDisplay);

        // A fresh document replaces the stored state each time, so whatever build() writes is what
        // the next load() sees.
        MutableDocument state = new SimpleDocument(STATE_DOCUMENT_ID);
        List<String> monsterIds = this.monsters.stream().map(m -> m.getID())
                .collect(Collectors.toList());
        state.put(STATE_DOCUMENT_KEY_MONSTER_IDS, new ArrayList<>(monsterIds));
        state.put(STATE_DOCUMENT_KEY_DISPLAY_INDEX, this.monsterIndex);
        state.put(STATE_DOCUMENT_KEY_SELECTED, new ArrayList<>(this.selected));
        this.db.silentStore("system", state);
        updateUI();
    }

    /**
     * Shifts the window by change rows and clamps it. With 5 monsters the upper bound is 5 - 12 =
     * -7, which the lower clamp then raises to 0, so short lists never scroll.
     */
    private void reorder(final int change) {
        this.monsterIndex += change;
        if (this.monsterIndex > this.monsters.size() - 12) {
            this.monsterIndex = this.monsters.size() - 12;
        }
        if (this.monsterIndex < 0) {
            this.monsterIndex = 0;
        }
        build();
    }

    private void newMonster() {
        Monster monster = new Monster();
        monster.setName("Generated " + MathToolkit.randomInt(1000, 9999));
        // Stored through the parent before being inserted at the top of the list.
        this.parent.store(monster);
        this.monsters.add(0, monster);
        ArrayList<Integer> formerSelected = new ArrayList<>(this.selected);
        this.selected.clear();
        // Every list position moved down by one, so each selected index is shifted by one to stay
        // on the same monster.
        for (int index : formerSelected) {
            this.selected.add(index + 1);
        }
        build();
    }

    /**
     * Offers the stored monsters that are not in the list and appends the chosen ones.
     */
    private void loadMonsters() {
        List<String> listed = this.monsters.stream().map(m -> m.getID()).collect(Collectors.toList());
        // Reads every document in the monsters container and drops those whose ID is already
        // listed; the dialog list indices match offered one to one.
        List<Monster> offered = this.db.silentGetDocuments(MonsterEditor.DB_CONTAINER_MONSTERS, 0, Integer.MAX_VALUE)
                .stream().filter(doc -> !listed.contains(doc.getID())).map(doc -> new Monster(doc))
                .collect(Collectors.toList());
        JList<String> list = new JList<>(new Vector<>(offered.stream().map(m -> m.getName())
                .collect(Collectors.toList())));
        if (JOptionPane.showConfirmDialog(this, new JScrollPane(list), "Load monsters",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            for (int index : list.getSelectedIndices()) {
                // Appended at the end, so existing selected positions stay valid.
                this.monsters.add(offered.get(index));
            }
            build();
        }
    }

    private void saveMonsters() {
        // Stores every listed monster through the parent, whether or not it changed.
        this.monsters.forEach(this.parent::store);
    }

    private void clearMonsters() {
        if (UI.confirm("Really clear monster list?\n\nThis will just clear the list, not delete anything from the database. Unsaved changes will be lost, though.")) {
            this.monsters.clear();
            // Selection and offset are reset because they would point at positions that no longer
            // exist.
            this.selected.clear();
            this.monsterIndex = 0;
            build();
        }
    }

    /**
     * Writes the selected monsters at the preview's CR as image sheets, the way the other exports
     * of the suite do.
     */
    private void printMonsters() {
        JFileChooser jfc = new JFileChooser();
        jfc.setFileFilter(new FileNameExtensionFilter("png images", "png"));
        // Nothing happens, not even the dialog, when no row is selected.
        if (!this.selected.isEmpty() && jfc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            PictureExport export = new PictureExport(0, Color.BLACK);
            for (int index : this.selected) {
                // Selected empty rows have no monster to print.
                if (index < this.monsters.size()) {
                    MonsterPanelCollection collection = new MonsterPanelCollection(this.monsters.get(index),
                            this.parent.getPreview().getCR());
                    export.add(collection.getTitle());
                    collection.getOptions().forEach(export::add);
                    export.add(MonsterPanelCollection.getLoreTitle());
                    export.add(collection.getFluff());
                    collection.getLore().forEach(export::add);
                }
            }
            export.save(jfc.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * An icon tile with a framed inverse background; setOpaque(true) is what makes a JLabel paint
     * its background.
     */
    private JComponent buildCopyArea() {
        JLabel area = UI.createIcon("Copy", UI.ICON_SIZE_BIG);
        area.setOpaque(true);
        area.setBackground(UI.COLOR_BACKGROUND_INVERSE);
        area.setBorder(BorderFactory.createLineBorder(UI.COLOR_FRAME));
        return area;
    }

    private JComponent buildDeleteArea() {
        final JLabel area = UI.createIcon("Delete", UI.ICON_SIZE_BIG);
        area.setBackground(UI.COLOR_BACKGROUND_INVERSE);
        area.setOpaque(true);
        area.setBorder(BorderFactory.createLineBorder(UI.COLOR_FRAME));
        return area;
    }
}
