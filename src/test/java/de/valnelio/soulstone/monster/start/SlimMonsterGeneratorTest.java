/*
 * Starts the generator, waits up to the SwingSteps timeout for its titled frame to be showing, and
 * checks that the frame holds a main panel. The close request is sent with invokeLater, because
 * the confirmation dialog is modal and would otherwise block the test thread. Answering that
 * dialog with Cancel must leave the window open.
 */
package de.valnelio.soulstone.monster.start;

import static de.valnelio.soulstone.monster.slim.SwingSteps.answer;
import static de.valnelio.soulstone.monster.slim.SwingSteps.dialog;
import static de.valnelio.soulstone.monster.slim.SwingSteps.edt;
import static de.valnelio.soulstone.monster.slim.SwingSteps.waitFor;

import de.valnelio.soulstone.monster.slim.SlimMonsterMainPanel;
import de.valnelio.soulstone.monster.slim.SwingSteps;

import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Assert;
import org.junit.Test;

/**
 * Starts the monster generator as its main method does and closes its window. It only reads the
 * working directory's "monstersSlim" storage.
 */
public class SlimMonsterGeneratorTest {

	@Test
	public void startsAndAsksBeforeQuitting() throws Exception {
		new SlimMonsterGenerator().start();
		Frame frame = waitFor(() -> {
			for (Frame f : Frame.getFrames())
				if ("Soulstone Monster Generator".equals(f.getTitle()) && f.isShowing())
					return f;
			return null;
		});
		Assert.assertFalse(edt(() -> SwingSteps.all(frame, SlimMonsterMainPanel.class, p -> true)).isEmpty());

		SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		// The dialog is found by its title "Really quit?" and answered through its option pane.
		answer(dialog("Really quit?"), JOptionPane.CANCEL_OPTION);
		Assert.assertTrue(edt(frame::isShowing));
	}
}
