/*
 * Lays out the monster screen: a monster list on the left, the editor in the centre and a preview
 * on the right, with the given Storage kept here and handed to the list. The editor and the list
 * receive this object and call back into it: store saves a monster under the monsters container,
 * and notifyChange rebuilds the list.
 */
package de.valnelio.soulstone.campaign.monster;

import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.toolkit.GraphicsToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.campaign.ui.UI;
import de.valnelio.soulstone.monster.data.Monster;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class MonsterEditor extends JPanel
{

	private static final long serialVersionUID = 851699460249038394L;

	public static final String DB_CONTAINER_SYSTEM = "system";

	public static final String DB_CONTAINER_MONSTERS = "monsters";

	public static final int SPACING = 5;

	private MonsterPreviewPanel preview;

	private MonsterEditorPanel editor;

	private MonsterList list;

	private Storage db;

	public MonsterEditor(Storage db)
	{
		super(new BorderLayout(SPACING, SPACING));
		this.db = db;
		setBackground(UI.COLOR_BACKGROUND);
		setBorder(BorderFactory.createEmptyBorder(SPACING, SPACING, SPACING, SPACING));
		preview = new MonsterPreviewPanel();
		editor = new MonsterEditorPanel(this);
		list = new MonsterList(db, this);
		add(preview, BorderLayout.EAST);
		add(editor, BorderLayout.CENTER);
		add(list, BorderLayout.WEST);
	}

	public void store(Monster toStore)
	{
		if (toStore != null)
		{
			db.silentStore(DB_CONTAINER_MONSTERS, toStore);
		}
	}

	public void notifyChange()
	{
		// list is still null while the editor and the list are being constructed, so a call made
		// during their construction does nothing instead of throwing.
		if (list != null)
		{
			list.build();
		}
	}

	public MonsterEditorPanel getEditor()
	{
		return editor;
	}

	public MonsterPreviewPanel getPreview()
	{
		return preview;
	}

	/**
	 * Draws on a transparent square: the main icon tinted with its colour, or the "Unknown" icon
	 * when no main icon name is set, then an optional appendix icon at two fifths of the size in
	 * the bottom-right corner. Example: size 20 gives an 8-pixel appendix drawn at 12,12.
	 */
	public static BufferedImage createMonsterIcon(int size, Monster monster)
	{
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D) img.getGraphics();
		g.setBackground(new Color(0, 0, 0, 0));
		g.clearRect(0, 0, size, size);
		GraphicsToolkit.setAntialising(g, true);
		String main = monster.getIconName();
		if (StringToolkit.hasContent(main))
		{
			Color cMain = monster.getIconColor();
			g.drawImage(UI.resizeAndColor(main, size, size, cMain), 0, 0, null);
		}
		else
		{
			g.drawImage(UI.resize("Unknown", size, size), 0, 0, null);
		}
		String off = monster.getIconAppendixName();
		if (StringToolkit.hasContent(off))
		{
			int s = (size * 2) / 5;
			Color cOff = monster.getIconAppendixColor();
			g.drawImage(UI.resizeAndColor(off, s, s, cOff), size - s, size - s, null);
		}
		return img;
	}

}
