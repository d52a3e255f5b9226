/*
 * A Swing panel that lets the user load a slim challenge, pick a CR and a party size, and export
 * the challenge as a PNG stat sheet. Export copies the challenge's monsters and applies the boss
 * strategy to them. It spends a monster budget derived from party size on mandatory monsters and
 * then on shuffled filler and respawn entries, and computes a win threshold and initiative steps.
 * It then renders each monster's stat block, its options with placeholders substituted, and tiered
 * lore panels into a PictureExport. The fields players, cr and random are set at the start of
 * export and read by addMonster and parsePlaceholder, so those helpers only give meaningful
 * results during an export.
 */
package de.valnelio.soulstone.monster.slim;

import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.swing.AdditionPanel;
import de.valnelio.azatothbasic.swing.SwingToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.azatothbasic.tools.Pair;
import de.valnelio.soulstone.chargen.support.ColorDB;
import de.valnelio.soulstone.chargen.ui.support.FixWidthTextPanel;
import de.valnelio.soulstone.chargen.ui.support.PictureExport;
import de.valnelio.soulstone.monster.data.MonsterMight;
import de.valnelio.soulstone.monster.data.MonsterRole;
import de.valnelio.soulstone.monster.data.MonsterStatFactory;
import de.valnelio.soulstone.monster.slim.data.BossChallengeStrategy;
import de.valnelio.soulstone.monster.slim.data.MonsterCountConcept;
import de.valnelio.soulstone.monster.slim.data.SlimChallenge;
import de.valnelio.soulstone.monster.slim.data.SlimMonster;
import de.valnelio.soulstone.monster.slim.data.SlimMonsterOption;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SlimMonsterViewPanel extends JPanel {
	private static final long serialVersionUID = -2264581818381728580L;

	private Storage db;
	private JLabel laChallenge;
	/**
	 * The challenge loaded through the picker, or the one last passed to export(challenge,
	 * config), which overwrites it; null keeps the Export button disabled.
	 */
	private SlimChallenge challenge;
	/**
	 * Shown in brackets in the challenge label and passed on as config.campaign by the
	 * button-driven export.
	 */
	private String campaign;

	private JSpinner spCR;
	private JSpinner spPartySize;
	private JButton buExport;
	/**
	 * Preselected in the next save dialog; updated only when the user approves a file.
	 */
	private File lastExportedImage;

	private Font font;
	private Font fontBold;
	private Font fontItalic;
	private Font fontBig;

	/**
	 * Copied from the export config before the save dialog opens, so they hold the values of the
	 * last export attempt even if it was cancelled.
	 */
	private int players;
	private int cr;

	/**
	 * Seeded with the CR on each approved export and used for the filler shuffle and the skill
	 * distribution, so the same CR and challenge reproduce the same sheet; null until the first
	 * export.
	 */
	private Random random;

	public SlimMonsterViewPanel(Storage db) {
		// Two rows: the challenge label on top and the control strip below.
		super(new GridLayout(2, 0, 5, 5));
		this.db = db;
		// Bold, italic and big fonts are derived from the default label font, so they follow the
		// look-and-feel's family and size.
		font = new JLabel().getFont();
		fontBold = new Font(font.getName(), Font.BOLD, font.getSize());
		fontItalic = new Font(font.getName(), Font.ITALIC, font.getSize());
		fontBig = new Font(font.getName(), Font.BOLD, font.getSize() + 4);

		laChallenge = SwingToolkit.buildLabel(" - ");
		add(laChallenge);

		spCR = new JSpinner(new SpinnerNumberModel(10, 1, 5000, 1));
		// The range 3 to 7 matches the party sizes handled by the budget switch in export.
		spPartySize = new JSpinner(new SpinnerNumberModel(4, 3, 7, 1));

		JButton buLoad = new JButton("Load");
		buLoad.addActionListener(event -> {
			final ChallengePicker picker = new ChallengePicker(db, false, getCampaigns());
			final int result = JOptionPane.showConfirmDialog(this, picker,
					"Challenge to load",
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE,
					null);
			// The picked challenge is read even on cancel; cancelling or picking nothing clears
			// challenge and campaign, which disables Export.
			final SlimChallenge selected = picker.getFirstPicked();
			if (result == JOptionPane.OK_OPTION && selected != null) {
				challenge = new SlimChallenge(selected);
				campaign = picker.getCampaign();
			} else {
				challenge = null;
				campaign = null;
			}
			updateDisplay();
		});

		buExport = new JButton("Export");
		buExport.addActionListener(event -> export());

		final int labelSize = 50;
		final JPanel paBottom = new JPanel(new GridLayout(1, 0, 5, 5));
		paBottom.add(buLoad);
		paBottom.add(SwingToolkit.addLabel("CR", spCR, labelSize));
		paBottom.add(SwingToolkit.addLabel("Players", spPartySize, labelSize));
		paBottom.add(buExport);
		add(paBottom);

		// buExport must exist before this call because updateDisplay enables or disables it; with
		// challenge still null it starts disabled.
		updateDisplay();
	}

	/**
	 * Fills only CR, players and campaign; the show and break flags keep whatever
	 * MonsterExportConfig defaults to.
	 */
	private void export() {
		final MonsterExportConfig config = new MonsterExportConfig();
		config.cr = (int) spCR.getValue();
		config.players = (int) spPartySize.getValue();
		config.campaign = campaign;
		export(challenge, config);
	}

	/**
	 * export the given challenge
	 *
	 * @param challenge
	 * @param config
	 */
	public void export(SlimChallenge challenge, MonsterExportConfig config) {
		players = config.players;
		this.challenge = challenge;
		cr = config.cr;

		final JFileChooser jfc = new JFileChooser();
		jfc.setSelectedFile(lastExportedImage);
		final FileNameExtensionFilter filter = new FileNameExtensionFilter(
				"png images",
				"png");
		jfc.setFileFilter(filter);
		if (jfc.showSaveDialog(SlimMonsterViewPanel.this) == JFileChooser.APPROVE_OPTION) {
			// Seeding with the CR makes the shuffles below deterministic for a given CR and
			// monster order.
			random = new Random(cr);

			// Add monsters and build basic info
			final List<SlimMonster> monsters = new ArrayList<>();

			int index = 0;
			// getChallengeType is compared with the literal on the left, so a null type is simply
			// not a boss challenge here, though the title block later lowercases it.
			final boolean isBossChallenge = "boss".equals(challenge.getChallengeType());
			// True when a boss challenge has at least two monsters and the second is ELITE; under
			// TWO_ELITES the first two then become one elite each instead of the first becoming a
			// pair.
			final boolean differentElites = isBossChallenge && challenge.getMonsters().size() > 1 && challenge.getMonsters().get(1).getMonsterMight() == MonsterMight.ELITE;
			for (SlimMonster monster : challenge.getMonsters()) {
				// Might, count, keywords and HP factor are changed on the objects in monsters,
				// which the budget loop below and the rendering read.
				monster = new SlimMonster(monster);
				monsters.add(monster);
				if (isBossChallenge) {
					// For boss challenges the strategy string must name a BossChallengeStrategy
					// constant; Enum.valueOf throws on an unknown or null name.
					switch (BossChallengeStrategy.valueOf(challenge.getStrategy())) {
						case ONE_BOSS:
							// ONE_BOSS: the first monster becomes a single BOSS, drops every
							// "pawn", gains "legendary" and gets 1.5 times its HP factor (1.0
							// becomes 1.5); every other monster becomes a pawn and loses
							// "legendary".
							if (index == 0) {
								monster.setMonsterMight(MonsterMight.BOSS);
								monster.setCount(MonsterCountConcept.EXACTLY_1);
								final List<String> keywords = monster.getKeywords();
								// List.remove(Object) removes only the first match, so the loop is
								// needed to clear duplicates.
								while (keywords.contains("pawn")) {
									keywords.remove("pawn");
								}
								if (!keywords.contains("legendary")) {
									keywords.add("legendary");
								}
								monster.setKeywords(keywords);

								double factor = monster.getHPFactor();
								factor *= 1.5;
								monster.setHPFactor(factor);
							} else {
								final List<String> keywords = monster.getKeywords();
								while (keywords.contains("legendary")) {
									keywords.remove("legendary");
								}
								if (!keywords.contains("pawn")) {
									keywords.add("pawn");
								}
								monster.setKeywords(keywords);
							}

							break;
						case TWO_ELITES:
							// TWO_ELITES: the first monster, and the second too when
							// differentElites holds, becomes ELITE with legendary status and 1.3
							// times its HP factor; the rest become pawns.
							if (index == 0 || differentElites && index == 1) {
								monster.setMonsterMight(MonsterMight.ELITE);
								monster.setCount(differentElites ? MonsterCountConcept.EXACTLY_1 : MonsterCountConcept.EXACTLY_2);
								final List<String> keywords = monster.getKeywords();
								while (keywords.contains("pawn")) {
									keywords.remove("pawn");
								}
								if (!keywords.contains("legendary")) {
									keywords.add("legendary");
								}
								monster.setKeywords(keywords);

								double factor = monster.getHPFactor();
								factor *= 1.3;
								monster.setHPFactor(factor);
							} else {
								final List<String> keywords = monster.getKeywords();
								while (keywords.contains("legendary")) {
									keywords.remove("legendary");
								}
								if (!keywords.contains("pawn")) {
									keywords.add("pawn");
								}
								monster.setKeywords(keywords);
							}

							break;
						default:
							break;
					}
				}
				index++;
			}

			// Determine monster count
			double monsterCount;
			// Base budget in might weight by party size: 3 gives 3.5, 4 gives 5, 5 gives 6, 6
			// gives 7, 7 gives 8.5; any other size falls back to 5.
			switch (players) {
				case 3:
					monsterCount = 3.5;
					break;
				case 5:
					monsterCount = 6;
					break;
				case 6:
					monsterCount = 7;
					break;
				case 7:
					monsterCount = 8.5;
					break;
				case 4:
				default:
					monsterCount = 5;
			}
			double winThreshold = 0;
			// CROWD doubles the budget (4 players: 10) and sets the weak flag, which later cuts HP
			// and most damage placeholders by a quarter; this and BIGGER_CHALLENGE are checked for
			// any challenge type.
			final boolean weak = BossChallengeStrategy.CROWD.toString().equals(challenge.getStrategy());
			if (weak) {
				monsterCount *= 2;
			}
			if (BossChallengeStrategy.BIGGER_CHALLENGE.toString().equals(challenge.getStrategy())) {
				monsterCount++;
				winThreshold++;
			}

			// Ensure all mandatory monsters are added
			// Afterwards, fill up the monster count with the remaining fillers and respawns
			final Map<String, Integer> monsterCounts = new HashMap<>();
			final Map<String, Integer> respawnCounts = new HashMap<>();
			final List<Pair<Boolean, SlimMonster>> addFurther = new ArrayList<>();
			// Mandatory pass: fixed counts cost might weight times count from the budget, and each
			// non-pawn body adds half its weight to the win threshold; an EXACTLY_2 monster of
			// weight 2 costs 4 and adds 2.
			for (final SlimMonster monster : monsters) {
				switch (monster.getCount()) {
					// FILLER_1 is charged here for its guaranteed first body and is also queued
					// for more below.
					case EXACTLY_1:
					case FILLER_1:
						monsterCounts.put(monster.getID(), 1);
						monsterCount -= monster.getMonsterMight().getWeight();
						if (!monster.getKeywords().contains("pawn")) {
							winThreshold += monster.getMonsterMight().getWeight() / 2.0;
						}
						break;
					case EXACTLY_2:
						monsterCounts.put(monster.getID(), 2);
						monsterCount -= monster.getMonsterMight().getWeight() * 2;
						if (!monster.getKeywords().contains("pawn")) {
							winThreshold += monster.getMonsterMight().getWeight();
						}
						break;
					case EXACTLY_3:
						monsterCounts.put(monster.getID(), 3);
						monsterCount -= monster.getMonsterMight().getWeight() * 3;
						if (!monster.getKeywords().contains("pawn")) {
							winThreshold += monster.getMonsterMight().getWeight() * 3.0 / 2;
						}
						break;
					case EXACTLY_4:
						monsterCounts.put(monster.getID(), 4);
						monsterCount -= monster.getMonsterMight().getWeight() * 4;
						if (!monster.getKeywords().contains("pawn")) {
							winThreshold += monster.getMonsterMight().getWeight() * 2;
						}
						break;
					case EXACTLY_5:
						monsterCounts.put(monster.getID(), 5);
						monsterCount -= monster.getMonsterMight().getWeight() * 5;
						if (!monster.getKeywords().contains("pawn")) {
							winThreshold += monster.getMonsterMight().getWeight() * 5.0 / 2;
						}
						break;
					// One body with one respawn; the respawn cost falls with the recommended
					// level: weight times 4 at levels 1 and 2 or any unlisted level, 3 at 3 and 4,
					// 2 at 5 and 6, 1 at 7.
					case RESPAWN_1:
					case RESPAWN_F1:
						monsterCounts.put(monster.getID(), 1);
						respawnCounts.put(monster.getID(), 1);
						switch (challenge.getRecommendedLevel()) {
							case 3:
							case 4:
								monsterCount -= monster.getMonsterMight().getWeight() * 3;
								break;
							case 5:
							case 6:
								monsterCount -= monster.getMonsterMight().getWeight() * 2;
								break;
							case 7:
								monsterCount -= monster.getMonsterMight().getWeight() * 1;
								break;
							case 1:
							case 2:
							default:
								monsterCount -= monster.getMonsterMight().getWeight() * 4;
								break;
						}
						if (!monster.getKeywords().contains("pawn")) {
							winThreshold += monster.getMonsterMight().getWeight() / 2.0;
						}
						break;
					// Same table as RESPAWN_1 with every multiplier doubled for two bodies and two
					// respawns.
					case RESPAWN_2:
						monsterCounts.put(monster.getID(), 2);
						respawnCounts.put(monster.getID(), 2);
						switch (challenge.getRecommendedLevel()) {
							case 3:
							case 4:
								monsterCount -= monster.getMonsterMight().getWeight() * 6;
								break;
							case 5:
							case 6:
								monsterCount -= monster.getMonsterMight().getWeight() * 4;
								break;
							case 7:
								monsterCount -= monster.getMonsterMight().getWeight() * 2;
								break;
							case 1:
							case 2:
							default:
								monsterCount -= monster.getMonsterMight().getWeight() * 8;
								break;
						}
						if (!monster.getKeywords().contains("pawn")) {
							winThreshold += monster.getMonsterMight().getWeight();
						}
						break;
					// Every monster gets a count entry, which the fill loop and the rendering
					// unbox without null checks; monsters sharing an ID share one entry.
					default:
						monsterCounts.put(monster.getID(), 0);
				}
				// Fillers and MAX_1 enter the pool once; free respawns enter twice, once for an
				// extra body (false) and once for an extra respawn (true).
				switch (monster.getCount()) {
					case FILLER_0:
					case FILLER_1:
					case MAX_1:
						addFurther.add(new Pair<>(false, monster));
						break;
					case RESPAWN_F0:
					case RESPAWN_F1:
						addFurther.add(new Pair<>(false, monster));
						addFurther.add(new Pair<>(true, monster));
						break;
					default:
				}
			}
			Collections.shuffle(addFurther, random);
			// Round-robin fill: the head entry is taken, added if its cost fits the remaining
			// budget and then re-queued at the tail; an entry that does not fit is dropped for
			// good, so the loop ends once the budget reaches zero or nothing left fits.
			while (!addFurther.isEmpty() && monsterCount > 0) {
				final Pair<Boolean, SlimMonster> pair = addFurther.remove(0);
				final SlimMonster monster = pair.getSecond();
				double thresholdIncrease;
				if (monster.getKeywords().contains("pawn")) {
					thresholdIncrease = 0;
				} else {
					thresholdIncrease = monster.getMonsterMight().getWeight() / 2.0;
				}
				double valueNeeded;
				int addCount;
				int addRespawn;
				switch (monster.getCount()) {
					case RESPAWN_F0:
					case RESPAWN_F1:
						final boolean isRespawn = pair.getFirst();
						// Extra bodies cost one weight at every level, while an extra respawn
						// costs 3, 2 or 1 weight at levels 1–2, 3–4 and 5–6.
						switch (challenge.getRecommendedLevel()) {
							case 3:
							case 4:
								if (isRespawn) {
									addCount = 0;
									addRespawn = 1;
									valueNeeded = monster.getMonsterMight().getWeight() * 2;
								} else {
									addCount = 1;
									addRespawn = 0;
									valueNeeded = monster.getMonsterMight().getWeight() * 1;
								}
								break;
							case 5:
							case 6:
								if (isRespawn) {
									addCount = 0;
									addRespawn = 1;
									valueNeeded = monster.getMonsterMight().getWeight() * 1;
								} else {
									addCount = 1;
									addRespawn = 0;
									valueNeeded = monster.getMonsterMight().getWeight() * 1;
								}
								break;
							// At level 7 the respawn entry can never fit and is never re-queued;
							// instead each extra body brings a respawn along for a single weight.
							case 7:
								if (isRespawn) {
									addCount = 0;
									addRespawn = 0;
									valueNeeded = Integer.MAX_VALUE;
								} else {
									addCount = 1;
									addRespawn = 1;
									valueNeeded = monster.getMonsterMight().getWeight() * 1;
								}
								break;
							case 1:
							case 2:
							default:
								if (isRespawn) {
									addCount = 0;
									addRespawn = 1;
									valueNeeded = monster.getMonsterMight().getWeight() * 3;
								} else {
									addCount = 1;
									addRespawn = 0;
									valueNeeded = monster.getMonsterMight().getWeight() * 1;
								}
								break;
						}
						break;
					default:
						valueNeeded = monster.getMonsterMight().getWeight();
						addCount = 1;
						addRespawn = 0;
				}
				// With 4 players and two weight-1 fillers, the budget of 5 is spent over five
				// accepted picks alternating between them, leaving 0.
				if (valueNeeded <= monsterCount) {
					monsterCounts.put(monster.getID(), monsterCounts.get(monster.getID()) + addCount);
					if (addRespawn > 0) {
						Integer found;
						if (respawnCounts.containsKey(monster.getID())) {
							found = respawnCounts.get(monster.getID()) + addRespawn;
						} else {
							found = addRespawn;
						}
						respawnCounts.put(monster.getID(), found);
					}
					monsterCount -= valueNeeded;
					winThreshold += thresholdIncrease;
					// MAX_1 is never re-queued, so it can gain at most one body.
					if (monster.getCount() != MonsterCountConcept.MAX_1 && valueNeeded != Integer.MAX_VALUE) {
						addFurther.add(pair);
					}
				}
			}

			// Determine whether initiative needs to be advantage of the monsters or the players
			final int actualMonsterCount = monsterCounts.values().stream().mapToInt(value -> value).sum();
			int initiativeStepsPlayers = 2;
			int initiativeStepsMonsters = 2;
			// Monsters more than 1.5 times the players give monsters 3 steps, fewer than two
			// thirds give players 3 steps; 4 players against 7 monsters: 14 > 12, so monsters get
			// 3.
			if (actualMonsterCount * 2 > players * 3) {
				initiativeStepsMonsters = 3;
			} else if (actualMonsterCount * 3 < players * 2) {
				initiativeStepsPlayers = 3;
			}

			this.lastExportedImage = jfc.getSelectedFile();
			final PictureExport export = new PictureExport(0, Color.BLACK);

			// Display title and introduction if chosen
			if (config.showTitle) {
				export.add(new FixWidthTextPanel(challenge.getName(), fontBig, 263));
				export.add(new FixWidthTextPanel("Campaign: " + config.campaign, fontBold, 263));
				// The budget must end exactly at zero; leftover budget, or mandatory monsters that
				// overspend it, are flagged on the sheet.
				if (monsterCount != 0) {
					export.add(new FixWidthTextPanel("!!! Illegal monster count !!!", fontBold, 263));
				}
				export.add(SwingToolkit.buildLabel("Player initiative increase per monster: " + initiativeStepsPlayers));
				export.add(SwingToolkit.buildLabel("Monster initiative increase per player: " + initiativeStepsMonsters));

				String text = "Level ";
				text += challenge.getRecommendedLevel();
				text += "; ";
				text += challenge.getChallengeType().toLowerCase().replace('_', ' ');
				final String strategy = challenge.getStrategy();
				if (strategy != null && !strategy.isEmpty()) {
					text += " - ";
					text += strategy.replace('_', ' ').toLowerCase();
				}
				export.add(new FixWidthTextPanel(text, font, 263));
				text = "CR: ";
				text += cr;
				text += "     Party size: ";
				text += players;
				text += "     Win threshold: ";
				text += winThreshold;
				export.add(new FixWidthTextPanel(text, font, 263));
			}
			if (config.showIntroduction) {
				// A line wrapped in underscores is printed bold with the underscores stripped;
				// other lines use the plain font.
				for (String part : challenge.getIntroduction().split("\n")) {
					if (part.startsWith("_") && part.endsWith("_")) {
						part = part.substring(1, part.length() - 1);
						export.add(new FixWidthTextPanel(part, fontBold, 263));
					} else {
						export.add(new FixWidthTextPanel(part, font, 263));
					}
				}
			}

			// Add monsters and their lore if chosen
			final List<JPanel> loreTokens = new ArrayList<>();
			// Rendering pass: stat blocks are added in monster order, while their lore panels are
			// collected and appended after all monsters when showLore is set.
			for (final SlimMonster monster : monsters) {
				boolean addMonster = true;
				final int count = monsterCounts.get(monster.getID());
				final int respawnCount = respawnCounts.containsKey(monster.getID()) ? respawnCounts.get(monster.getID()) : 0;
				final String countString;
				switch (monster.getCount()) {
					case EXACTLY_1:
						countString = "1 ";
						break;
					case EXACTLY_2:
						countString = "2 ";
						break;
					case EXACTLY_3:
						countString = "3 ";
						break;
					case EXACTLY_4:
						countString = "4 ";
						break;
					case EXACTLY_5:
						countString = "5 ";
						break;
					// Optional entries that received no body are left off the sheet entirely.
					case FILLER_0:
					case MAX_1:
						countString = count + " ";
						addMonster = count > 0;
						break;
					case FILLER_1:
						countString = count + " ";
						break;
					case RESPAWN_1:
					case RESPAWN_2:
					case RESPAWN_F0:
					case RESPAWN_F1:
						// Respawning monsters show bodies plus respawns, such as "2+1 ".
						countString = count + "+" + respawnCount + " ";
						addMonster = count > 0;
						break;
					default:
						countString = "";
				}
				if (addMonster) {
					loreTokens.addAll(addMonster(export, monster, countString, weak));
					if (config.breakAfterMonsters) {
						export.add(null);
					}
				}
			}
			if (config.showLore) {
				for (final JPanel loreToken : loreTokens) {
					export.add(loreToken);
				}
			}

			export.save(lastExportedImage.getAbsolutePath());
		}
	}

	/**
	 * Adds the stat block and one panel per option to the export and returns the lore panels, one
	 * per non-empty lore tier, for the caller to place.
	 */
	private List<JPanel> addMonster(PictureExport export, SlimMonster monster, String count, boolean weak) {
		final List<JPanel> result = new ArrayList<>();
		final MonsterRole role = monster.getMonsterRole();
		final MonsterMight might = monster.getMonsterMight();

		final AdditionPanel pa = new AdditionPanel(0);

		// Name and type use width 131 so the pair fills the 263 width of the other rows.
		final FixWidthTextPanel paName = new FixWidthTextPanel(count + monster.getName(), fontBold, 131);
		paName.setBackground(ColorDB.BACKGROUND_MINION);
		paName.setForeground(ColorDB.FONT_MINION_TITLE);
		String type = "";
		// STANDARD might is left out of the type line; CR is always appended.
		if (monster.getMonsterMight() != MonsterMight.STANDARD) {
			type += monster.getMonsterMight().toString();
			type += " ";
		}
		type += monster.getMonsterRole().toString();
		type += " ";
		type += cr;
		type = StringToolkit.formatWord(type);
		final FixWidthTextPanel paType = new FixWidthTextPanel(type, font, 131);
		paType.setBackground(ColorDB.BACKGROUND_MINION);
		paType.setForeground(ColorDB.FONT_MINION_TITLE);
		paType.setRightAlignment(true);
		pa.append(SwingToolkit.buildPair(paName, paType));

		if (hasContent(monster.getKeywords())) {
			final FixWidthTextPanel paKeywords = new FixWidthTextPanel(ListToolkit.convertToString(monster.getKeywords(), ", "), fontItalic, 263);
			paKeywords.setBackground(ColorDB.BACKGROUND_MINION_POWER);
			pa.append(paKeywords);
		}

		final Map<String, Integer> defenses = new HashMap<>();
		final List<String> defenseOrder = monster.getDefenseOrder();
		// The five stat values are assigned to defense names in the monster's own order; the
		// highest and lowest scans below unbox all five names, so the order must contain each of
		// them.
		final int[] defenseValues = MonsterStatFactory.getDefenses(might, role, cr);
		for (int i = 0; i < 5; i++) {
			defenses.put(defenseOrder.get(i), defenseValues[i]);
		}
		final JPanel paDefenses = new JPanel(new GridLayout(1, 0));
		paDefenses.setOpaque(false);
		paDefenses.add(label("ARC", font));
		paDefenses.add(label(defenses.get("ARC") + ""));
		paDefenses.add(label("DUR", font));
		paDefenses.add(label(defenses.get("DUR") + ""));
		paDefenses.add(label("REF", font));
		paDefenses.add(label(defenses.get("REF") + ""));
		paDefenses.add(label("WIL", font));
		paDefenses.add(label(defenses.get("WIL") + ""));
		paDefenses.add(label("MGS", font));
		paDefenses.add(label(defenses.get("MGS") + ""));
		pa.append(paDefenses);

		final JPanel paStats = new JPanel(new GridLayout(1, 0));
		paStats.setOpaque(false);
		int hp;
		// A non-positive HP factor yields a fixed 1 HP that the weak cut does not touch; otherwise
		// weak scales with integer math, 50 becoming 37.
		if (monster.getHPFactor() > 0) {
			hp = MonsterStatFactory.getHitpoints(might, role, cr, monster.getHPFactor());
			if (weak) {
				hp = hp * 3 / 4;
			}
		} else {
			hp = 1;
		}
		// One third, rounded down, is the wounded part and the rest the remainder: 37 shows as
		// 12+25.
		final int hpWounded = hp / 3;
		final int hpRest = hp - hpWounded;
		paStats.add(label("HP: " + hp, font));
		paStats.add(label("(" + hpWounded + "+" + hpRest + ")"));
		final String ini;
		switch (monster.getInitative()) {
			case INI_1:
				ini = "1";
				break;
			case INI_2:
				ini = "2";
				break;
			case INI_3:
				ini = "3";
				break;
			case INI_4:
				ini = "4";
				break;
			case INI_5:
				ini = "5";
				break;
			case INI_6:
				ini = "6";
				break;
			case SPECIAL:
				ini = "*";
				break;
			case MIGHT_BASED:
			default:
				ini = MonsterStatFactory.getInitiative(might, role, cr) + "";
		}
		paStats.add(label("Ini: " + ini));
		pa.append(paStats);
		pa.append(text("Speed: " + monster.getSpeed()));

		final List<String> resistancesTrimmed = new ArrayList<>();
		if (hasContent(monster.getResistances())) {
			// Each listed resistance adds the per-step value, so duplicates that match
			// case-insensitively stack ("fire, Fire" gives fire at twice the value); names print
			// sorted with the sum truncated to int.
			final double value = MonsterStatFactory.getResistance(1, might, role, cr);
			final Map<String, Double> values = new HashMap<>();
			for (String resistance : monster.getResistances()) {
				resistance = resistance.toLowerCase();
				if (values.containsKey(resistance)) {
					values.put(resistance, value + values.get(resistance));
				} else {
					values.put(resistance, value);
					// Keeps each distinct lowercase name once, in first-seen order, for the lore
					// list.
					resistancesTrimmed.add(resistance);
				}
			}
			final List<String> segments = new ArrayList<>();
			for (final String key : values.keySet().stream().sorted().collect(Collectors.toList())) {
				segments.add(key + " " + (int) values.get(key).doubleValue());
			}
			pa.append(text("Resist " + ListToolkit.convertToString(segments, ", ")));
		}
		final List<String> vulnerabilitiesTrimmed = new ArrayList<>();
		if (hasContent(monster.getVulnerabilities())) {
			final double value = MonsterStatFactory.getVulnerability(1, might, role, cr);
			final Map<String, Double> values = new HashMap<>();
			for (String vulnerability : monster.getVulnerabilities()) {
				vulnerability = vulnerability.toLowerCase();
				if (values.containsKey(vulnerability)) {
					values.put(vulnerability, value + values.get(vulnerability));
				} else {
					values.put(vulnerability, value);
					vulnerabilitiesTrimmed.add(vulnerability);
				}
			}
			final List<String> segments = new ArrayList<>();
			for (final String key : values.keySet().stream().sorted().collect(Collectors.toList())) {
				segments.add(key + " " + (int) values.get(key).doubleValue());
			}
			pa.append(text("Vulnerable " + ListToolkit.convertToString(segments, ", ")));
		}
		if (hasContent(monster.getImmunities())) {
			pa.append(text("Immune " + ListToolkit.convertToString(monster.getImmunities(), ", ")));
		}
		if (hasContent(monster.getSkillProficiencies())) {
			// Skill points are dealt one at a time over the shuffled list; a skill's first point
			// makes it 3 and each later one adds 1, so 5 points over two skills give 5 and 4.
			final List<String> distributeOrder = new ArrayList<>(monster.getSkillProficiencies());
			Collections.shuffle(distributeOrder, random);

			final Map<String, Integer> skillMap = new HashMap<>();
			final int totalSkill = MonsterStatFactory.getSkills(might, role, cr);
			for (int i = 0; i < totalSkill; i++) {
				final String key = distributeOrder.remove(0);
				if (skillMap.containsKey(key)) {
					skillMap.put(key, skillMap.get(key) + 1);
				} else {
					skillMap.put(key, 3);
				}
				distributeOrder.add(key);
			}
			final List<String> skills = new ArrayList<>();
			for (final String key : skillMap.keySet().stream().sorted().collect(Collectors.toList())) {
				skills.add(key + " " + skillMap.get(key));
			}
			pa.append(text("Skills: " + ListToolkit.convertToString(skills, ", ")));
		}
		export.add(pa);

		// Fewer than three attack dice make every attack option "rash" in addOption.
		final int dice = MonsterStatFactory.getAttackDice(might, role, cr);
		for (final SlimMonsterOption option : monster.getOptions()) {
			addOption(export, monster, option, weak, dice < 3);
		}

		final List<SlimMonsterOption> optionsCommonLore = new ArrayList<>();
		final List<SlimMonsterOption> optionsBasic = new ArrayList<>();
		final List<SlimMonsterOption> optionsAttack = new ArrayList<>();
		final List<SlimMonsterOption> optionsOther = new ArrayList<>();

		// Each option lands in exactly one list, checked in this order: a "common lore" keyword,
		// "basic" in the right text, " vs " in the left text, else other.
		for (final SlimMonsterOption option : monster.getOptions()) {
			if (option.getKeywords().contains("common lore")) {
				optionsCommonLore.add(option);
			} else if (option.getRight().toLowerCase().contains("basic")) {
				optionsBasic.add(option);
			} else if (option.getLeft().toLowerCase().contains(" vs ")) {
				optionsAttack.add(option);
			} else {
				optionsOther.add(option);
			}
		}

		// Token order matters: later tokens are placed in higher lore tiers below.
		final List<String> loreTokens = new ArrayList<>();
		for (final SlimMonsterOption option : optionsBasic) {
			loreTokens.add("description of " + option.getName());
		}
		int highestDefense = 0;
		final List<String> highDefenses = new ArrayList<>();
		for (final String def : ListToolkit.convertToList("ARC", "DUR", "REF", "WIL", "MGS")) {
			final int defenseValue = defenses.get(def);
			if (defenseValue > highestDefense) {
				highestDefense = defenseValue;
				highDefenses.clear();
				highDefenses.add(def);
			} else if (defenseValue == highestDefense) {
				highDefenses.add(def);
			}
		}
		// A single highest defense is named, two tied are both named, and three or more tied count
		// as none standing out.
		switch (highDefenses.size()) {
			case 1:
				loreTokens.add(highDefenses.get(0) + " is the highest defense");
				break;
			case 2:
				loreTokens.add(highDefenses.get(0) + " and " + highDefenses.get(1) + " are the highest defenses");
				break;
			default:
				loreTokens.add("no outstandingly high defenses");
		}
		for (final SlimMonsterOption option : optionsAttack) {
			loreTokens.add("description of " + option.getName());
		}
		for (final SlimMonsterOption option : optionsBasic) {
			loreTokens.add("detailed description of " + option.getName());
		}
		// Speed is split at commas and stripped of digits: "fly 6" becomes "can fly", "high flight
		// 8" becomes "has high flight", blank parts are skipped.
		for (String movement : monster.getSpeed().split(",")) {
			movement = removeNumbersAndTrim(movement);
			switch (movement.toLowerCase()) {
				case "":
					break;
				case "high flight":
					loreTokens.add("has high flight");
					break;
				default:
					loreTokens.add("can " + movement);
			}
		}
		for (final SlimMonsterOption option : optionsOther) {
			loreTokens.add("description of " + option.getName());
		}
		Collections.sort(resistancesTrimmed);
		for (final String resistance : resistancesTrimmed) {
			loreTokens.add("has resist " + resistance);
		}
		loreTokens.add("is " + monster.getMonsterRole().toString().toLowerCase());
		for (final String keyword : monster.getKeywords()) {
			if (keyword.toLowerCase().contains("blindsight")) {
				loreTokens.add("has blindsight");
			} else if (keyword.equalsIgnoreCase("mindless")) {
				loreTokens.add("is mindless");
			}
		}
		final List<String> immunitiesTrimmed = new ArrayList<>(monster.getImmunities());
		Collections.sort(immunitiesTrimmed);
		for (final String immunity : immunitiesTrimmed) {
			if (!immunity.trim().isEmpty()) {
				loreTokens.add("is immune " + immunity);
			}
		}
		int lowestDefense = 1000;
		final List<String> lowDefenses = new ArrayList<>();
		for (final String def : ListToolkit.convertToList("ARC", "DUR", "REF", "WIL", "MGS")) {
			final int defenseValue = defenses.get(def);
			if (defenseValue < lowestDefense) {
				lowestDefense = defenseValue;
				lowDefenses.clear();
				lowDefenses.add(def);
			} else if (defenseValue == lowestDefense) {
				lowDefenses.add(def);
			}
		}
		switch (lowDefenses.size()) {
			case 1:
				loreTokens.add(lowDefenses.get(0) + " is the lowest defense");
				break;
			case 2:
				loreTokens.add(lowDefenses.get(0) + " and " + lowDefenses.get(1) + " are the lowest defenses");
				break;
			default:
				loreTokens.add("no outstandingly low defenses");
		}
		Collections.sort(vulnerabilitiesTrimmed);
		for (final String vulnerability : vulnerabilitiesTrimmed) {
			loreTokens.add("is vulnerable " + vulnerability);
		}

		// The tokens are spread evenly from tier 7 to max, the last one landing at max + 0.5,
		// truncated to max; with max 12 and 12 tokens the step is 0.5, so tiers 7 to 12 get two
		// tokens each. At least three tokens always exist (high defense, role, low defense), so
		// the divisor is never zero.
		final int max = MonsterStatFactory.getMaxLoreRequirement(cr, players);
		final double distributionStepSize = (max - 6.5) / (loreTokens.size() - 1d);
		double threshold = 7;
		final Map<Integer, List<String>> tokens = new HashMap<>();
		for (int i = 6; i <= max; i++) {
			tokens.put(i, new ArrayList<>());
		}

		// Tier 6 is common lore: size, might, pawn or legendary status, the largest aura and
		// common-lore options are always known.
		if (monster.getKeywords().contains("tiny")) {
			tokens.get(6).add("is tiny");
		} else if (monster.getKeywords().contains("large")) {
			tokens.get(6).add("is large");
		} else if (monster.getKeywords().contains("huge")) {
			tokens.get(6).add("is huge");
		}
		tokens.get(6).add("is " + monster.getMonsterMight().toString().toLowerCase());
		if (monster.getKeywords().contains("pawn")) {
			tokens.get(6).add("is pawn");
		} else if (monster.getKeywords().contains("legendary")) {
			tokens.get(6).add("is legendary");
		}
		for (final String token : loreTokens) {
			tokens.get((int) threshold).add(token);
			threshold += distributionStepSize;
		}
		int biggestAura = 0;
		for (final SlimMonsterOption option : monster.getOptions()) {
			biggestAura = Math.max(biggestAura, getAuraSize(option));
		}
		if (biggestAura > 0) {
			tokens.get(6).add("has an aura " + biggestAura);
		}
		for (final SlimMonsterOption clOption : optionsCommonLore) {
			tokens.get(6).add("description of " + clOption.getName());
		}

		// Empty tiers produce no panel; tier 6 always holds the might token, so it always shows
		// with the name and knowledge skill header and the "CL" label.
		for (int i = 6; i <= max; i++) {
			final String lore = ListToolkit.convertToString(tokens.get(i), "\n");
			if (!tokens.get(i).isEmpty()) {
				final JPanel paLore = new JPanel(new BorderLayout());
				paLore.setOpaque(false);
				if (i == 6) {
					paLore.add(label(monster.getName() + ": " + monster.getKnowledgeSkill(), fontBold), BorderLayout.NORTH);
				}
				final int labelSize = 25;
				if (i == 6) {
					paLore.add(new FixWidthTextPanel("CL", fontBold, labelSize), BorderLayout.WEST);
				} else {
					paLore.add(new FixWidthTextPanel(i + "", fontBold, labelSize), BorderLayout.WEST);
				}
				paLore.add(new FixWidthTextPanel(lore, font, 263 - labelSize), BorderLayout.CENTER);
				paLore.add(SwingToolkit.buildSpace(5), BorderLayout.SOUTH);
				result.add(paLore);
			}
		}

		return result;
	}

	/**
	 * Only the first keyword starting with "aura" (any case) counts; the text after those four
	 * letters is parsed, so "Aura 2" gives 2 and an unparsable rest gives 0 without checking later
	 * keywords.
	 */
	private int getAuraSize(SlimMonsterOption option) {
		for (final String keyword : option.getKeywords()) {
			if (keyword.toLowerCase().startsWith("aura")) {
				final String number = keyword.substring(4).trim();
				try {
					return Integer.parseInt(number);
				} catch (Exception e) {
					return 0;
				}
			}
		}
		return 0;
	}

	/**
	 * Removes digits only; letters and inner spaces stay, and the ends are trimmed.
	 */
	private String removeNumbersAndTrim(String s) {
		String result = "";
		for (final char c : s.toCharArray()) {
			if (!Character.isDigit(c)) {
				result += c;
			}
		}
		return result.trim();
	}

	private FixWidthTextPanel text(String text) {
		return new FixWidthTextPanel(text, font, 263);
	}

	private JLabel label(String text) {
		return label(text, font);
	}

	private JLabel label(String text, Font font) {
		final JLabel la = new JLabel(text);
		la.setFont(font);
		return la;
	}

	/**
	 * Empty if the list has no elements or its first element is an empty string; later elements
	 * are not checked.
	 */
	private boolean hasContent(List<String> list) {
		if (list.isEmpty() || list.get(0).isEmpty()) {
			return false;
		}
		return true;
	}

	private void addOption(PictureExport export, SlimMonster monster, SlimMonsterOption option, boolean weak, boolean lowAccuracy) {
		final AdditionPanel pa = new AdditionPanel();
		String name = option.getName();
		final List<String> keywords = option.getKeywords();
		// An option counts as an attack if its left text contains " vs " or the "Att>"
		// placeholder.
		final boolean isAttack = option.getLeft().contains(" vs ") || option.getLeft().contains("Att>");
		if (lowAccuracy && isAttack && !keywords.contains("rash")) {
			keywords.add("rash");
		}
		if (hasContent(keywords)) {
			name += " <";
			name += ListToolkit.convertToString(keywords, ", ");
			name += ">";
		}
		final FixWidthTextPanel paName = new FixWidthTextPanel(name, fontBold, 263);
		paName.setBackground(ColorDB.BACKGROUND_MINION_POWER);
		pa.append(paName);
		// The left/right row is only added when at least one side has non-blank text; the center
		// text row is always added.
		if (!(option.getLeft() + option.getRight()).trim().isEmpty()) {
			final FixWidthTextPanel paLeft = new FixWidthTextPanel(replaceByMonster(option.getLeft(), monster, weak), font, 131);
			final FixWidthTextPanel paRight = new FixWidthTextPanel(replaceByMonster(option.getRight(), monster, weak), font, 131);
			paRight.setRightAlignment(true);
			pa.append(SwingToolkit.buildPair(paLeft, paRight));
		}
		pa.append(new FixWidthTextPanel(replaceByMonster(option.getCenter(), monster, weak), font, 263));
		export.add(pa);
	}

	/**
	 * "~" is shorthand for the monster name and "A vs " for the attack-dice placeholder. Text
	 * between '<' and '>' goes to parsePlaceholder; a second '<' before '>' flushes the pending
	 * text without its '<' and starts over, and an unterminated placeholder is appended without
	 * its '<'. "<2dmg> to ~" becomes the damage value, " to " and the name.
	 */
	private String replaceByMonster(String string, SlimMonster monster, boolean weak) {
		try {
			string = string.replace("~", "<me>").replace("A vs ", "<Att> vs ");
			String result = "";
			String current = null;
			for (final char c : string.toCharArray()) {
				if (current == null) {
					if (c == '<') {
						current = "";
					} else {
						result += c;
					}
				} else {
					if (c == '<') {
						result += current;
						current = "";
					} else if (c == '>') {
						result += parsePlaceholder(current, monster, weak);
						current = null;
					} else {
						current += c;
					}
				}
			}
			if (current != null) {
				result += current;
			}
			return result;
		} catch (Exception e) {
			// Any failure, such as an unparsable factor, is rethrown with the text after the
			// shorthand replacements.
			throw new IllegalArgumentException("Could not parse " + string, e);
		}
	}

	/**
	 * Leading digits and dots form the factor: "1.5die" gives factor 1.5 and key "die"; no prefix
	 * means 1.
	 */
	private String parsePlaceholder(String placeholder, SlimMonster monster, boolean weak) {
		String factorString = "";
		while (!placeholder.isEmpty() && (placeholder.startsWith(".") || Character.isDigit(placeholder.charAt(0)))) {
			factorString += placeholder.charAt(0);
			placeholder = placeholder.substring(1);
		}
		final double factor;
		if (factorString.isEmpty()) {
			factor = 1d;
		} else {
			factor = Double.parseDouble(factorString);
		}
		// The weak cut applies only to die, melee and hp; att, dmg, shp and ini use the raw
		// factor.
		final double weakFactor = factor * (weak ? 0.75 : 1);
		switch (placeholder.toLowerCase()) {
			case "me":
				return monster.getName();
			case "att":
				final int dice = MonsterStatFactory.getAttackDice(monster.getMonsterMight(), monster.getMonsterRole(), cr, factor);
				// Attack dice never drop below 3.
				return Math.max(3, dice) + "";
			case "die":
				final int dmg = MonsterStatFactory.getDamage(weakFactor, monster.getMonsterMight(), monster.getMonsterRole(), false, cr);
				return dieifyDamage(dmg);
			case "dmg":
				return MonsterStatFactory.getDamage(factor, monster.getMonsterMight(), monster.getMonsterRole(), false, cr) + "";
			case "melee":
				final int meleeDmg = MonsterStatFactory.getDamage(weakFactor, monster.getMonsterMight(), monster.getMonsterRole(), true, cr);
				return dieifyDamage(meleeDmg);
			case "hp":
				return MonsterStatFactory.getHitpoints(monster.getMonsterMight(), monster.getMonsterRole(), cr, weakFactor) + "";
			case "shp":
				return MonsterStatFactory.getHitpoints(MonsterMight.STANDARD, monster.getMonsterRole(), cr, factor) + "";
			case "ini":
				return MonsterStatFactory.getInitiative(monster.getMonsterMight(), monster.getMonsterRole(), cr, factor) + "";
			// A bare number refers to an option by 1-based position: "<2>" gives the second
			// option's name; out-of-range or missing numbers are echoed back as written.
			case "":
				try {
					final int index = Integer.parseInt(factorString);
					return monster.getOptions().get(index - 1).getName();
				} catch (Exception e) {
					return "<" + factorString + placeholder + ">";
				}
			default:
				// Unknown keys are echoed back unchanged, brackets included.
				return "<" + factorString + placeholder + ">";
		}
	}

	/**
	 * Below 6, damage becomes 1D3 plus the excess over 3: 5 gives "1D3+2", 2 gives "1D3".
	 * Otherwise fives become dice and the rest, 1 to 5, the bonus: 17 gives "3D+2", 10 gives
	 * "1D+5".
	 */
	private String dieifyDamage(int damage) {
		if (damage < 6) {
			String damageString = "1D3";
			int bonus = 0;
			while (damage > 3) {
				damage--;
				bonus++;
			}
			if (bonus > 0) {
				damageString += "+" + bonus;
			}
			return damageString;
		}
		int dice = 0;
		while (damage > 5) {
			damage -= 5;
			dice++;
		}
		return dice + "D+" + damage;
	}

	/**
	 * Shows "[campaign] challenge" or a dash, and enables Export only when a challenge is set.
	 */
	private void updateDisplay() {
		if (challenge == null) {
			laChallenge.setText(" - ");
		} else {
			String text = "[";
			text += campaign;
			text += "] ";
			text += challenge.toString();
			laChallenge.setText(text);
		}
		buExport.setEnabled(challenge != null);
		updateUI();
	}

	/**
	 * Sorted storage container names, offered as the picker's campaign choices.
	 */
	private synchronized List<String> getCampaigns() {
		final List<String> result = new ArrayList<>();
		for (final String campaign : db.silentGetContainers().stream().sorted().collect(Collectors.toList())) {
			result.add(campaign);
		}
		return result;
	}
}
