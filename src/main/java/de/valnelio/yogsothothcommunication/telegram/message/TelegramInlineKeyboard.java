/*
 * Builds an inline keyboard as a document whose "inline_keyboard" entry is a list of rows, each a
 * list of button documents. The constructors start from an empty row list, which addButtonRow
 * relies on because it copies the stored list without a null check. setButtons replaces the whole
 * grid, either by wrapping labels into rows of a given width or by copying supplied rows.
 * addButtonRow appends one row to a copy of the stored list.
 */
package de.valnelio.yogsothothcommunication.telegram.message;

import de.valnelio.azatothbasic.document.CustomDocument;
import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.toolkit.ListToolkit;

import java.util.ArrayList;
import java.util.List;

public class TelegramInlineKeyboard extends CustomDocument {
	
	private static final long serialVersionUID = -5043016978380194793L;
	
	private static final String KEY_BUTTONS = "inline_keyboard";
	
	public TelegramInlineKeyboard() {
		super();
		this.clearButtons();
	}
	
	public TelegramInlineKeyboard(int columns, String...buttonLabels) {
		this();
		this.setButtons(columns, buttonLabels);
	}
	
	@SuppressWarnings("unchecked")
	public void setButtons(int columns, String... buttonLabels) {
		// Widths below 1 are raised to 1, giving one button per row.
		if(columns < 1) { columns = 1; }
		int column = 0;
		// Callback data is the label's position across all rows as a string: labels A, B, C with
		// columns 2 give rows [A "0", B "1"] and [C "2"].
		int pseudoID = 0;
		ArrayList<List<Document>> buttons = new ArrayList<List<Document>>();
		ArrayList<Document> row = new ArrayList<Document>(columns);
		for(String label : buttonLabels) {
			row.add(new TelegramInlineKeyboardButton(label, "" + pseudoID++));
			column++;
			if(column >= columns) {
				column = 0;
				buttons.add(row);
				row = new ArrayList<Document>(columns);
			}
		}
		// Flushes the last, partly filled row; with no labels the keyboard ends up with no rows.
		if(!row.isEmpty()) {
			buttons.add(row);
		}
		this.put(KEY_BUTTONS, buttons);
	}
	
	public void setButtons(List<List<TelegramInlineKeyboardButton>> buttons) {
		// A null argument empties the grid; rows are copied into new lists while the button
		// objects are shared.
		if(buttons != null) {
			ArrayList<List<Document>> list = new ArrayList<List<Document>>();
			for(List<TelegramInlineKeyboardButton> row : buttons) {
				ArrayList<Document> newRow = new ArrayList<Document>(row.size());
				for(TelegramInlineKeyboardButton b : row) {
					newRow.add(b);
				}
				list.add(newRow);
			}
			this.put(KEY_BUTTONS, list);
		} else {
			this.clearButtons();
		}
	}
	
	public void addButtonRow(String... callbacks) {
		TelegramInlineKeyboardButton[] buttons = new TelegramInlineKeyboardButton[callbacks.length];
		for(int i = 0; i < callbacks.length; i++) {
			// Callback data restarts at "0" for each row, so IDs can repeat across rows added this
			// way.
			buttons[i] = new TelegramInlineKeyboardButton(callbacks[i], "" + i);
		}
		this.addButtonRow(buttons);
	}
	
	@SuppressWarnings("unchecked")
	public void addButtonRow(TelegramInlineKeyboardButton... newButtons) {
		// The stored list is copied, extended and put back, and the cast expects the entry to hold
		// a list of rows.
		ArrayList<List<Document>> found = new ArrayList<List<Document>>((List<List<Document>>) this.get(KEY_BUTTONS));
		found.add(ListToolkit.convertToList(newButtons));
		this.put(KEY_BUTTONS, found);
	}
	
	public void clearButtons() {
		this.put(KEY_BUTTONS, new ArrayList<List<Document>>(0));
	}
	
}
