/*
 * Renders a header as a white panel filled by one text area in bold. Main headers use size 14 and
 * others size 12, and isMainHeader lets callers tell the two kinds apart.
 */
package de.valnelio.soulstone.chargen.export;

import de.valnelio.azatothbasic.swing.SwingToolkit;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;

public class ExportHeader extends JPanel
{
	private static final long	serialVersionUID	= -8307603804567063252L;
	private boolean				mainHeader;

	public ExportHeader(final String text, final boolean mainHeader)
	{
		// A 1x1 grid makes the single text area fill the whole panel.
		super(new GridLayout(1, 1));
		setBackground(Color.WHITE);
		final JTextArea ta = SwingToolkit.buildTextArea(text, false);
		final Font font = ta.getFont();
		// Keeps the text area's font family and changes only the style and size.
		ta.setFont(new Font(font.getName(), Font.BOLD, mainHeader ? 14 : 12));

		add(ta);
		this.mainHeader = mainHeader;
	}

	public boolean isMainHeader()
	{
		return mainHeader;
	}

}
