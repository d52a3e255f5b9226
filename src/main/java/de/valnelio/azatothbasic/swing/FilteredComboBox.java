package de.valnelio.azatothbasic.swing;

import de.valnelio.azatothbasic.swing.support.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;

/**
 * A JComboBox wrapper used for dynamic use. An internal collection contains all
 * items and has to be kept up-to-date with the displayed ones.
 * 
 * Filters can be applied, that will filter out elements that do not fulfill the
 * specified criteria. However, everything added to the list (via the
 * FilteredComboBox methods) remains in there.
 * 
 * @param <E>
 *            The type of the options in the combo box.
 */
public class FilteredComboBox<E> extends JComboBox<E> {
	
	private static final long serialVersionUID = -9128816850670570688L;
	
	private final Collection<E> items;
	private final Set<Predicate<E>> filters;
	
	/**
	 * Creates an empty combo box containing no items and without any filters.
	 */
	public FilteredComboBox() {
		this(null, null);
	}
	
	/**
	 * Creates a combo box containing the supplied items and no filters.
	 */
	public FilteredComboBox(Collection<E> items) {
		this(items, null);
	}
	
	/**
	 * Creates an empty combo box containing no items and with the supplied
	 * set of filters.
	 */
	public FilteredComboBox(Set<Predicate<E>> filters) {
		this(null, filters);
	}
	
	/**
	 * Creates a combo box containing the supplied items and with the given set
	 * of filters.
	 */
	public FilteredComboBox(Collection<E> items, Set<Predicate<E>> filters) {
		this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
		this.filters = filters == null ? new HashSet<>() : new HashSet<>(filters);
		this.updateDisplayedItems();
	}
	
	public Set<Predicate<E>> getFilters() {
		return new HashSet<>(this.filters);
	}
	
	public void addFilter(Predicate<E> filter) {
		this.filters.add(filter);
		this.filterDisplayedItems();
	}
	
	/**
	 * Returns a list containing all items, however only the displayed items
	 * are displayed, too.
	 * Be aware that the FilteredComboBox is not thread safe.
	 */
	public List<E> getAllItems() {
		return new ArrayList<>(this.items);
	}
	
	@Override
	public E getItemAt(int index) {
		return super.getItemAt(index);
	}
	
	/**
	 * Returns the list of displayed items. The contained data may have already
	 * changed.
	 * Be aware that the FilteredComboBox is not thread safe.
	 */
	public List<E> getAllDisplayedItems() {
		List<E> displayedItems = new ArrayList<>();
		for (int index = 0; index < super.getItemCount(); index++) {
			displayedItems.add(super.getItemAt(index));
		}
		return displayedItems;
	}
	
	/**
	 * Returns the number of all items. This includes the undisplayed/filtered
	 * items, too.
	 * 
	 * @see #getDisplayedItemCount()
	 */
	@Override
	public int getItemCount() {
		return this.items.size();
	}
	
	public int getDisplayedItemCount() {
		return super.getItemCount();
	}
	
	@Override
	public void addItem(E item) {
		this.items.add(item);
		if (this.matchesFilters(item)) {
			super.addItem(item);
		}
	}
	
	/**
	 * Not supported!
	 */
	@Override
	public void insertItemAt(E item, int index) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void removeItem(Object item) {
		E eItem = (E) item;
		this.items.remove(eItem);
		if (this.matchesFilters(eItem)) {
			super.removeItem(item);
		}
	}
	
	@Override
	public void removeItemAt(int index) {
		E item = this.getItemAt(index);
		this.removeItem(item);
	}
	
	@Override
	public void removeAllItems() {
		this.items.clear();
		super.removeAllItems();
	}
	
	public void updateDisplayedItems() {
		super.removeAllItems();
		this.items.forEach(e -> {
			if (this.matchesFilters(e)) {
				super.addItem(e);
			}
		});
	}
	
	public void filterDisplayedItems() {
		List<E> itemsToRemove = new ArrayList<>();
		for (int index = 0; index < super.getItemCount(); index++) {
			if (!this.matchesFilters(super.getItemAt(index))) {
				itemsToRemove.add(super.getItemAt(index));
			}
		}
		itemsToRemove.forEach(i -> super.removeItem(i));
	}
	
	protected boolean matchesFilters(E item) {
		for (Predicate<E> filter : this.filters) {
			if (!filter.meetsCriteria(item)) {
				return false;
			}
		}
		return true;
	}
}
