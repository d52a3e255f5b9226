/*
 * Text field that suggests completions from a case-insensitive dictionary of strings. The key and
 * mouse-wheel listeners registered in the constructor send Up, Down, Enter, Tab and wheel turns to
 * the current AutoCompleter. displayAutoCompletion replaces that completer with a new one built
 * from the current text. Accepting a suggestion swaps in an EmptyAutoCompleter, so later
 * navigation goes to it until displayAutoCompletion runs again.
 */
package de.valnelio.azatothbasic.swing;

import de.valnelio.azatothbasic.swing.support.AutoCompleter;
import de.valnelio.azatothbasic.swing.support.AutoCompletionDisplayer;
import de.valnelio.azatothbasic.swing.support.AutoCompletionListener;
import de.valnelio.azatothbasic.swing.support.EmptyAutoCompleter;
import de.valnelio.azatothbasic.swing.support.KeyPressedListener;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JTextField;
import javax.swing.text.Document;

public class AutoCompletionField extends JTextField {
	
	private static final long serialVersionUID = -7150857345700097453L;
	
	/**
	 * Ordered by lower-cased text, so entries that differ only in case count as one: adding "Foo"
	 * after "foo" returns false, and contains and remove ignore case too. A null entry throws
	 * NullPointerException in the comparator.
	 */
	private final SortedSet<String> dictionary;
	private final AutoCompletionListener caretListener;
	
	private AutoCompleter autoCompleter;
	private int minimumTextSize;
	
	public final int getMinimumTextSize() {
		return this.minimumTextSize;
	}
	
	public void setMinimumTextSize(int value) {
		this.minimumTextSize = value;
	}
	
	public AutoCompletionField() {
		this(null, null, 0, null);
	}
	
	public AutoCompletionField(Collection<String> dictionary) {
		this(null, null, 0, dictionary);
	}
	
	public AutoCompletionField(String text) {
		this(null, text, 0, null);
	}
	
	public AutoCompletionField(String text, Collection<String> dictionary) {
		this(null, text, 0, dictionary);
	}
	
	public AutoCompletionField(int columns) {
		this(null, null, columns, null);
	}
	
	public AutoCompletionField(int columns, Collection<String> dictionary) {
		this(null, null, columns, dictionary);
	}
	
	public AutoCompletionField(String text, int columns) {
		this(null, text, columns, null);
	}
	
	public AutoCompletionField(String text, int columns, Collection<String> dictionary) {
		this(null, text, columns, dictionary);
	}
	
	public AutoCompletionField(Document doc, String text, int columns) {
		this(doc, text, columns, null);
	}
	
	public AutoCompletionField(Document doc, String text, int columns, Collection<String> dictionary) {
		super(doc, text, columns);
		this.dictionary = new TreeSet<>((e1, e2) -> e1.toLowerCase().compareTo(e2.toLowerCase()));
		if (dictionary != null) {
			addEntryRange(dictionary);
		}
		
		// Otherwise Tab would move focus before the key listener sees it, so onTabPressed does the
		// focus transfer itself.
		this.setFocusTraversalKeysEnabled(false);
		this.minimumTextSize = 0;
		this.autoCompleter = this.getValidAutoCompleter();
		
		this.caretListener = new AutoCompletionListener(this);
		this.addKeyListener(this.caretListener);
		this.addKeyListener(new KeyPressedListener(e -> {
			int key = e.getExtendedKeyCode();
			switch (key) {
				case KeyEvent.VK_TAB:
					this.onTabPressed(e);
					break;
				case KeyEvent.VK_ENTER:
					this.onEnterPressed(e);
					break;
				case KeyEvent.VK_UP:
				case KeyEvent.VK_KP_UP:
					this.onUpPressed(e);
					break;
				case KeyEvent.VK_DOWN:
				case KeyEvent.VK_KP_DOWN:
					this.onDownPressed(e);
					break;
			}
		}));
		this.addMouseWheelListener(e -> {
			if (Math.abs(e.getWheelRotation()) > 0) {
				this.onMouseWheelRotation(e);
			}
		});
	}
	
	public boolean addEntry(String entry) {
		return this.dictionary.add(entry);
	}
	
	public boolean addEntryRange(Collection<String> entries) {
		return this.dictionary.addAll(entries);
	}
	
	public boolean removeEntry(String entry) {
		return this.dictionary.remove(entry);
	}
	
	public List<String> getEntries(String key) {
		return new ArrayList<>(this.searchDictionary(key));
	}
	
	private SortedSet<String> searchDictionary(String key) {
		if (key == null || key.isEmpty()) {
			// A null or empty key returns the live dictionary, which getEntries copies before
			// handing it out.
			return this.dictionary;
		}
		// Prefix search: the range runs from the lower-cased key up to, but not including, that
		// key with its last character incremented. For "ab" the range is ["ab", "ac"), which holds
		// "Abc" and "abz" but not "ac".
		return this.dictionary.subSet(this.getLowerSearchKey(key), this.getUpperSearchKey(key));
	}
	
	private String getLowerSearchKey(String key) {
		if (key == null) {
			return "";
		}
		
		return key.toLowerCase();
	}
	
	// Exclusive upper bound: the key with its last character incremented.
	private String getUpperSearchKey(String key) {
		if (key == null || key.isEmpty()) {
			return "";
		}
		
		char[] keyChars = key.toLowerCase().toCharArray();
		keyChars[keyChars.length - 1]++;
		
		return new String(keyChars);
	}
	
	public List<String> getAllEntries() {
		return new ArrayList<>(this.dictionary);
	}
	
	public void clearDictionary() {
		this.dictionary.clear();
	}
	
	public boolean containsEntry(String entry) {
		return this.dictionary.contains(entry);
	}
	
	public boolean suppressEvents() {
		return (this.caretListener.isActive() || this.autoCompleter.isActive());
	}
	
	public void unselect() {
		int length = this.getText().length();
		// Collapses the selection to an empty one, with the caret after the last character.
		this.select(length, length);
	}
	
	private AutoCompleter getValidAutoCompleter() {
		// Which kind of completer is built depends on whether the field holds text when this runs.
		// The constructor calls it once, with the initial text.
		if (this.getText().length() > 0) {
			return new AutoCompletionDisplayer(this);
		} else {
			return new EmptyAutoCompleter();
		}
	}
	
	public void displayAutoCompletion() {
		// With the default minimum of 0, every length passes. Below the minimum, the previous
		// completer stays in place.
		if (this.getText().length() >= this.minimumTextSize) {
			this.autoCompleter = this.getValidAutoCompleter();
			this.autoCompleter.displayNext();
		}
	}
	
	private void onUpPressed(KeyEvent e) {
		this.displayPrevious();
	}
	
	private void onDownPressed(KeyEvent e) {
		this.displayNext();
	}
	
	private void onEnterPressed(KeyEvent e) {
		this.acceptAutoCompletion();
	}
	
	private void onTabPressed(KeyEvent e) {
		// Only Shift on its own moves focus backward. Shift combined with another modifier takes
		// the else branch, which accepts the suggestion and moves focus forward.
		if (e.getModifiersEx() == InputEvent.SHIFT_DOWN_MASK) {
			this.transferFocusBackward();
		} else {
			this.acceptAutoCompletion();
			this.transferFocus();
		}
	}
	
	private void onMouseWheelRotation(MouseWheelEvent e) {
		// One step per notch: a rotation of -2 calls displayNext twice, while a positive rotation
		// steps back through previous suggestions.
		for (int i = 0; i < Math.abs(e.getWheelRotation()); i++) {
			if (e.getWheelRotation() > 0) {
				this.autoCompleter.displayPrevious();
			} else {
				this.autoCompleter.displayNext();
			}
		}
	}
	
	private void displayNext() {
		this.autoCompleter.displayNext();
	}
	
	private void displayPrevious() {
		this.autoCompleter.displayPrevious();
	}
	
	private void acceptAutoCompletion() {
		this.autoCompleter.acceptSuggestion();
		this.autoCompleter = new EmptyAutoCompleter();
	}
}
