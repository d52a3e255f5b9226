package de.valnelio.soulstone.chargen.ui.support;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Text panel of fixed width that wraps the text over several lines.
 */
public class FixWidthTextPanel extends JPanel {

	/** generated serial UID */
	private static final long serialVersionUID = -2408132491932660523L;

	/** indentation of the panel */
	private static final int INDENT = 2;

	/** line metrics */
	private FontMetrics metrics;

	/** font to display */
	private Font font;

	/** height of the text line */
	private int lineHeight;

	/** list of lines */
	private List<String> lines;

	/** indicator if the text is right aligned */
	private boolean isRightAligned;

	/**
	 * Constructor: prepares a panel to display.
	 * 
	 * @param text  - text to display
	 * @param font  - font to use
	 * @param width to not exceed
	 */
	public FixWidthTextPanel(final String text, final Font font, final int width) {
		this.font = font;

		setBackground(Color.WHITE);
		setForeground(Color.BLACK);
		this.isRightAligned = false;

		this.metrics = this.getFontMetrics(font);
		lines = new ArrayList<>();
		String current = "";
		lineHeight = metrics.getHeight();
		// Explicit newlines always start a new line; words are then packed while they fit.
		for (String line : text.split("\\n")) {
			for (String word : line.split(" ")) {
				// Usable width is width minus 2 * INDENT, e.g. 100 gives 96 px. The test counts a
				// leading space even on an empty line; if the first word does not fit, an empty
				// line is added before it, and a word wider than the limit overflows its own line.
				if (metrics.stringWidth(current + " " + word) <= width - (INDENT * 2)) {
					if (!current.isEmpty()) {
						current += " ";
					}
					current += word;
				} else {
					lines.add(current);
					current = word;
				}
			}
			lines.add(current);
			current = "";
		}

		// One lineHeight per line, e.g. 3 lines of 15 px give 45.
		setPreferredSize(new Dimension(width, lineHeight * lines.size()));
	}

	/**
	 * Sets the indicator if this text should be right aligned.
	 * 
	 * @param isRightAligned - indicator if this element is right aligned
	 */
	public void setRightAlignment(final boolean isRightAligned) {
		this.isRightAligned = isRightAligned;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JComponent#paint(java.awt.Graphics)
	 */
	@Override
	public void paint(Graphics g) {
		// prepare configuration
		g.setColor(this.getBackground());
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.setColor(this.getForeground());
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setFont(font);

		// paint text
		int y = lineHeight - metrics.getDescent();
		for (String line : lines) {
			int x;
			if (isRightAligned) {
				// Uses the actual width, not the constructor width, keeping INDENT pixels from the
				// right edge.
				x = this.getWidth() - INDENT - metrics.stringWidth(line);
			} else {
				x = INDENT;
			}
			g.drawString(line, x, y);
			y += lineHeight;
		}
	}

}
