package de.valnelio.soulstone.monster.data;

import de.valnelio.azatothbasic.toolkit.MathToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class MonsterStatFactory {
	
	public static void main(String[] args) {
		int cr = MathToolkit.getRandomInt(1, 100, new Random((int) (Math.random() * 10_000)));
		cr = 10;
		
		for(MonsterRole role : MonsterRole.values()){
			System.out.println(role);
			System.out.print("\tCR " + StringToolkit.expandToMinimalLengthString(cr, 3) + ":");
			System.out.print("\tHP:" + getHitpoints(MonsterMight.STANDARD, role, cr));
			System.out.print("\tDMG:" + getDamage(1.0d, MonsterMight.STANDARD, role, false, cr));
			
			// Minion damage, in parentheses for comparison.
			System.out.print(" (" + getDamage(1.0d, MonsterMight.MINION, role, false, cr) + ")");
			
			System.out.print("\tDEF:");
			int defSum = 0;
			for(int defense : getDefenses(MonsterMight.STANDARD, role, cr)){
				System.out.print(" " + StringToolkit.expandToMinimalLengthString(defense, 2));
				defSum += defense;
			}
			System.out.println(" => " + defSum);
		}
		
		// Sample CRs compare STANDARD FIGHTER and BOSS BRUTE damage on stderr.
		for(int dmgCr : new int[]{15, 40, 100}){
			System.err.print(dmgCr);
			System.err.print(": ");
			System.err.print(getDamage(1.0d, MonsterMight.STANDARD, MonsterRole.FIGHTER, false, dmgCr));
			System.err.print("|");
			System.err.println(getDamage(1.0d, MonsterMight.BOSS, MonsterRole.BRUTE, false, dmgCr));
		}
	}

	/**
	 * Creates a random table of five defense bonuses, sorted from highest to lowest.
	 * 
	 * @param might
	 *            might of the monster
	 * @param role
	 *            {@link MonsterRole}
	 * @param cr
	 *            (adjusted) CR
	 * @return array of 5 defense bonuses, highest first
	 */
	public static int[] getDefenses(final MonsterMight might, final MonsterRole role, int cr){
		// CR beyond 75 only grows with the square root
		cr = getCR(role, cr, 1);
		// Above 75 the CR grows only with the square root of its excess: 100 becomes 71 +
		// 4*sqrt(41) ≈ 96.6, rounded to 97.
		if(cr > 75){
			double crDouble = cr;
			int stretch = 4;
			crDouble = 75 - stretch + stretch * Math.sqrt(cr - 75 + stretch * stretch);
			cr = (int)Math.round(crDouble);
		}
		
		// some kind of maximum for the role
		double max = 47;
		// LEADER is the only role that falls to the default.
		switch (role) {
			case SOLDIER:
				max = 55;
				break;
			case FIGHTER:
				max = 50;
				break;
			case CRIPPLER:
				max = 45;
				break;
			case SKIRMISHER:
				max = 44;
				break;
			case DECIMATOR:
				max = 43;
				break;
			case ARTILLERY:
				max = 42;
				break;
			case BRUTE:
				max = 37;
				break;
			default:
				max = 47;
				break;
		}
		// mean of 10 and three fifths of the maximum
		double base = (10 + 3 * max/5d) / 2d;
		
		// logistic growth with adjustment
		// f(t) = g / (1 + Math.exp(-k*g*t) * (g/f0 - 1))
		double g = 1d; 
		double k = 1d;
		double f0 = 0.5d; // inflection point
		// t is 0 at CR 125. With g = 1 and f0 = 0.5 this is the plain logistic 1/(1+e^-t), so CR 0
		// gives about 0.0067 and CR 125 gives 0.5. FIGHTER at CR 125 gives (50-20)*0.5+20 = 35.
		double t = cr / 25d - 5d;
		double sum = 1 / (1 + Math.exp(-k * g * t) * (1/f0 - 1));
		sum = g * sum;
		sum = (max - base) * sum + base;
		
		// random to combine them differently
		Random r = new Random((long)(sum + cr));
		
		int[] result = new int[] {3,3,3,3,3}; // we start with 15 defense
		List<Integer> indexList = new ArrayList<Integer>();
		// Each index is added equally often, about 15*sum entries, far more than the sum-12 draws
		// below, so the list never runs empty.
		for (int i = 0; i < sum * 3; i++) { // 3 times more than needed to have reasonable random with upcoming shuffle 
			for(int index = 0; index < 5; index++)
			indexList.add(index);
		}
		Collections.shuffle(indexList, r);
		
		// Adds ceil(sum)-12 points on top of the 15 already set. For example, sum 35 adds 23
		// points for 38 in total.
		for (int i = 12; i < sum; i++) {
			int index = indexList.remove(0);
			result[index]++;
		}
		
		// sort from lowest to highest
		Arrays.sort(result);
		
		// Reverses the ascending sort so the highest bonus comes first.
		int[] resultReversed = {result[4], result[3], result[2], result[1], result[0]};
		return resultReversed;
	}

	/**
	 * Hit points, score for a regular {@link MonsterMight#STANDARD} monster.
	 * 
	 * @param might
	 *            might of the monster
	 * @param role
	 *            role of the monster
	 * @param cr
	 *            (adjusted) CR
	 * 
	 * @return Hit point score (total)
	 */
	public static int getHitpoints(MonsterMight might, MonsterRole role, final int cr){
		return getHitpoints(might, role, cr, 1.0D);
	}
	
	/**
	 * Hit points, score for a regular {@link MonsterMight#STANDARD} monster.
	 * 
	 * @param might
	 *            might of the monster
	 * @param role
	 *            role of the monster
	 * @param cr
	 *            (adjusted) CR
	 * @param factor
	 *            Balancing factor in % (1.0). Use when multiple monsters fight specifically.
	 * 
	 * @return Hit point score (total)
	 */
	public static int getHitpoints(final MonsterMight might, final MonsterRole role, int cr, double factor){
		cr = getCR(role, cr, 2);
		
		double base = 22.5;
		// FIGHTER at CR 10 is adjusted to 8: 22.5 + (8 + 8.25)*0.27 ≈ 26.9, then 32 after the role
		// bonus. An adjusted CR below 0 lowers the hit points slightly below the base.
		double  hp = base + (cr + Math.signum(cr) * Math.pow(Math.abs(cr), 1.015)) * 0.27; 
		
		// round 1 variants
		switch (role) {
			case BRUTE:
				hp *= 1.5;
				break;
			case SOLDIER:
			case FIGHTER:
				hp *= 1.2;
				break;
			case ARTILLERY:
				hp *= 0.8;
				break;
			default:
				break;
		}
		
		// round 2 variants for killer combinations
		switch (might) {
		case MINION:
			// Overrides every role multiplier, and factor still applies afterwards.
			hp = 1.0d;
			break;
		case MOOK:
			hp /= 2.0d;
			break;
		case ELITE:
			hp *= 2.0d;
			break;
		case BOSS:
			hp *= 2.5d;
			break;
		default:
			break;
		}
		
		// The cast truncates, so 32.9 becomes 32.
		return (int) (hp * factor);
	}
	
	/**
	 * Number of skills with which this monster is likely to be successful in their primary focus skills.<br />
	 * Fit to {@link #getAttackDice(MonsterMight, MonsterRole, int)}.
	 * 
	 * @param might
	 *            might of the monster, not regarded here
	 * @param role
	 *            role of the monster
	 * @param cr
	 *            (adjusted) CR
	 * @return number of skills
	 */
	public static int getSkills(final MonsterMight might, final MonsterRole role, int cr){
		cr = getCR(role, cr, 2);
		
		// CR 10 for a role without a bonus gives 7.9, truncated to 7.
		double skills = 7 + cr * 0.09;
		
		// round 2 variants
		switch (role) {
			case BRUTE:
				skills *= 0.9;
				break;
			case LEADER:
				skills *= 1.1;
				break;
			default:
				break;
		}
		
		return (int)skills;
	}
	
	/**
	 * Average number of dice per attack with which this monster is likely to be successful.
	 * 
	 * @param might
	 *            might of the monster
	 * @param role
	 *            role of the monster
	 * @param cr
	 *            (adjusted) CR
	 * @return attack dice per attack
	 */
	public static int getAttackDice(MonsterMight might, MonsterRole role, final int cr){
		return getAttackDice(might, role, cr, 1.0D);
	}
	
	/**
	 * Average number of dice per attack with which this monster is likely to be successful.
	 * 
	 * @param might
	 *            might of the monster
	 * @param role
	 *            role of the monster
	 * @param cr
	 *            (adjusted) CR
	 * @param factor
	 *            multiplier applied to the dice count
	 * @return attack dice per attack
	 */
	public static int getAttackDice(MonsterMight might, MonsterRole role, final int cr, double factor){
		int cr_check = getCR(role, cr, 2);
		// FIGHTER at CR 100 is adjusted to 98: 3.2 + 1.47 = 4.67, returned as 4.
		double dice = 3.2d + cr_check * 0.015;
		
		switch (role) {
			case ARTILLERY:
				dice += 0.6;
				break;
			case BRUTE:
				dice -= 0.5;
				break;
			case CRIPPLER:
			case SKIRMISHER:
			case SOLDIER:
				dice += 0.2;
				break;
			default:
				break;
		}
		
		return (int)(dice * factor);
	}
	
	/**
	 * Initiative score of a monster depending on its role and CR.
	 * 
	 * @param might
	 *            might of the monster
	 * @param role
	 *            role of the monster
	 * @param cr
	 *            (adjusted) CR
	 * @return initiative score
	 */
	public static int getInitiative(MonsterMight might, MonsterRole role, final int cr){
		return getInitiative(might, role, cr, 1D);
	}
	
	/**
	 * Initiative score of a monster depending on its role and CR.
	 * 
	 * @param might
	 *            might of the monster
	 * @param role
	 *            role of the monster
	 * @param cr
	 *            (adjusted) CR
	 * @param factor
	 *            Balancing factor in % (1.0). Use when multiple monsters fight specifically.
	 * @return initiative score
	 */
	public static int getInitiative(MonsterMight might, MonsterRole role, final int cr, double factor){
		// Code 3 lowers the CR by 1 or 2 for every role.
		int cr_check = getCR(role, cr, 3);
		double initiative = 3.76 + cr_check * 0.013;
		
		switch (role) {
			case ARTILLERY:
			case SKIRMISHER:
				initiative += 1.0;
				break;
			case BRUTE:
			case LEADER:
			case SOLDIER:
				initiative -= 1.0;
				break;
			default:
				break;
		}
		
		return (int)(initiative * factor);
	}
	
	/**
	 * Average damage per attack depending on CR, {@link MonsterRole} and {@link MonsterMight}.
	 * 
	 * @param factor
	 *            multiplier applied to the base damage
	 * @param might
	 *            might of the monster
	 * @param role
	 *            role of the monster
	 * @param melee
	 *            true for melee only, false for flexible range
	 * @param cr
	 *            (adjusted) CR
	 * @return damage per attack
	 */
	public static int getDamage(double factor, MonsterMight might, MonsterRole role, final boolean melee, final int cr){
		int cr_check = getCR(role, cr, 4);
		
		double baseline = 6;
		// growth share from integer division of the CR by 100, capped at 1
		double dmg = baseline + (0.70 * cr_check) * (0.1 + 0.043 * (cr_check / 100 > 1 ? 1.0D : cr_check / 100));

		dmg *= factor;
		
		// round 1 variants
		switch (role) {
			case BRUTE:
			case DECIMATOR:
				dmg *= 1.4;
				break;
			case SKIRMISHER:
			case ARTILLERY:
				dmg *= 1.2;
				break;
			case SOLDIER:
			case CRIPPLER:
				dmg *= 0.8;
				break;
			default:
				break;
		}
		
		// round 2 variants
		if (melee) {
			switch (role) {
				case DECIMATOR:
					dmg *= 0.7;
					break;
				case ARTILLERY:
					dmg *= 0.6;
					break;
				default:
					break;
			}
		}
		
		// round 3 variants for killer combinations
		switch (might) {
			case MINION:
				dmg *= 0.5;
				break;
			case MOOK:
				dmg *= 0.75;
				break;
			default:
				break;
		}
		
		// Doubling comes after every multiplier. FIGHTER at CR 10 is adjusted to 12: (6 +
		// 8.4*0.1)*2 = 13.68, returned as 13.
		dmg *= 2;
		
		return (int)dmg;
	}
	
	public static int getMaxLoreRequirement(final int cr, final int players){
		// Truncation happens before players is added: CR 10 with 4 players gives 9 + 4 = 13.
		return (int)(8.5 + cr * 0.08) + players;
	}
	
	/**
	 * Set a magical <i>resistance</i> against a single damage type.
	 * 
	 * @param factor
	 * 			multiplier of the resistance
	 * @param might
	 * 			might of the monster, not regarded here
	 * @param role
	 *          role of the monster
	 * @param cr
	 * 			adjusted CR
	 * @return
	 * 			resistance value
	 */
	public static int getResistance(int factor, MonsterMight might, MonsterRole role, int cr) {
		// Always based on STANDARD hit points whatever the might, at 20 % per factor step: 32 HP
		// gives 6.
		return (int)(getHitpoints(MonsterMight.STANDARD, role, cr) * 0.2 * factor);
	}
	
	/**
	 * Set a magical <i>vulnerability</i> against a single damage type.
	 * 
	 * @param factor
	 * 			multiplier of the vulnerability
	 * @param might
	 * 			might of the monster, not regarded here
	 * @param role
	 *          role of the monster
	 * @param cr
	 * 			adjusted CR
	 * @return
	 * 			vulnerability value
	 */
	public static int getVulnerability(int factor, MonsterMight might, MonsterRole role, int cr) {
		// Same base as getResistance at 10 %: 32 HP gives 3.
		return (int)(getHitpoints(MonsterMight.STANDARD, role, cr) * 0.1 * factor);
	}
	
	/**
	 * Adjust CR for the role and the kind of value.
	 * 
	 * @param role {@link MonsterRole}
	 * @param cr
	 * @param code
	 * 			1 == defenses
	 * 			2 == hit points, skills and attack dice
	 * 			3 == initiative
	 * 			4 == damage
	 * @return adjusted CR
	 */
	private static int getCR(MonsterRole role, int cr, int code) {
		// Each role shifts the CR by -2 to +2 per code. Codes other than 2, 3 and 4, including 1,
		// take the default branch. A null role throws NullPointerException.
		switch (role) {
			case ARTILLERY:
				switch (code) {
					case 2:
						cr += 1;
						break;
					case 3:
						cr -= 1;
						break;
					case 4:
						cr += 2;
						break;
					default:
						cr -= 2;
						break;
				}
				break;
			case BRUTE:
				switch (code) {
					case 2:
						cr += 2;
						break;
					case 3:
						cr -= 1;
						break;
					case 4:
						cr += 1;
						break;
					default:
						cr -= 2;
						break;
				}
				break;
			case CRIPPLER:
				switch (code) {
					case 2:
						cr += 1;
						break;
					case 3:
						cr -= 2;
						break;
					case 4:
						cr += 2;
						break;
					default:
						cr -= 1;
						break;
				}
				break;
			case DECIMATOR:
				switch (code) {
					case 2:
						cr += 2;
						break;
					case 3:
						cr -= 2;
						break;
					case 4:
						cr += 1;
						break;
					default:
						cr -= 1;
						break;
				}
				break;
			case FIGHTER:
				switch (code) {
					case 2:
						cr -= 2;
						break;
					case 3:
						cr -= 1;
						break;
					case 4:
						cr += 2;
						break;
					default:
						cr += 1;
						break;
				}
				break;
			case LEADER:
				switch (code) {
					case 2:
						cr += 2;
						break;
					case 3:
						cr -= 2;
						break;
					case 4:
						cr -= 1;
						break;
					default:
						cr += 1;
						break;
				}
				break;
			case SKIRMISHER:
				switch (code) {
					case 2:
						cr -= 2;
						break;
					case 3:
						cr -= 1;
						break;
					case 4:
						cr += 1;
						break;
					default:
						cr += 2;
						break;
				}
				break;
			case SOLDIER:
				switch (code) {
					case 2:
						cr -= 1;
						break;
					case 3:
						cr -= 2;
						break;
					case 4:
						cr += 1;
						break;
					default:
						cr += 2;
						break;
				}
				break;
		}
		
		return cr;
	}
}
