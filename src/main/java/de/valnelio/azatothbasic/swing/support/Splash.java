/*
 * Shows and hides a dialog until it is hidden for good; after that the dialog is disposed and show
 * does nothing.
 */
package de.valnelio.azatothbasic.swing.support;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class Splash
{
	private JDialog dialog;
	private volatile boolean closedForGood;

	public Splash(JDialog dialog)
	{
		this.dialog = dialog;

		this.closedForGood = false;
	}

	public synchronized void show()
	{
		if (!closedForGood)
		{
			if (!dialog.isVisible())
			{
				dialog.pack();
				// setVisible is queued on the event dispatch thread, so show() returns without waiting for it.
				SwingUtilities.invokeLater(() ->
				{
					// Rechecked here because hide(true) can run after show queued this task, which
					// would otherwise make the closed dialog visible again.
					if (closedForGood)
					{
						return;
					}
					dialog.setVisible(true);
					dialog.toFront();
				});
			}
		}
	}

	public synchronized void hide(boolean forGood)
	{
		if (dialog.isVisible())
		{
			dialog.setVisible(false);
		}
		if (forGood)
		{
			closedForGood = true;
			dialog.dispose();
		}
	}
}
