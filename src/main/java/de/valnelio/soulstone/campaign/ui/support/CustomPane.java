/*
 * Wraps one component in a borderless scroll pane that fills the panel, with each scroll direction
 * either shown as needed or switched off.
 */
package de.valnelio.soulstone.campaign.ui.support;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * This is just a simple encapsulated {@link JScrollPane} that enables the toggling of vertical and horizontal scrolling.
 */
public class CustomPane extends JPanel {
	
	private static final long serialVersionUID = -7443721719470122578L;

	private JScrollPane jsp;
	
	public CustomPane(JComponent content, boolean allowVertical, boolean allowHorizontal) {
		super(new BorderLayout());
		
		// A disabled direction gets a NEVER policy, so content wider or taller than the view is
		// cut off there instead of scrolling.
		jsp = new JScrollPane(content,
				allowVertical ? ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED : ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
						allowHorizontal ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
				);
		
		jsp.setBorder(BorderFactory.createEmptyBorder());
		
		this.add(jsp, BorderLayout.CENTER);
		
		
		
	}
	
	
	
}
