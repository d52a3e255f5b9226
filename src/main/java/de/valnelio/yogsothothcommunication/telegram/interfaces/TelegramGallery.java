package de.valnelio.yogsothothcommunication.telegram.interfaces;

import de.valnelio.yogsothothcommunication.telegram.constructs.TelegramGalleryType;
import de.valnelio.yogsothothcommunication.telegram.message.TelegramMessage;

import java.util.List;

/**
 * Paged menu source: browsable pages run from 0 to getBrowsablePageCount() - 1, titled pages are
 * looked up by the strings from getTitles().
 */
public interface TelegramGallery {
	
	/**
	 * @return The number of columns this gallery was designed for.
	 */
	public int getPreferredColumnCount();
	
	/**
	 * @return The start page to enter menu.
	 */
	public TelegramMessage getStartPage();
	
	/**
	 * @return The type of this gallery.
	 */
	public TelegramGalleryType getGalleryType();
	
	/**
	 * @return The number of pages in this gallery.
	 */
	public int getBrowsablePageCount();
	
	/**
	 * @param pageIndex 0-based index of the gallery page to retrieve.
	 * @return The gallery page specified.
	 */
	public TelegramMessage getBrowsablePage(int pageIndex);
	
	/**
	 * @return A list of strings describing the previewable entries of this gallery.
	 */
	public List<String> getTitles();
	
	/**
	 * @param title The description of the message to retrieve.
	 * @return A gallery page entry with the specified description, <code>null</code> on description not found.
	 */
	public TelegramMessage getTitledPage(String title);
	
	/**
	 * @return The command codes and descriptions of actions internal to the gallery.
	 */
	public List<String> getActions();
	
	/**
	 * @param action One of the command codes provided by <code>getActions()</code>.
	 * @return <code>true</code> if the action was successful, <code>false</code> on error.
	 */
	public boolean callAction(String action);
	
	/**
	 * Called on expiration of the menu.
	 */
	public void expire();
	
}
