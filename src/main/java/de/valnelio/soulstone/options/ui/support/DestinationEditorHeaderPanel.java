/*
 * A two-column form that shows one Destination's ID, alpha flag, name, types and description, and
 * writes the edited values back. setDestination fills the widgets from a destination, or from a
 * fresh Destination when given null. insertDestination copies the widget contents into a
 * caller-supplied destination. The ID is display-only: insertDestination never writes it, and the
 * button beside the label copies the label's current text to the clipboard.
 */
package de.valnelio.soulstone.options.ui.support;

import de.valnelio.azatothbasic.swing.AdditionPanel;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.swing.support.TextFieldValidator;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.options.Destination;
import de.valnelio.soulstone.chargen.support.ColorDB;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

public class DestinationEditorHeaderPanel extends AdditionPanel {

    private static final long serialVersionUID = 2536889810824241197L;

    private JLabel            laID             = new JLabel("-");

    private JCheckBox         cbAlpha;

    private JTextField        tfName;

    private JTextField        tfDestinationTypes;

    private JTextArea         taDescription;

    public DestinationEditorHeaderPanel() {
        super(2);

        // The label's font face is reused at plain size 10 for both the ID label and the Alpha
        // checkbox, so the header row renders smaller than the fields below.
        Font f = laID.getFont();
        laID.setFont(new Font(f.getName(), Font.PLAIN, 10));
        laID.setForeground(ColorDB.FONT_DEACTIVATED);
        cbAlpha = new JCheckBox("Alpha");
        cbAlpha.setFont(new Font(f.getName(), Font.PLAIN, 10));
        cbAlpha.setForeground(ColorDB.FONT_DEACTIVATED);
        JPanel paTop = new JPanel(new BorderLayout());
        paTop.setOpaque(false);
        paTop.add(laID, BorderLayout.CENTER);
        paTop.add(cbAlpha, BorderLayout.EAST);
        JButton buCopyId = new JButton();
        // The label text is read when the button is clicked, so the copied ID is whatever the last
        // setDestination call displayed, or "-" before any call.
        buCopyId.addActionListener(ae -> StringToolkit.writeTextToClipboard(laID.getText()));
        paTop.add(buCopyId, BorderLayout.WEST);
        append(paTop);
        tfName = new JTextField();
        // A name is accepted only if StringToolkit.isLegalName passes and it does not begin with a
        // space.
        new TextFieldValidator(tfName, name -> StringToolkit.isLegalName(name, 0, false, true) && !name.startsWith(" "));
        tfName.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        tfDestinationTypes = new JTextField();
        tfDestinationTypes.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        append(SwingToolkit.addLabel("Name", tfName, 70));
        append(SwingToolkit.addLabel("Types", tfDestinationTypes, 70));
        taDescription = SwingToolkit.buildTextArea("", true);
        JScrollPane jsp = new JScrollPane(taDescription, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jsp.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        // Only the height of 100 matters here; the zero width leaves the layout to size the area
        // horizontally.
        jsp.setPreferredSize(new Dimension(0, 100));
        append(SwingToolkit.addLabel("Description", jsp, 70));
    }

    public void setDestination(Destination destination) {
        // A null argument is replaced by a new Destination, so the form is cleared to that
        // object's values instead of failing.
        if (destination == null)
            destination = new Destination();
        laID.setText(destination.getID());
        cbAlpha.setSelected(destination.isAlpha());
        tfName.setText(destination.getName());
        // Types are joined with ", ", which insertDestination splits again, so a load followed by
        // a save gives back the same tokens.
        tfDestinationTypes.setText(ListToolkit.convertToString(destination.getDestinationTypes(), ", "));
        taDescription.setText(destination.getDescription());
        updateUI();
    }

    public void insertDestination(Destination destinationPrototype) {
        // The name is trimmed, but the description is stored exactly as typed.
        destinationPrototype.setName(tfName.getText().trim());
        destinationPrototype.setDescription(taDescription.getText());
        destinationPrototype.setAlpha(cbAlpha.isSelected());
        List<String> types = new ArrayList<String>();
        // Both ";" and "," separate types. For example, "city; ruin,, port" splits into "city", "
        // ruin", "" and " port"; after trimming, the empty token is dropped and the other three
        // are passed through formatWord.
        for (String token : tfDestinationTypes.getText().replace(";", ",").split(",")) {
            token = token.trim();
            if (StringToolkit.hasContent(token))
                types.add(StringToolkit.formatWord(token));
        }
        // The destination's type list is replaced by the freshly built one, so types erased from
        // the field are removed.
        destinationPrototype.setDestinationTypes(types);
    }
}
