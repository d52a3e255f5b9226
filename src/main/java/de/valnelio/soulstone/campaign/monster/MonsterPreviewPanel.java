/*
 * Shows one monster as a column of components built by MonsterPanelCollection at a challenge
 * rating chosen in a spinner above it. The last displayed monster is remembered, so changing the
 * spinner redraws it at the new rating, and getCR() lets other code read the same rating.
 */
package de.valnelio.soulstone.campaign.monster;

import de.valnelio.azatothbasic.swing.AdditionPanel;
import de.valnelio.soulstone.campaign.monster.export.MonsterPanelCollection;
import de.valnelio.soulstone.campaign.ui.UI;
import de.valnelio.soulstone.campaign.ui.support.CustomPane;
import de.valnelio.soulstone.campaign.ui.support.CustomSpinner;
import de.valnelio.soulstone.monster.data.Monster;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;

public class MonsterPreviewPanel extends JPanel {
    private static final long serialVersionUID = -6765771334768106336L;

    private AdditionPanel panel;

    private CustomSpinner spCR;

    /**
     * Remembered so the spinner listener can redraw the same monster; null when nothing is shown.
     */
    private Monster lastMonster;

    public MonsterPreviewPanel() {
        super(new BorderLayout(5, 5));
        this.setOpaque(false);

        // Width is fixed at 263 for preferred and minimum size, while height is left to the
        // layout.
        this.setPreferredSize(new Dimension(263, 0));
        this.setMinimumSize(new Dimension(263, 0));

        this.panel = new AdditionPanel();
        this.panel.setBackground(Color.WHITE);
        this.panel.setOpaque(true);
        this.add(new CustomPane(this.panel, true, false), BorderLayout.CENTER);

        JPanel paCR = new JPanel(new BorderLayout(5, 5));
        paCR.setOpaque(false);
        this.add(paCR, BorderLayout.NORTH);
        JLabel laCR = new JLabel("CR:");
        laCR.setForeground(UI.COLOR_FOREGROUND);
        laCR.setFont(UI.FONT_TITLE);
        paCR.add(laCR, BorderLayout.CENTER);
        // Starts at 50, ranges from 1 to 99999 in steps of 1; the int arguments make the model
        // hold Integer values, which the casts below rely on.
        this.spCR = new CustomSpinner(new SpinnerNumberModel(50, 1, 99999, 1));
        this.spCR.addChangeListener(ce -> display(this.lastMonster));
        paCR.add(this.spCR, BorderLayout.EAST);
    }

    public int getCR() {
        return (Integer) this.spCR.getValue();
    }

    /**
     * Clears the panel first, so passing null leaves it empty. Otherwise it appends the title,
     * options, lore title, fluff and lore, built at the spinner's current rating.
     */
    public void display(Monster monster) {
        this.panel.reset();
        this.lastMonster = monster;
        if (monster != null) {
            int cr = (Integer) this.spCR.getValue();

            MonsterPanelCollection collection = new MonsterPanelCollection(monster, cr);

            this.panel.append(collection.getTitle());
            for (JComponent c : collection.getOptions()) {
                this.panel.append(c);
            }
            this.panel.append(MonsterPanelCollection.getLoreTitle());
            this.panel.append(collection.getFluff());
            for (JComponent c : collection.getLore()) {
                this.panel.append(c);
            }
        }
    }
}
