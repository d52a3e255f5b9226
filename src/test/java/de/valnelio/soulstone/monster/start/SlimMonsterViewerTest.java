package de.valnelio.soulstone.monster.start;

import static de.valnelio.soulstone.monster.slim.SwingSteps.edt;
import static de.valnelio.soulstone.monster.slim.SwingSteps.waitFor;

import de.valnelio.soulstone.monster.slim.SlimMonsterViewPanel;
import de.valnelio.soulstone.monster.slim.SwingSteps;

import java.awt.Frame;

import javax.swing.JButton;

import org.junit.Assert;
import org.junit.Test;

/**
 * Starts the monster viewer as its main method does, with its icons from the class path. Load and
 * export are SlimMonsterViewPanelTest's.
 */
public class SlimMonsterViewerTest {

	@Test
	public void startsWithExportOffUntilLoaded() throws Exception {
		new SlimMonsterViewer().start();
		Frame frame = waitFor(() -> {
			for (Frame f : Frame.getFrames())
				if ("Soulstone Monster Viewer".equals(f.getTitle()) && f.isShowing())
					return f;
			return null;
		});
		SlimMonsterViewPanel panel = edt(() -> SwingSteps.all(frame, SlimMonsterViewPanel.class, p -> true).get(0));
		JButton export = edt(() -> SwingSteps.all(panel, JButton.class, b -> "Export".equals(b.getText())).get(0));
		Assert.assertFalse(edt(export::isEnabled));
	}
}
