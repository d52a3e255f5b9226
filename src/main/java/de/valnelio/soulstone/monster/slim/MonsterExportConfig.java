/*
 * Plain holder of public, mutable settings with defaults: 4 players, cr 10, no campaign, title,
 * introduction and lore shown, no break after monsters.
 */
package de.valnelio.soulstone.monster.slim;

import de.valnelio.soulstone.monster.slim.data.SlimChallenge;

public class MonsterExportConfig {

	public int players = 4;
	public int cr = 10;
	public String campaign = SlimChallenge.NO_CAMPAIGN;
	public boolean showTitle = true;
	public boolean showIntroduction = true;
	public boolean showLore = true;
	public boolean breakAfterMonsters = false;
}
