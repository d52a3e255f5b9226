package de.valnelio.yogsothothcommunication.telegram.constructs;

/**
 * The type of the gallery. Classifies the composition of the gallery.
 */
public enum TelegramGalleryType {

	/**
	 * Pagination only.
	 */
	PAGINATION_ONLY(true,false,false),
	
	/**
	 * Titles only.
	 */
	TITLES_ONLY(false,true,false),
	
	/**
	 * Titles only. One another each line.
	 */
	TITLES_IN_A_ROW(false,true,false),
	
	/**
	 * Action only.
	 */
	ACTIONS_ONLY(false,false,true),
	
	/**
	 * Actions only. One another each line.
	 */
	ACTION_IN_A_ROW(false,false,true),
	
	/**
	 * Pagination and titles.
	 */
	PAGINATION_AND_TITLES(true,true,false),
	
	/**
	 * Pagination and titles in one row.
	 */
	PAGINATION_AND_TITLES_TOGETHER(true,true,false),
	
	/**
	 * Pagination and titles in one row - pagination in the first row.
	 */
	PAGINATION_AND_TITLES_IN_A_ROW(true,true,false),
	
	/**
	 * Pagination and actions.
	 */
	PAGINATION_AND_ACTIONS(true,false,true),
	
	/**
	 * Pagination and actions in one row.
	 */
	PAGINATION_AND_ACTIONS_TOGETHER(true,false,true),
	
	/**
	 * Pagination and actions in one row - pagination in the first row.
	 */
	PAGINATION_AND_ACTIONS_IN_A_ROW(true,false,true),
	
	/**
	 * Titles and actions.
	 */
	TITLES_AND_ACTIONS(false,true,true),
	
	/**
	 * Titles and actions in one row.
	 */
	TITLES_AND_ACTIONS_TOGETHER(false,true,true),
	
	/**
	 * Titles and actions in one row - titles in the first row.
	 */
	TITLES_AND_ACTIONS_IN_A_ROW(false,true,true),
	
	/**
	 * Pagination, titles and actions.
	 */
	ALL(true,true,true),
	
	/**
	 * Pagination in a separate row, titles and actions in the other row.
	 */
	ALL_PAGINATION_SEPARATE(true,true,true),
	
	/**
	 * All together.
	 */
	ALL_TOGETHER(true,true,true),
	
	/**
	 * All together - in seperate rows.
	 */
	ALL_IN_A_ROW(true,true,true);

	/**
	 * If set show a pagination.
	 */
	private boolean showPagination;
	
	/**
	 * If set show titles.
	 */
	private boolean showTitles;
	
	/**
	 * If set show actions.
	 */
	private boolean showActions;
	
	/**
	 * Creates a new type.
	 *
	 * @param showPagination show a pagination?
	 * @param showTitles show titles?
	 * @param showActions show actions?
	 */
	private TelegramGalleryType(boolean showPagination, boolean showTitles, boolean showActions) {
		// The three flags only choose which button groups are built. Row layout follows the
		// constant itself in TelegramGalleryHost's switches, so constants with equal flags, such
		// as ALL, ALL_TOGETHER and ALL_IN_A_ROW, differ only there. The _TOGETHER types fall to
		// its default branches: one wrapped sequence at the gallery's preferred column count. A
		// new constant without its own case gets that default layout.
		this.showPagination = showPagination;
		this.showTitles = showTitles;
		this.showActions = showActions;
	} 
	
	/**
	 * @return the showActions
	 */
	public boolean areActionsShown() {
		return showActions;
	}
	
	/**
	 * @return the showPagination
	 */
	public boolean isPaginationShown() {
		return showPagination;
	}
	
	/**
	 * @return the showTitles
	 */
	public boolean areTitlesShown() {
		return showTitles;
	}
	
}
