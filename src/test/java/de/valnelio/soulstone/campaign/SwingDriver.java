package de.valnelio.soulstone.campaign;

import de.valnelio.soulstone.chargen.ui.support.FixWidthTextPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Drives the campaign editor's and initiative manager's Swing panels for the tests: everything
 * runs on the event thread, and modal dialogs are opened from it and answered from the test.
 */
public class SwingDriver {

	private static final long TIMEOUT = 30_000L;

	public static <T> T edt(Callable<T> task) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	public static void run(Runnable task) throws Exception {
		edt(() -> {
			task.run();
			return null;
		});
	}

	/** Lets queued events and listener threads finish. */
	public static void flush() throws Exception {
		for (int i = 0; i < 5; i++) {
			Thread.sleep(60);
			run(() -> {
			});
		}
	}

	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}

	/** Starts an action on the event thread that opens a modal dialog, and returns the dialog. */
	public static Dialog dialog(Runnable open) throws Exception {
		List<Window> before = Arrays.asList(Window.getWindows());
		SwingUtilities.invokeLater(open);
		AtomicReference<Dialog> found = new AtomicReference<>();
		await(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof Dialog && w.isShowing() && (!before.contains(w) || ((Dialog) w).isModal())) {
					found.set((Dialog) w);
				}
			}
			return found.get() != null;
		});
		flush();
		return found.get();
	}

	/** Answers the dialog on the event thread and waits until it is closed. */
	public static void answer(Dialog dialog, Runnable answer) throws Exception {
		run(answer);
		await(() -> !dialog.isShowing());
		flush();
	}

	public static <T> List<T> all(Component root, Class<T> type) {
		List<T> result = new ArrayList<>();
		if (type.isInstance(root)) {
			result.add(type.cast(root));
		}
		if (root instanceof Container) {
			for (Component child : ((Container) root).getComponents()) {
				result.addAll(all(child, type));
			}
		}
		return result;
	}

	public static AbstractButton button(Component root, Predicate<AbstractButton> which) {
		return all(root, AbstractButton.class).stream().filter(which).findFirst().get();
	}

	public static AbstractButton button(Component root, String text) {
		return button(root, b -> text.equals(b.getText()));
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	public static void mouse(Component c, int id, int modifiers, int button, int clicks) throws Exception {
		run(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, 1, 1, clicks, false,
				button)));
	}

	/** The texts shown by labels and text panels below root, in order. */
	public static List<String> texts(Component root) throws Exception {
		List<String> result = new ArrayList<>();
		for (Component c : all(root, Component.class)) {
			if (c instanceof JLabel && ((JLabel) c).getText() != null) {
				result.add(((JLabel) c).getText());
			} else if (c instanceof FixWidthTextPanel) {
				List<String> lines = field(c, "lines");
				result.add(String.join(" ", lines).trim());
			}
		}
		return result;
	}
}
