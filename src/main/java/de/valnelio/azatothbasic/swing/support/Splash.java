package de.valnelio.azatothbasic.swing.support;

import javax.swing.JDialog;

public class Splash
{
	private JDialog dialog;
	private boolean closedForGood;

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
				// setVisible runs on a separate thread, so show() returns without waiting for it.
				Thread t = new Thread(() ->
				{
					dialog.setVisible(true);
					dialog.toFront();
				});
				t.start();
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
			// After hide(true), show() does nothing, and the dialog is disposed.
			closedForGood = true;
			dialog.dispose();
		}
	}
}
