/*
 * Edits one Power as a Swing row: a field for its category (or for its host when the power has
 * one), a picker that inserts listed key lines, a free-text area, and a remove button plus an
 * optional shove button. The constructor flattens the power's keys into the text area as "key
 * value" lines, ordered by Power.KEY_LIST. getPower parses the edited text back into a new Power
 * with the same ID. The host value fixed at construction decides both the field's label and
 * whether getPower writes the field as the category or the host.
 */
package de.valnelio.soulstone.options.ui.editors;

import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.Power;
import de.valnelio.soulstone.options.ui.support.EditorCallListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.BevelBorder;

public class PowerEditor extends JPanel {

	private static final long serialVersionUID = 7025211871540461585L;
	private JTextField tfCategory;
	private JTextArea taText;
	/**
	 * Taken from the source power so that getPower rebuilds the power under the same ID.
	 */
	private String id;
	/**
	 * Set only in the constructor, so a non-null host keeps the field in host mode for the
	 * editor's whole life.
	 */
	private String host;
	private JComboBox<String> cbAddition;
	/**
	 * Keys and lines starting with any of these prefixes are neither shown nor parsed: Power's
	 * reserved keys plus "_" and "metadata", matched case-sensitively.
	 */
	private List<String> forbiddenKeyPrefixes;

	public PowerEditor(Power power, EditorCallListener removeListener, EditorCallListener shoveListener) {
		super(new BorderLayout());
		this.id = power.getID();
		this.forbiddenKeyPrefixes = ListToolkit.convertToList(Power.RESERVED_KEY_LIST);
		this.forbiddenKeyPrefixes.add("_");
		this.forbiddenKeyPrefixes.add("metadata");
		JPanel paWest = new JPanel(new GridLayout(0, 1));
		String categoryInitial;
		this.host = power.getHost();
		if (this.host != null) {
			paWest.add(new JLabel(" Min. power:"));
			categoryInitial = this.host;
		} else {
			paWest.add(new JLabel(" Power:"));
			categoryInitial = power.getCategory();
		}
		this.tfCategory = new JTextField(categoryInitial);
		this.tfCategory.setPreferredSize(new Dimension(68, this.tfCategory.getPreferredSize().height));
		paWest.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
		this.tfCategory.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		paWest.add(this.tfCategory);
		this.cbAddition = new JComboBox<>();
		this.cbAddition.addItem("");
		for (String key : Power.KEY_LIST) {
			this.cbAddition.addItem(StringToolkit.formatWord(key));
		}
		this.cbAddition.setSelectedIndex(0);
		this.cbAddition.addActionListener(ae -> addToTextField(ae));
		this.cbAddition.setPreferredSize(new Dimension(1, 1));
		paWest.add(this.cbAddition);
		paWest.add(new JLabel());
		paWest.add(new JLabel());
		paWest.add(new JLabel());
		if (this.host == null) {
			paWest.add(new JLabel());
			paWest.add(new JLabel());
		}
		add(paWest, BorderLayout.WEST);
		String text = "";
		List<String> powerKeys = new ArrayList<>(power.getKeys());
		// Keys found in KEY_LIST come first, in list order, and all other keys follow; see
		// powerKeySort.
		powerKeys.sort((a, b) -> powerKeySort(a, b));
		for (String key : powerKeys) {
			if (isValidLine(key)) {
				String added;
				// A value that cannot be read as a string list counts as empty, and its key is
				// left out of the text.
				try {
					List<String> foundList = power.getStringList(key);
					added = ListToolkit.convertToString(foundList, ", ");
				} catch (Exception e) {
					added = null;
				}
				if (StringToolkit.hasContent(added)) {
					text += "\n";
					text += key.toLowerCase();
					text += " ";
					// A joined value that spans several lines becomes several lines, each starting
					// with the key again, so getPower can collect them back by prefix.
					text += added.replace("\n", "\n" + key + " ");
				}
			}
		}
		if (text.length() > 0) {
			// Drops the newline that was added in front of the first line.
			text = text.substring(1);
		}
		this.taText = SwingToolkit.buildTextArea(text, true);
		JScrollPane jsp = new JScrollPane(this.taText, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		jsp.setBorder(new JTextField().getBorder());
		jsp.setPreferredSize(new Dimension(1, 1));
		add(jsp, BorderLayout.CENTER);
		JPanel buHostNorth = new JPanel(new GridLayout(0, 1));
		JButton bu = new JButton("^");
		bu.addActionListener(ae -> removeListener.call(this));
		buHostNorth.add(bu);
		// The size is measured while the label is "^" and reused, so the "x" remove button and the
		// shove button are the same size.
		Dimension buSize = bu.getPreferredSize();
		bu.setText("x");
		bu.setPreferredSize(buSize);
		// Without a shove listener only the remove button is shown.
		if (shoveListener != null) {
			bu = new JButton("^");
			bu.addActionListener(ae -> shoveListener.call(this));
			bu.setPreferredSize(buSize);
			buHostNorth.add(bu);
		}
		JPanel buHost = new JPanel(new BorderLayout());
		buHost.add(buHostNorth, BorderLayout.NORTH);
		add(buHost, BorderLayout.EAST);
	}

	/**
	 * Orders by powerKeySortIndex and breaks ties with a case-sensitive String.compareTo.
	 */
	private int powerKeySort(String a, String b) {
		int indexA = powerKeySortIndex(a);
		int indexB = powerKeySortIndex(b);
		if (indexA != indexB) {
			return indexA - indexB;
		} else {
			return a.compareTo(b);
		}
	}

	/**
	 * Returns the index of the last KEY_LIST entry that is a prefix of the input, so a later match
	 * wins over an earlier one. A key that matches no entry gets KEY_LIST.length and sorts after
	 * every listed key.
	 */
	private int powerKeySortIndex(String input) {
		int index = -1;
		for (int i = 0; i < Power.KEY_LIST.length; i++) {
			if (input.startsWith(Power.KEY_LIST[i])) {
				index = i;
			}
		}
		if (index == -1) {
			index = Power.KEY_LIST.length;
		}
		return index;
	}

	private boolean isValidLine(String line) {
		for (String key : this.forbiddenKeyPrefixes) {
			if (line.startsWith(key)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Runs when the picker fires: rebuilds the text with the lines of listed keys grouped in
	 * KEY_LIST order and adds a bare "Addition " line at the chosen key's slot. The remaining
	 * lines follow, sorted by first word.
	 */
	private void addToTextField(ActionEvent event) {
		String addition = StringToolkit.toString(this.cbAddition.getModel().getSelectedItem());
		// The blank first entry leaves the text untouched, and so does the reset at the end when
		// it re-enters this handler.
		if (StringToolkit.hasContent(addition)) {
			List<String> lines = new ArrayList<>();
			for (String line : this.taText.getText().split("\n")) {
				if (StringToolkit.hasContent(line)) {
					lines.add(line);
				}
			}
			String text = "";
			List<String> forgottenLines = new ArrayList<>(lines);
			for (String key : Power.KEY_LIST) {
				String keyPrefix = key.toLowerCase() + " ";
				for (String line : lines) {
					// Keys containing "(" are not grouped, so their lines stay in forgottenLines
					// and are sorted with the rest.
					if (line.toLowerCase().startsWith(keyPrefix) && !key.contains("(")) {
						text += line;
						text += "\n";
						// Each remove drops one equal occurrence, so duplicate lines are each
						// moved once.
						forgottenLines.remove(line);
					}
				}
				if (key.equals(addition.toLowerCase())) {
					text += addition;
					text += " \n";
				}
			}
			// Leftover lines, such as those of unlisted keys, go last, sorted by first word; any
			// line starting with a forbidden prefix is dropped here.
			for (String line : forgottenLines.stream().sorted( (a, b) -> firstWordSort(a, b)).collect(Collectors.toList())) {
				if (isValidLine(line)) {
					text += line;
					text += "\n";
				}
			}
			if (text.length() > 0) {
				// Strips the trailing newline.
				text = text.substring(0, text.length() - 1);
			}
			this.taText.setText(text);
			this.cbAddition.setSelectedIndex(0);
		}
	}

	/**
	 * Compares only the first space-separated token, case-sensitively; Stream.sorted keeps lines
	 * with equal tokens in their prior order.
	 */
	private int firstWordSort(String a, String b) {
		String firstA = a.split(" ")[0];
		String firstB = b.split(" ")[0];
		return firstA.compareTo(firstB);
	}

	/**
	 * Builds a fresh Power from what the editor currently shows; only the ID carries over from the
	 * constructor's power.
	 */
	public Power getPower() {
		Power power = new Power(this.id);
		if (this.host == null) {
			power.setCategory(this.tfCategory.getText().trim());
		} else {
			power.setHost(this.tfCategory.getText().trim());
		}
		List<String> lines = new ArrayList<>();
		for (String line : this.taText.getText().split("\n")) {
			if (StringToolkit.hasContent(line)) {
				lines.add(line);
			}
		}
		Set<String> keywords = new HashSet<>();
		// For each listed key, lines that start with the key and a space, in any case, are
		// collected with that prefix stripped. For example, lines "K a" and "K b" give K the value
		// "a\nb". A remainder starting with "(" is skipped.
		for (String key : Power.KEY_LIST) {
			keywords.add(key);
			String keyPrefix = key.toLowerCase() + " ";
			String text = "";
			for (String line : lines) {
				if (line.toLowerCase().startsWith(keyPrefix)) {
					line = line.substring(keyPrefix.length()).trim();
					if (!line.startsWith("(")) {
						text += line;
						text += "\n";
					}
				}
			}
			text = text.trim();
			if (StringToolkit.hasContent(text)) {
				power.put(key, text);
			}
		}
		// Other lines are grouped by their lower-cased first word, skipping forbidden prefixes,
		// listed keys and "critical". Lines with nothing after the first word are dropped, and
		// each group is stored newline-joined.
		Map<String, List<String>> map = new HashMap<>();
		for (String line : lines) {
			String firstWord = line.toLowerCase().split(" ")[0];
			if (isValidLine(line) && !keywords.contains(firstWord) && !firstWord.equalsIgnoreCase("critical")) {
				line = line.substring(firstWord.length()).trim();
				if (StringToolkit.hasContent(line)) {
					List<String> list;
					if (map.containsKey(firstWord)) {
						list = map.get(firstWord);
					} else {
						list = new ArrayList<>();
					}
					list.add(line);
					map.put(firstWord, list);
				}
			}
		}
		for (String key : map.keySet()) {
			String value = ListToolkit.convertToString(map.get(key), "\n");
			power.put(key, value);
		}
		// Keyword entries may hold comma-separated lists; they are split, trimmed, cleared of
		// blanks, sorted with Power.keywordSort and written back as single keywords.
		List<String> keywordsOldFormat = power.getKeywords(true);
		List<String> actualKeywords = new ArrayList<>();
		for (String keywordCollection : keywordsOldFormat) {
			for (String keyword : keywordCollection.split(",")) {
				keyword = keyword.trim();
				if (StringToolkit.hasContent(keyword)) {
					actualKeywords.add(keyword);
				}
			}
		}
		actualKeywords.sort( (a, b) -> Power.keywordSort(a, b));
		power.setKeywords(actualKeywords);
		return power;
	}

}
