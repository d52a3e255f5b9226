/*
 * Shows one rule read-only: its name as a large header, its category in bold, an optional row of
 * clickable "See also" links, and the body text in a scroll pane without horizontal scrolling.
 * Each call to display discards the previous content and rebuilds it from the rule. A left click
 * on a link hands the reference word back to the owning RuleViewerPanel. That panel looks up the
 * rule triggered by the word, and the resulting tree selection comes back here through display.
 */
package de.valnelio.soulstone.rules.ui;

import de.valnelio.azatothbasic.swing.AdditionPanel;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.soulstone.rules.data.Rule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

public class RuleDisplay extends JPanel {

	private static final long serialVersionUID = -4636498169629994094L;

	private RuleViewerPanel parent;
	private Font			fontNormal, fontBold, fontHeader;
	
	public RuleDisplay(RuleViewerPanel parent) {
		super(new GridLayout(1, 1));
		
		this.parent = parent;
		
		setBackground(Color.WHITE);
		setOpaque(true);
		
		// A throwaway label supplies the default font family, from which the sizes 18, 12 and 11
		// are derived.
		JLabel la = new JLabel();
		Font font = la.getFont();
		
		this.fontHeader = new Font(font.getFamily(), Font.BOLD, 18);
		this.fontBold = new Font(font.getFamily(), Font.BOLD, 12);
		this.fontNormal = new Font(font.getFamily(), Font.PLAIN, 11);
	}
	
	public void display(Rule rule) {
		removeAll();
		
		// A null rule leaves the panel empty, so clearing the selection blanks the view.
		if(rule != null) {
			AdditionPanel pa = new AdditionPanel(5);
			
			JLabel la = new JLabel(rule.getName());
			la.setFont(fontHeader);
			pa.append(la);
			
			la = new JLabel(rule.getCategory());
			la.setFont(fontBold);
			pa.append(la);
			
			List<String> references = rule.getReferences();
			if(!references.isEmpty()) {
				pa.append(createPanel(references));
			}
			
			JTextArea ta = SwingToolkit.buildTextArea(rule.getText(), false);
			ta.setOpaque(true);
			ta.setBackground(Color.WHITE);
			ta.setFont(fontNormal);
			
			JScrollPane jsp = new JScrollPane(ta, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			jsp.setBorder(BorderFactory.createEmptyBorder());
			jsp.setOpaque(false);
			pa.append(jsp);
			
			add(pa, BorderLayout.CENTER);
		}
		
		// Runs in both branches so the emptied or rebuilt panel is redrawn.
		updateUI();
	}
	
	private JComponent createPanel(List<String> references) {
		JPanel pa = new JPanel(new BorderLayout(3, 0));
		pa.setOpaque(false);
		
		JLabel la = new JLabel("See also:"); 
		la.setFont(fontNormal);
		pa.add(la, BorderLayout.WEST);
		
		JPanel paInner = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
		paInner.setOpaque(false);
		for(String reference : references) {
			la = new JLabel("<HTML><U>" + reference + "</U></HTML>");
			la.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
			la.setForeground(Color.BLUE);
			la.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			la.setFont(fontNormal);
			// Each label's listener captures its own reference word, and only the primary button
			// triggers navigation.
			la.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if(e.getButton() == MouseEvent.BUTTON1) {
						parent.display(reference);
					}
				}
			});
			paInner.add(la);
		}
		pa.add(paInner, BorderLayout.CENTER);
		
		return pa;
	}
}
