/*
 * Builds a panel that edits one feature: a category field with a label on the left, a scrollable
 * text area in the center, and removal and optional shove buttons on the right. The buttons pass
 * this editor to the supplied listeners and leave all list handling to them. getFeature reads the
 * current field contents back into a new Feature.
 */
package de.valnelio.soulstone.options.ui.editors;

import de.valnelio.azatothbasic.swing.AutoCompletionField;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.soulstone.chargen.data.Feature;
import de.valnelio.soulstone.options.ui.support.EditorCallListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.BevelBorder;

/**
 * Prefab to edit feature data.
 * 
 *
 */
public class FeatureEditor extends JPanel {
	private static final long serialVersionUID = -1864038129476948778L;
	private AutoCompletionField tfCategory;
	private JTextArea taText;

	/**
	 * Create an editor panel with initial data.
	 * 
	 * @param feature        to be edited
	 * @param removeListener to be executed to remove that editor
	 * @param shoveListener  to be executed to shove this editor towards preceding
	 *                       (if null: no shove)
	 */
	public FeatureEditor(Feature feature, EditorCallListener removeListener, EditorCallListener shoveListener) {
		super(new BorderLayout());

		JPanel paWest = new JPanel(new GridLayout(0, 1));
		paWest.add(new JLabel(" Feature:"));
		// The field starts with the feature's category, and a one-entry list holding "hidden" is
		// passed along with it.
		tfCategory = new AutoCompletionField(feature.getCategory(), 0,
				ListToolkit.convertToList(new String[] { "hidden" }));
		// Only the width is fixed, so the field keeps the narrow left column while its height
		// stays as the component computes it.
		tfCategory.setPreferredSize(new Dimension(68, tfCategory.getPreferredSize().height));

		paWest.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
		tfCategory.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		paWest.add(tfCategory);
		// The grid gives all children equal heights, so the two spacers make four rows and keep
		// the label and field in the upper half beside the text area.
		paWest.add(SwingToolkit.buildSpace(0));
		paWest.add(SwingToolkit.buildSpace(0));
		add(paWest, BorderLayout.WEST);

		taText = SwingToolkit.buildTextArea(feature.getText(), true);
		JScrollPane jsp = new JScrollPane(taText, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// The border of a fresh text field is borrowed so the scroll pane looks like the category
		// field's neighbours.
		jsp.setBorder(new JTextField().getBorder());
		// A tiny preferred size keeps long feature text from growing the panel; the center slot of
		// the BorderLayout still stretches the pane over whatever room is left.
		jsp.setPreferredSize(new Dimension(1, 1));
		add(jsp, BorderLayout.CENTER);

		JPanel buHostNorth = new JPanel(new GridLayout(0, 1));

		JButton bu = new JButton("^");
		bu.addActionListener(ae -> removeListener.call(this));
		buHostNorth.add(bu);

		// The size is taken while the button still shows "^" and then reused for the "x" label and
		// the shove button, so both buttons come out the same size.
		Dimension buSize = bu.getPreferredSize();
		bu.setText("x");
		bu.setPreferredSize(buSize);

		// Without a shove listener only the remove button is shown.
		if (shoveListener != null) {
			bu = new JButton("^");
			bu.addActionListener(ae -> shoveListener.call(this));
			bu.setPreferredSize(buSize);
			buHostNorth.add(bu);
		}

		JPanel buHost = new JPanel(new BorderLayout());
		// Putting the button column at NORTH keeps the buttons at their preferred height at the
		// top instead of stretching them down the whole editor.
		buHost.add(buHostNorth, BorderLayout.NORTH);

		add(buHost, BorderLayout.EAST);
	}

	/**
	 * @return Feature with text
	 */
	public Feature getFeature() {
		// The category is trimmed but the text is taken as typed, line breaks and outer spaces
		// included.
		return new Feature(tfCategory.getText().trim(), taText.getText());
	}
}
