package de.valnelio.soulstone.monster.slim;

import de.valnelio.soulstone.chargen.ui.support.FixWidthTextPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test steps on Swing: work runs on the event thread, buttons that open a modal dialog are pressed
 * later, and dialogs are found by their title and answered through their option pane.
 */
public final class SwingSteps {

	private static final long TIMEOUT_MILLIS = 60_000;

	private SwingSteps() {
	}

	public static <T> T edt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	public static void run(Runnable runnable) throws Exception {
		SwingUtilities.invokeAndWait(runnable);
	}

	/** Polls on the event thread until the probe gives something other than null or false. */
	public static <T> T waitFor(Callable<T> probe) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
		while (true) {
			T value = edt(probe);
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(50);
		}
	}

	public static <T extends Component> List<T> all(Container root, Class<T> type, Predicate<T> filter) {
		List<T> found = new ArrayList<>();
		for (Component child : root.getComponents()) {
			if (type.isInstance(child) && filter.test(type.cast(child)))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type, filter));
		}
		return found;
	}

	public static <T extends Component> T first(Container root, Class<T> type) {
		return all(root, type, c -> true).get(0);
	}

	/** Presses the button with this text later, so a modal dialog it opens does not block the test. */
	public static void press(Container root, String text) throws Exception {
		AbstractButton button = edt(() -> all(root, AbstractButton.class, b -> text.equals(b.getText())).get(0));
		SwingUtilities.invokeLater(button::doClick);
	}

	private static <T extends Component> T inDialog(Predicate<JDialog> dialog, Class<T> type) throws Exception {
		return waitFor(() -> {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing() && dialog.test((JDialog) window))
					return first((JDialog) window, type);
			return null;
		});
	}

	/** The option pane of the showing dialog with this title. */
	public static JOptionPane dialog(String title) throws Exception {
		return inDialog(d -> title.equals(d.getTitle()), JOptionPane.class);
	}

	public static void answer(JOptionPane pane, int option) throws Exception {
		run(() -> pane.setValue(option));
	}

	/** Answers the showing save dialog with this file. */
	public static void saveAs(File file) throws Exception {
		JFileChooser chooser = inDialog(d -> !all(d, JFileChooser.class, c -> true).isEmpty(), JFileChooser.class);
		run(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** The texts shown in the given frames: labels and the lines of the text panels. */
	@SuppressWarnings("unchecked")
	public static List<String> texts(List<Frame> frames) throws Exception {
		Field lines = FixWidthTextPanel.class.getDeclaredField("lines");
		lines.setAccessible(true);
		List<String> texts = new ArrayList<>();
		for (Frame frame : frames) {
			for (JLabel label : all(frame, JLabel.class, l -> true))
				texts.add(label.getText());
			for (FixWidthTextPanel panel : all(frame, FixWidthTextPanel.class, p -> true))
				texts.add(String.join(" ", (List<String>) lines.get(panel)).trim());
		}
		return texts;
	}

	/**
	 * Answers the save dialog of a running export with the file and waits until the sheets are
	 * written (the export closes its page frames then); returns the texts of the sheets.
	 */
	public static List<String> saveSheets(File file) throws Exception {
		List<Frame> before = Arrays.asList(Frame.getFrames());
		saveAs(file);
		List<Frame> pages = edt(() -> {
			List<Frame> created = new ArrayList<>(Arrays.asList(Frame.getFrames()));
			created.removeAll(before);
			created.removeIf(frame -> !frame.isVisible());
			return created;
		});
		waitFor(() -> pages.stream().noneMatch(Frame::isDisplayable));
		return texts(pages);
	}
}
