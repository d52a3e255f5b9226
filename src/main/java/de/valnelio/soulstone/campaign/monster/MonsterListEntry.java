/*
 * Draws one 50-pixel row of the monster list: an empty dark row when there is no monster,
 * otherwise the monster's 32-pixel icon and its name, with inverse colors when the row is
 * selected.
 */
package de.valnelio.soulstone.campaign.monster;

import de.valnelio.soulstone.campaign.ui.UI;
import de.valnelio.soulstone.monster.data.Monster;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MonsterListEntry extends JPanel {
    private static final long serialVersionUID = -3476735589840357072L;

    public MonsterListEntry(Monster monster, boolean selected) {
        super(new BorderLayout());

        // Width 0 leaves the width to the container's layout while preferred, minimum and maximum
        // all pin the height at 50.
        Dimension d = new Dimension(0, 50);
        setPreferredSize(d);
        setMinimumSize(d);
        setMaximumSize(d);

        // A null monster marks a row past the end of the list; it gets no icon or label.
        if (monster == null) {
            setBackground(UI.COLOR_BACKGROUND_DARK);
        } else {
            if (selected) {
                setBackground(UI.COLOR_BACKGROUND_INVERSE);
            } else {
                setBackground(UI.COLOR_BACKGROUND_INACTIVE);
            }
            JLabel laIcon = new JLabel(
                    new ImageIcon(MonsterEditor.createMonsterIcon(32, monster)));
            laIcon.setOpaque(false);
            laIcon.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            add(laIcon, BorderLayout.WEST);

            JPanel paTextHost = new JPanel(new BorderLayout());
            paTextHost.setOpaque(false);
            this.add(paTextHost, BorderLayout.CENTER);

            JLabel laName = new JLabel(monster.getName());
            laName.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
            if (selected) {
                laName.setForeground(UI.COLOR_FOREGROUND_INVERSE);
                laName.setBackground(UI.COLOR_BACKGROUND_INVERSE);
            } else {
                laName.setForeground(UI.COLOR_FOREGROUND_INACTIVE);
                laName.setBackground(UI.COLOR_BACKGROUND_INACTIVE);
            }

            // Keeps the title font's face and style but sets the size to 24.
            Font mainFont = new Font(UI.FONT_TITLE.getName(), UI.FONT_TITLE.getStyle(), 24);
            laName.setFont(mainFont);

            paTextHost.add(laName, BorderLayout.NORTH);
        }
    }
}
