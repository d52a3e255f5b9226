/*
 * Stacks components vertically by wrapping each appended one in its own panel and placing a spacer
 * under the previous wrapper. Only append adds children: every add overload does nothing, and
 * append reaches the real container through super.add. The h field carries the last component's
 * height into the next append.
 */
package de.valnelio.azatothbasic.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A panel to add several panels and place them below one
 * another.
 */
public class AdditionPanel extends JPanel {
	
	private static final long serialVersionUID = -4076246301811812244L;
	
	private int space;
	private int currentPreferredWidth;
	private JComponent lastAddition;
	private int w;
	private int h;
	
	/**
	 * Creates an empty panel with no extra space between
	 * added components.
	 */
	public AdditionPanel() {
		this(0);
	}
	
	/**
	 * Creates an empty panel with the given margin between the
	 * added components.
	 * 
	 * @param space the space between the components.
	 */
	public AdditionPanel(int space) {
		super();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.space = space;
		setOpaque(false);
		reset();
	}
	
	public void reset() {
		removeAll();
		lastAddition = null;
		currentPreferredWidth = -1;
	}
	
	public void append(JComponent c) {
		if (c != null) {
			JPanel panel = new JPanel(new BorderLayout());
			panel.add(c, BorderLayout.CENTER);
			
			// The previous wrapper is capped at the height computed on the previous call, so
			// BoxLayout cannot stretch it, and it only gets its spacer now, so the last row never
			// has one. With space 5 and a component 20 high, h is 25.
			if (lastAddition != null) {
				lastAddition.setMaximumSize(new Dimension(Integer.MAX_VALUE, h));
				lastAddition.add(SwingToolkit.buildSpace(space), BorderLayout.SOUTH);
			}
			
			panel.setOpaque(false);
			super.add(panel);
			
			Dimension cPreferred = c.getPreferredSize();
			w = cPreferred.width;
			h = cPreferred.height + space;
			
			if (currentPreferredWidth > 0) {
				w = currentPreferredWidth;
				panel.setPreferredSize(new Dimension(w, h));
			}
			
			lastAddition = panel;
		}
	}
	
	/**
	 * Only the width is kept, and only components appended later get it. A width of 0 or less is
	 * ignored, and reset sets it back to -1.
	 */
	@Override
	public void setPreferredSize(Dimension preferredSize) {
		if (preferredSize != null) {
			currentPreferredWidth = preferredSize.width;
		}
	}
	
	@Override
	public Component add(Component comp) {
		return comp;
	}
	
	@Override
	public Component add(Component comp, int index) {
		return comp;
	}
	
	@Override
	public void add(Component comp, Object constraints) {
	}
	
	@Override
	public void add(Component comp, Object constraints, int index) {
	}
	
	@Override
	public Component add(String name, Component comp) {
		return comp;
	}
	
	public int getAccumulatedSize() {
		return super.getPreferredSize().height;
	}
}
