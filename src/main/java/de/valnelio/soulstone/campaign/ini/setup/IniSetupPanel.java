/*
 * Edits one initiative list as plain text with one "name number" line per initiative, and parses
 * that text back into entries. The constructor writes the preset into the text area and keeps each
 * name's hit points and text, which getResult copies back onto parsed entries with the same name.
 * getResult uses each number either as the initiative, limited to 1 to 99, or, when the checkbox
 * is set, as a count of dice whose three highest rolls are summed. It shares a set of taken names
 * with the other panels, so a name becomes an entry at most once across all lists.
 */
package de.valnelio.soulstone.campaign.ini.setup;

import de.valnelio.azatothbasic.toolkit.MathToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.campaign.ini.model.IniEntry;
import de.valnelio.soulstone.campaign.ui.UI;
import de.valnelio.soulstone.campaign.ui.support.CustomPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class IniSetupPanel extends JPanel
{

	private static final long serialVersionUID = 6873634357807446615L;

	private JLabel la;

	private JTextArea ta;

	private JCheckBox cb;

	private Map<String, Integer> hp;

	private Map<String, String> texts;

	public IniSetupPanel(String title, List<IniEntry> preset)
	{
		super(new BorderLayout());
		setOpaque(false);
		setPreferredSize(new Dimension(150, 300));
		this.hp = new HashMap<String, Integer>();
		this.texts = new HashMap<String, String>();
		la = new JLabel(" " + title + " ");
		la.setFont(UI.FONT_TITLE);
		add(la, BorderLayout.NORTH);
		String start = "";
		for (IniEntry entry : preset)
		{
			// One line per initiative as "name initiative", the format getResult parses back;
			// a repeated name gives an additional initiative.
			start += entry.name + " " + entry.initiative;
			start += "\n";
			for (int ini : entry.additionalInitiatives)
			{
				start += entry.name + " " + ini;
				start += "\n";
			}
			hp.put(entry.name, entry.hp);
			texts.put(entry.name, entry.text);
		}
		ta = new JTextArea(start);
		ta.setBackground(UI.COLOR_BACKGROUND_INPUT);
		ta.setForeground(UI.COLOR_FOREGROUND_INPUT);
		ta.setFont(UI.FONT_INPUT);
		CustomPane jsp = new CustomPane(ta, true, true);
		jsp.setBorder(BorderFactory.createLineBorder(UI.COLOR_FRAME));
		add(jsp, BorderLayout.CENTER);
		cb = new JCheckBox("Perform rolls");
		cb.setOpaque(false);
		cb.setForeground(UI.COLOR_FOREGROUND_INPUT);
		cb.setFont(UI.FONT_LABELS_BOLD);
		add(cb, BorderLayout.SOUTH);
	}

	public List<IniEntry> getResult(Set<String> taken)
	{
		String[] lines = ta.getText().split("\n");
		List<IniEntry> result = new ArrayList<IniEntry>();
		Map<String, IniEntry> done = new HashMap<String, IniEntry>();
		for (String line : lines)
		{
			line = line.trim();
			if (StringToolkit.hasContent(line))
			{
				try
				{
					// The last space-separated token is taken as the number; if parseInt throws,
					// the empty catch drops the whole line.
					String number = StringToolkit.cutFromLast(line, " ").trim();
					line = StringToolkit.cutToLast(line, " ").trim();
					int parsed = Integer.parseInt(number);
					int ini;
					if (cb.isSelected())
					{
						// The three highest rolls are kept in descending order, each starting at
						// 1. Example: parsed 4 with rolls 2, 5, 3, 6 gives {2,1,1}, {5,2,1},
						// {5,3,2}, {6,5,3} and ini 14; parsed 0 rolls nothing and gives 3.
						int[] dice = { 1, 1, 1 };
						for (int roll = 0; roll < parsed; roll++)
						{
							int die = MathToolkit.randomInt(1, 6);
							if (die > dice[0])
							{
								dice[2] = dice[1];
								dice[1] = dice[0];
								dice[0] = die;
							}
							else if (die > dice[1])
							{
								dice[2] = dice[1];
								dice[1] = die;
							}
							else if (die > dice[2])
							{
								dice[2] = die;
							}
						}
						ini = dice[0] + dice[1] + dice[2];
					}
					else
					{
						ini = MathToolkit.restrict(parsed, 1, 99);
					}
					IniEntry entry = new IniEntry();
					// done is checked before taken because a name this panel added is also in
					// taken, and that repeat must become an additional initiative. A name taken
					// only by an earlier panel matches neither branch, and its line is silently
					// dropped.
					if (done.containsKey(line))
					{
						// A new initiative for an already added entry
						done.get(line).additionalInitiatives.add(ini);
					}
					else if (!taken.contains(line))
					{
						// A new entry
						entry.initiative = ini;
						entry.name = line;
						if (texts.containsKey(entry.name))
						{
							entry.text = texts.get(entry.name);
						}
						if (hp.containsKey(entry.name))
						{
							entry.hp = hp.get(entry.name);
						}
						result.add(entry);
						taken.add(line);
						done.put(line, entry);
					}
				}
				catch (Exception ex)
				{
				}
			}
		}
		return result;
	}

}
