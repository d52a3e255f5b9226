package de.valnelio.soulstone.chargen.ui.support;

import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.soulstone.campaign.ui.UI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Field allowing to enter more text than possible to show in a single line.
 */
public class ExtensiveTextField extends JPanel implements KeyListener {

	/** generated serial UID */
	private static final long serialVersionUID = -7436869386886584959L;

	/** indicator to replace the content */
	public static final String REPLACE = "[...]";

	/** displays the content of this element */
	private JTextArea taContent;

	/** label of this field */
	private String label;

	/** dialog for user entry */
	private JDialog dialog;

	/** area to edit the content */
	private JTextArea taEdit;

	/** indicator if this dialog uses a comma separated list */
	private boolean commaSeparatedList;

	/** list of all registered {@link ChangeListener} */
	private List<ChangeListener> listeners;

	/** reference to surrounded string */
	private String surrounded;

	/** reference to the content of this text area field */
	private String content;

	/**
	 * Constructor.
	 * 
	 * @param label - label of this text block
	 * @param image - icon for text field
	 */
	public ExtensiveTextField(final String label, final BufferedImage image) {
		this(label, image, false);
	}

	/**
	 * Constructor.
	 * 
	 * @param label              - label of this text block
	 * @param image              - icon for text field
	 * @param commaSeparatedList - comma separated list
	 */
	public ExtensiveTextField(final String label, final BufferedImage image, final boolean commaSeparatedList) {
		this(label, image, commaSeparatedList, null);
	}

	/**
	 * Constructor: creates a dialog for entry
	 * 
	 * @param label              - label of this text block
	 * @param image              - icon for text field
	 * @param commaSeparatedList - comma separated list, sorted and without doubles
	 * @param surrounded         - template around the text, {@link #REPLACE} marks the text
	 */
	public ExtensiveTextField(final String label, final BufferedImage image, final boolean commaSeparatedList,
			final String surrounded) {
		// Only the field is built here; the dialog is created anew on each button click.
		super(new BorderLayout(5, 5));
		this.setOpaque(false);
		this.label = label;
		this.surrounded = surrounded;
		this.commaSeparatedList = commaSeparatedList;
		this.content = "";
		this.listeners = new ArrayList<>();

		final JButton bu = new JButton(new ImageIcon(image));
		bu.setBackground(UI.COLOR_SELECTOR);
		bu.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		bu.setFocusable(false);
		bu.setPreferredSize(new Dimension(image.getWidth() + 4, image.getHeight() + 4));
		bu.addActionListener(ae -> showDialog());

		final JPanel paTop = new JPanel(new BorderLayout());
		paTop.setOpaque(false);
		paTop.add(bu, BorderLayout.EAST);
		final JLabel la = new JLabel(label);
		la.setForeground(UI.COLOR_FOREGROUND);
		la.setFont(UI.FONT_LABELS_BOLD);
		paTop.add(la, BorderLayout.CENTER);
		this.add(paTop, BorderLayout.NORTH);

		this.taContent = new JTextArea();
		taContent.setLineWrap(true);
		taContent.setWrapStyleWord(true);
		taContent.setOpaque(false);
		taContent.setFont(UI.FONT_REMARKS);
		taContent.setForeground(UI.COLOR_FOREGROUND);
		taContent.setEditable(false);
		taContent.setFocusable(false);
		this.add(taContent);

		this.taEdit = new JTextArea();
		taEdit.setLineWrap(true);
		taEdit.setWrapStyleWord(true);
		taEdit.setOpaque(true);
		taEdit.setFont(UI.FONT_INPUT);
		taEdit.setBackground(UI.COLOR_BACKGROUND_INPUT);
		taEdit.setForeground(UI.COLOR_FOREGROUND_INPUT);
		taEdit.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
				// nothing required
			}

			@Override
			public void keyReleased(KeyEvent e) {
				// nothing required
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// Alt+Enter closes the dialog in every mode; plain Enter stays a newline unless
				// the field is a comma list.
				if (e.getKeyCode() == KeyEvent.VK_ENTER && e.isAltDown()) {
					hideDialog();
				}
			}
		});
		if (commaSeparatedList) {
			// For comma lists plain Enter also closes the dialog, see keyReleased.
			taEdit.addKeyListener(this);
		}
	}

	/**
	 * Changes the content of the field.
	 * 
	 * @param text - placed text
	 */
	public void setText(final String text) {
		// Stores the text as given, without the comma list normalisation done on dialog close, and
		// without notifying listeners.
		this.content = text;

		// change label
		if (text == null) {
			this.taContent.setText("");
		} else if (surrounded == null) {
			this.taContent.setText(text);
		} else {
			// E.g. template "Skills: [...]" with text "a, b" shows "Skills: a, b", while content
			// keeps only "a, b".
			String fullText = this.surrounded.replace(ExtensiveTextField.REPLACE, text);
			this.taContent.setText(fullText);
		}
	}

	/**
	 * Returns the currently entered content.
	 * 
	 * @return the text in content
	 */
	public String getText() {
		return this.content;
	}

	/**
	 * Shows the edit dialog.
	 */
	private void showDialog() {
		// A new dialog is built on every call, but taEdit is reused and moved into the new scroll
		// pane.
		this.dialog = new JDialog();
		if (surrounded == null) {
			dialog.setTitle(label);
		} else {
			// The title shows the template with the marker replaced by "...".
			dialog.setTitle(surrounded.replace(ExtensiveTextField.REPLACE, "..."));
		}
		dialog.setSize(500, 300);
		dialog.setResizable(false);
		dialog.setModal(true);
		// The window close button does nothing; the dialog closes only through hideDialog, by OK
		// or the Enter keys.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		dialog.getContentPane().setBackground(UI.COLOR_BACKGROUND);
		dialog.getContentPane().setLayout(new BorderLayout(5, 5));

		final JButton buClose = new JButton(" OK ");
		buClose.setBackground(UI.COLOR_SELECTOR);
		buClose.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		buClose.setFocusable(false);
		buClose.setForeground(UI.COLOR_FOREGROUND);
		buClose.addActionListener(ae -> hideDialog());
		final JPanel paButton = new JPanel();
		paButton.setOpaque(false);
		paButton.add(buClose);
		dialog.getContentPane().add(paButton, BorderLayout.SOUTH);

		final JScrollPane jsp = new JScrollPane(taEdit);
		jsp.setBorder(BorderFactory.createLineBorder(UI.COLOR_BACKGROUND, 2));
		dialog.getContentPane().add(jsp);
		taEdit.setText(this.content);

		dialog.setLocationRelativeTo(this);
		// The dialog is modal, so this call blocks until hideDialog hides it.
		dialog.setVisible(true);
	}

	/**
	 * Hides the dialog and updates the content.
	 */
	private void hideDialog() {
		dialog.setVisible(false);
		dialog.dispose();

		// Trimming also drops a newline typed at the end by the Enter key that closed the dialog.
		String read = taEdit.getText().trim();
		if (commaSeparatedList) {
			List<String> list = ListToolkit.convertToList(read, ",", true);
			ListToolkit.deleteDoubles(list);
			// Entries are lowercased and sorted, e.g. "Zeta,alpha" becomes "alpha, zeta".
			list = list.stream().map(s -> s.toLowerCase()).sorted().collect(Collectors.toList());
			read = ListToolkit.convertToString(list, ", ");
		}
		if (surrounded == null) {
			this.taContent.setText(read);
		} else {
			String fullText = this.surrounded.replace(ExtensiveTextField.REPLACE, read);
			this.taContent.setText(fullText);
		}
		this.content = read;

		// Listeners run on a separate daemon thread, not the Swing event thread, so closing does
		// not wait for them and the thread does not keep the JVM alive.
		Thread t = new Thread(() -> notifyListeners());
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Notifies all listeners.
	 */
	private synchronized void notifyListeners() {
		// Iterates over a copy, so listeners may register or unregister during notification; each
		// listener gets its own event.
		for (ChangeListener listener : getListeners()) {
			listener.stateChanged(new ChangeEvent(this));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		// nothing required
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		// Registered only for comma lists; Enter closes on release, after its newline was already
		// typed.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			hideDialog();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyTyped(KeyEvent e) {
		// nothing required
	}

	/**
	 * Adds the listener.
	 * 
	 * @param listener - listener to register
	 */
	public synchronized void addChangeListener(final ChangeListener listener) {
		// Null is ignored; adding a listener twice makes it notified twice.
		if (listener != null) {
			this.listeners.add(listener);
		}
	}

	/**
	 * Removes the listener.
	 * 
	 * @param listener - listener to unregister
	 */
	public synchronized void removeChangeListener(final ChangeListener listener) {
		// Removes one registration only, if a listener was added twice.
		this.listeners.remove(listener);
	}

	/**
	 * Returns a copy of all registered listeners.
	 * 
	 * @return a copy of all listeners
	 */
	public synchronized List<ChangeListener> getListeners() {
		return new ArrayList<>(this.listeners);
	}
}
