/*
 * Builds a reply keyboard as a document holding a "keyboard" list of rows of label buttons, plus
 * optional resize and one-time flags. New keyboards have resize enabled. setButtons replaces the
 * grid, either by wrapping labels into rows of a given width or by copying supplied rows.
 * addButtonRow and addRow append one row to a copy of the stored list.
 */
package de.valnelio.yogsothothcommunication.telegram.message;

import de.valnelio.azatothbasic.document.CustomDocument;
import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.toolkit.ListToolkit;

import java.util.ArrayList;
import java.util.List;

public class TelegramReplyKeyboard extends CustomDocument {
	
	private static final long serialVersionUID = -8557739712944338731L;
	
	private static final String KEY_BUTTONS = "keyboard";
	private static final String KEY_RESIZE = "resize_keyboard";
	private static final String KEY_ONE_TIME = "one_time_keyboard";
	
	/**
	 * No "keyboard" entry exists until buttons are set or a row is added; addRow copes with the
	 * missing entry.
	 */
	public TelegramReplyKeyboard() {
		super();
		this.setResize(true);
	}
	
	public TelegramReplyKeyboard(int columns, String... buttonLabels) {
		this();
		this.setButtons(columns, buttonLabels);
	}
	
	@SuppressWarnings("unchecked")
	public void setButtons(int columns, String... buttonLabels) {
		// Widths below 1 are raised to 1, giving one button per row.
		if(columns < 1) { columns = 1; }
		int column = 0;
		ArrayList<List<Document>> buttons = new ArrayList<List<Document>>();
		ArrayList<Document> row = new ArrayList<Document>(columns);
		// Labels fill rows left to right: 5 labels with columns 2 give rows of 2, 2 and 1.
		for(String label : buttonLabels) {
			row.add(new TelegramReplyKeyboardButton(label));
			column++;
			if(column >= columns) {
				column = 0;
				buttons.add(row);
				row = new ArrayList<Document>(columns);
			}
		}
		if(!row.isEmpty()) {
			buttons.add(row);
		}
		this.put(KEY_BUTTONS, buttons);
	}
	
	public void setButtons(List<List<TelegramReplyKeyboardButton>> buttons) {
		// A null argument empties the grid; rows are copied into new lists while the button
		// objects are shared.
		if(buttons != null) {
			ArrayList<List<Document>> list = new ArrayList<List<Document>>();
			for(List<TelegramReplyKeyboardButton> row : buttons) {
				ArrayList<Document> newRow = new ArrayList<Document>(row.size());
				for(TelegramReplyKeyboardButton b : row) {
					newRow.add(b);
				}
				list.add(newRow);
			}
			this.put(KEY_BUTTONS, list);
		} else {
			this.clearButtons();
		}
	}
	
	public void addButtonRow(String... labels) {
		TelegramReplyKeyboardButton[] buttons = new TelegramReplyKeyboardButton[labels.length];
		for(int i = 0; i < labels.length; i++) {
			buttons[i] = new TelegramReplyKeyboardButton(labels[i]);
		}
		this.addRow(buttons);
	}
	
	@SuppressWarnings("unchecked")
	public void addRow(TelegramReplyKeyboardButton... newButtons) {
		List<List<Document>> stored = (List<List<Document>>) this.get(KEY_BUTTONS);
		// A missing entry, as after the no-argument constructor, starts from an empty list.
		ArrayList<List<Document>> found = stored != null ? new ArrayList<List<Document>>(stored) : new ArrayList<List<Document>>();
		found.add(ListToolkit.convertToList(newButtons));
		this.put(KEY_BUTTONS, found);
	}
	
	public void clearButtons() {
		this.put(KEY_BUTTONS, new ArrayList<List<Document>>(0));
	}
	
	/**
	 * False removes the key rather than storing false, so only an enabled flag is sent.
	 */
	public void setResize(boolean flag) {
		if(flag) {
			this.put(KEY_RESIZE, true);
		} else {
			this.remove(KEY_RESIZE);
		}
	}
	
	public void setOneTime(boolean flag) {
		if(flag) {
			this.put(KEY_ONE_TIME, true);
		} else {
			this.remove(KEY_ONE_TIME);
		}
	}
	
}
