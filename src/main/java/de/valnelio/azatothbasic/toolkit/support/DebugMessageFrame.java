package de.valnelio.azatothbasic.toolkit.support;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A window that shows debug text; the given callback runs when the user closes it.
 */
public class DebugMessageFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	private final JTextArea taText = new JTextArea();

	public DebugMessageFrame(Runnable onClose, String title) {
		super(title);
		taText.setEditable(false);
		add(new JScrollPane(taText));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				onClose.run();
			}
		});
	}

	/**
	 * Appends a line; may be called from any thread.
	 */
	public void addText(String text) {
		SwingUtilities.invokeLater(() -> taText.append(text + "\n"));
	}
}
