package de.valnelio.soulstone.chargen.data;

import de.valnelio.azatothbasic.document.CustomDocument;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to hold and handle the data of one power.
 * Extends the custom document to enable Json export and import.
 * Because of the base class, this class only has methods to read and
 * to write fields. To work with the data, the getters and setters should
 * be used.
 */
public class Power extends CustomDocument {

    /**
     * For serialization.
     */
    private static final long serialVersionUID = -6140822560205523622L;

    /**
     * Key: The category of the power. Used only in power compendium.
     */
    private static final String KEY_CATEGORY = "category";

    /**
     * Custom field key.
     * Key: Visible name of the power.
     */
    private static final String KEY_NAME = "name";

    /**
     * Custom field key.
     * Key: List of all defenses against the power.
     * Only used in power compendium.
     */
    private static final String KEY_DEFENSES = "defenses";

    /**
     * Custom field key.
     * Key: The generic target of the power.
     * Only used in power compendium.
     */
    private static final String KEY_TARGET = "target";

    /**
     * Custom field key.
     * Key: Keywords which can represent sources, elements, weapons, etc.
     */
    private static final String KEY_KEYWORDS = "keywords";

    /**
     * Custom field key.
     * Key: The effect text of the power.
     */
    private static final String KEY_EFFECT = "effect";

    /**
     * Custom field key.
     * Key: This has the value "hit" and should be the prefix of
     * all custom field keys for hit conditions for anyone.
     */
    private static final String KEY_HIT_PREFIX = "hit";

    /**
     * Custom field key.
     * Key: This has the value "critical hit" and should be the prefix of
     * all custom field keys for critical hit conditions for anyone.
     */
    private static final String KEY_CRITICAL_HIT_PREFIX = "critical hit";

    /**
     * Custom field key.
     * Key: This has the value "miss" and should be the prefix of
     * all custom field keys for miss conditions for anyone.
     */
    private static final String KEY_MISS_PREFIX = "miss";

    /**
     * Custom field key.
     * Key: The condition which is checked.
     */
    private static final String KEY_MESH = "mesh";

    /**
     * Custom field key.
     * Key: The consequence of the condition.
     */
    private static final String KEY_CONSEQUENCE = "consequence";

    /**
     * Custom field key.
     * Key: How often the power can be used between character startup or a reset.
     */
    public static final String KEY_RECHARGE = "recharge";

    /**
     * Custom field key.
     * Key: A special requirement to activate the power.
     */
    private static final String KEY_REQUIREMENT = "requirement";

    /**
     * Custom field key.
     * Key: A text which describes more about special effects.
     */
    private static final String KEY_SPECIAL = "special";

    /**
     * Custom field key.
     * Key: The type of weapon or even a custom string which is
     * shown in the list view.
     */
    private static final String KEY_TYPE = "type";

    /**
     * Custom field key.
     * Key: The generic range of the power.
     * Only used in power compendium.
     */
    private static final String KEY_RANGE = "range";

    /**
     * Custom field key.
     * Key: The specific trigger of the power.
     */
    private static final String KEY_TRIGGER = "trigger";

    /**
     * Custom field key.
     * Key: Describes the scaling of a damage or similar power.
     */
    private static final String KEY_TEXT = "text";

    /**
     * Custom field key.
     * Key: Describes the action type which is needed to use
     * the power. This value is an integer which has constants
     * to avoid language dependency.
     */
    private static final String KEY_ACTION = "action";

    /**
     * Reserved key. Holds the host of the power.
     */
    private static final String KEY_HOST = "host";

    /**
     * Key: The value saved is an Integer which describes how many
     * additional boxes this power occupies.
     */
    private static final String KEY_ADDITIONAL_BOXES = "boxes";

    // **************************************************
    // Custom field key lists to export and import
    // **************************************************

    /**
     * All used keys which has no reserved meaning.
     */
    public static final String[] KEY_LIST;

    static {

        // The target variants here are built the same way setHit, setCriticalHit and setMiss build
        // their keys. "hit" + " (enemy)" is the key written by setHit("enemy", ...). Only these
        // three targets per prefix are listed.
        KEY_LIST = new String[]{
                KEY_NAME,
                KEY_RECHARGE,
                KEY_KEYWORDS,
                KEY_ACTION,
                KEY_TYPE,

                KEY_DEFENSES,
                KEY_TARGET,

                KEY_RANGE,
                KEY_REQUIREMENT,
                KEY_TRIGGER,
                KEY_EFFECT,
                KEY_HIT_PREFIX,
                KEY_HIT_PREFIX + " (you or ally)",
                KEY_HIT_PREFIX + " (enemy)",
                KEY_CRITICAL_HIT_PREFIX,
                KEY_CRITICAL_HIT_PREFIX + " (you or ally)",
                KEY_CRITICAL_HIT_PREFIX + " (enemy)",
                KEY_MISS_PREFIX,
                KEY_MISS_PREFIX + " (you or ally)",
                KEY_MISS_PREFIX + " (enemy)",
                KEY_MESH,
                KEY_CONSEQUENCE,
                KEY_SPECIAL,
                KEY_TEXT
        };
    }

    /**
     * If a key from this list exists, the stored string will be trimmed
     * when read from a file.
     */
    public static final String[] KEY_LIST_TEXTS;

    static {
        // Only the bare hit, critical hit and miss prefixes are listed. The per-target variants in
        // KEY_LIST are not.
        KEY_LIST_TEXTS = new String[]{
                KEY_TRIGGER,
                KEY_REQUIREMENT,
                KEY_EFFECT,
                KEY_HIT_PREFIX,
                KEY_CRITICAL_HIT_PREFIX,
                KEY_MISS_PREFIX,
                KEY_MESH,
                KEY_CONSEQUENCE,
                KEY_SPECIAL
        };
    }

    /**
     * All reserved keys which should not exported and imported but
     * are accessible by the keys list of the superclass.
     */
    public static final String[] RESERVED_KEY_LIST = new String[]{
            KEY_HOST,
            KEY_CATEGORY,
    };

    // ******************************
    // Possible values for KEY_RECHARGE
    // ******************************

    /**
     * Recharge value: at will.
     */
    public static final String RECHARGE_AT_WILL = "at will";

    /**
     * Text color which should used if {@link #RECHARGE_AT_WILL} is used.
     */
    public static final Color RECHARGE_COLOR_AT_WILL = new Color(0x00bf00);

    /**
     * Recharge value: turn.
     */
    public static final String RECHARGE_TURN = "turn";

    /**
     * Text color which should used if {@link #RECHARGE_TURN} is used.
     */
    public static final Color RECHARGE_COLOR_TURN = new Color(0xbfbf00);

    /**
     * Recharge value: challenge.
     */
    public static final String RECHARGE_CHALLENGE = "challenge";

    /**
     * Text color which should used if {@link #RECHARGE_CHALLENGE} is used.
     */
    public static final Color RECHARGE_COLOR_CHALLENGE = new Color(0xbf6f00);

    /**
     * Recharge value: milestone.
     */
    public static final String RECHARGE_MILESTONE = "milestone";

    /**
     * Text color which should used if {@link #RECHARGE_MILESTONE} is used.
     */
    public static final Color RECHARGE_COLOR_MILESTONE = new Color(0xbf0000);

    /**
     * Recharge value: rest.
     */
    public static final String RECHARGE_REST = "rest";

    /**
     * Text color which should used if {@link #RECHARGE_REST} is used.
     */
    public static final Color RECHARGE_COLOR_REST = new Color(0x5f00bf);

    /**
     * Recharge value: special.
     */
    public static final String RECHARGE_SPECIAL = "special";

    /**
     * Text color which should used if {@link #RECHARGE_SPECIAL} is used.
     */
    public static final Color RECHARGE_COLOR_SPECIAL = new Color(0x009f9f);

    /**
     * Recharge value: as instructed.
     * Sometimes the recharge is like a trigger.
     */
    public static final String RECHARGE_AS_INSTRUCTED = "as instructed";

    /**
     * Text color which should used if {@link #RECHARGE_AS_INSTRUCTED} is used.
     */
    public static final Color RECHARGE_COLOR_AS_INSTRUCTED = new Color(0x2fbfff);

    // ******************************
    // Possible values for KEY_ACTION
    // ******************************
    /**
     * Constant: Empty value, not showing any action text in table.
     */
    public static final int ACTION_EMPTY = 0;

    /**
     * Constant: Standard action.
     */
    public static final int ACTION_STANDARD = 1;

    /**
     * Constant: Basic action. Only associated with attack actions. And
     * so no actual base action.
     */
    public static final int ACTION_BASIC = 2;

    /**
     * Constant: Simple action.
     */
    public static final int ACTION_SIMPLE = 3;

    /**
     * Constant: Free action (but may have requirements).
     */
    public static final int ACTION_FREE = 4;

    /**
     * Constant: Reaction action.
     */
    public static final int ACTION_REACTION = 5;

    /**
     * Constant: Move action only.
     */
    public static final int ACTION_MOVE = 6;

    /**
     * Constant: Full action.
     */
    public static final int ACTION_FULL = 7;

    /**
     * Constant: No action corresponding to any other action.
     * (e.g. special action like the charge action)
     */
    public static final int ACTION_NO = 8;

    /**
     * The default string for the type field.
     */
    public static final String DEFAULT_WEAPON = "natural";

    // **************************************************
    // Constructors
    // **************************************************

    /**
     * Creates a custom document with the given id.
     *
     * @param id The id of the document.
     */
    public Power(final String id) {
        super(id);
    }

    /**
     * Creates a custom document from an existing document.
     *
     * @param nested The existing document as base. This will be used
     *               not as reference, but the fields will be copied.
     */
    public Power(final MutableDocument nested) {
        super(nested);
    }

    // **************************************************
    // Getter / Setter
    // **************************************************

    /**
     * Returns the name of the power. If not set, "unnamed power" will be returned.
     *
     * @return The power name.
     */
    public String getName() {

        // An unset or cleared name reads as "unnamed power", never null.
        return tryGetString("unnamed power", KEY_NAME);
    }

    /**
     * Sets the name of the power. To just remove the name, call this method with null or empty string.
     *
     * @param name The name of the power.
     */
    public void setName(String name) {

        setString(KEY_NAME, name);
    }

    /**
     * Gets the defenses against the power.
     *
     * @return The defense names, or null if not saved.
     */
    public String getDefenses() {

        // Unlike the name, an unset defenses entry reads as null.
        return tryGetString(null, KEY_DEFENSES);
    }

    /**
     * Sets the defenses as a string. To remove just call with null.
     *
     * @param defenses The defenses as string.
     */
    public void setDefenses(String defenses) {

        setString(KEY_DEFENSES, defenses);
    }

    /**
     * Gets the generic target text of the power.
     *
     * @return The target.
     */
    public String getTarget() {

        return tryGetString(null, KEY_TARGET);
    }

    /**
     * Sets the generic target text of the power. To remove just call with null.
     *
     * @param target The target.
     */
    public void setTarget(String target) {

        setString(KEY_TARGET, target);
    }

    /**
     * Gets a list of the keywords.
     * Every keyword should be unique.
     *
     * @param withInvisible true to get all keywords including invisible the ones.
     * @return All keywords as a list. Returns an empty list if no keywords are saved (Never null).
     */
    public List<String> getKeywords(boolean withInvisible) {

        // Keywords starting with "!" count as invisible. They are kept in storage and only
        // filtered out when withInvisible is false.
        List<String> kw = getStringList(KEY_KEYWORDS);
        if (withInvisible) {
            return kw;
        } else {
            // The visible list is always a new list, so changes to it do not reach the document.
            List<String> visible = new ArrayList<>(kw.size());
            for (String keyword : kw) {
                if (!keyword.startsWith("!")) {
                    visible.add(keyword);
                }
            }
            return visible;
        }
    }

    /**
     * Sets a list of keywords. If the specified List is null or empty, the entry will be removed.
     *
     * @param keywords List of keywords.
     */
    public void setKeywords(List<String> keywords) {

        // A null or empty list removes the entry, and getKeywords then returns an empty list.
        if (keywords == null || keywords.isEmpty()) {
            remove(KEY_KEYWORDS);
        } else {
            // The list is copied, so later changes to the caller's list do not alter the stored
            // keywords.
            put(KEY_KEYWORDS, new ArrayList<>(keywords));
        }
    }

    /**
     * Returns the effect text for the power.
     *
     * @return The text or null.
     */
    public String getEffect() {

        return tryGetString(null, KEY_EFFECT);
    }

    /**
     * Sets the effect description for the power.
     *
     * @param effect The description.
     */
    public void setEffect(String effect) {

        setString(KEY_EFFECT, effect);
    }

    /**
     * Gets all targets which are described by hit conditions.
     *
     * @return List with all hit targets.
     */
    public List<String> getHitTargets() {

        List<String> result = new ArrayList<>();

        for (String key : getKeys()) {

            // Keys starting with "critical hit" do not start with "hit", so critical entries never
            // show up here. Any other key beginning with "hit" would be read as a hit target.
            if (key.startsWith(KEY_HIT_PREFIX)) {

                String target = key.substring(KEY_HIT_PREFIX.length());
                // The part after the prefix is trimmed and stripped of parentheses, so "hit
                // (enemy)" yields "enemy". The bare generic key "hit" yields an empty string. Pass
                // null, not "", back to getHit for the generic entry, because getHit("") reads
                // "hit ()".
                target = target.trim().replace("(", "").replace(")", "");
                result.add(target);
            }
        }

        return result;
    }

    /**
     * Returns the information when the power causes damage, only for generic target.
     *
     * @return Description or null.
     */
    public String getHit() {

        return getHit(null);
    }

    /**
     * Returns the information when the power causes damage for a specific target.
     *
     * @param target Target as key.
     * @return Description or null.
     */
    public String getHit(String target) {

        if (target == null) {

            // The generic entry is stored under the bare prefix with no target suffix.
            return tryGetString(null, KEY_HIT_PREFIX);
        } else {

            return tryGetString(null, KEY_HIT_PREFIX + " (" + target + ")");
        }
    }

    /**
     * Sets the damage information, only for generic target.
     *
     * @param hit Description
     */
    public void setHit(String hit) {

        setHit(null, hit);
    }

    /**
     * Sets the damage information for a generic target or if the value of target is set,
     * for a specific target.
     *
     * @param target Specific target. Set to null for generic target.
     * @param hit    The damage information.
     */
    public void setHit(String target, String hit) {

        // This key format must match the parsing in getHitTargets and the variants in KEY_LIST.
        // setHit("enemy", x) writes "hit (enemy)". Parentheses inside a target are lost when the
        // targets are read back.
        setString(target == null ? KEY_HIT_PREFIX : KEY_HIT_PREFIX + " (" + target + ")", hit);
    }

    /**
     * Gets all targets which are described by critical hit conditions.
     *
     * @return List with all crit hit targets.
     */
    public List<String> getCriticalHitTargets() {

        List<String> result = new ArrayList<>();

        for (String key : getKeys()) {

            // Parsing works as in getHitTargets. "critical hit (you or ally)" yields "you or
            // ally", and the bare key yields "".
            if (key.startsWith(KEY_CRITICAL_HIT_PREFIX)) {

                String target = key.substring(KEY_CRITICAL_HIT_PREFIX.length());
                target = target.trim().replace("(", "").replace(")", "");
                result.add(target);
            }
        }

        return result;
    }

    /**
     * Returns the information when the power crits against a generic target (if target == null) or for a
     * specific target.
     *
     * @param target The target if specific, null for generic.
     * @return Description or null.
     */
    public String getCriticalHit(String target) {

        if (target == null) {

            return tryGetString(null, KEY_CRITICAL_HIT_PREFIX);
        } else {

            return tryGetString(null, KEY_CRITICAL_HIT_PREFIX + " (" + target + ")");
        }
    }

    /**
     * Sets the crit information, for a generic target if target == null, or for a specific target.
     *
     * @param target     Specific target. Set to null for generic target.
     * @param criticalHit The crit information.
     */
    public void setCriticalHit(String target, String criticalHit) {

        setString(target == null ? KEY_CRITICAL_HIT_PREFIX : KEY_CRITICAL_HIT_PREFIX + " (" + target + ")", criticalHit);
    }

    /**
     * Gets all targets which are described by miss conditions.
     *
     * @return List with all miss targets.
     */
    public List<String> getMissTargets() {

        List<String> result = new ArrayList<>();

        for (String key : getKeys()) {

            // Parsing works as in getHitTargets. "miss (enemy)" yields "enemy", and the bare key
            // yields "".
            if (key.startsWith(KEY_MISS_PREFIX)) {

                String target = key.substring(KEY_MISS_PREFIX.length());
                target = target.trim().replace("(", "").replace(")", "");
                result.add(target);
            }
        }

        return result;
    }

    /**
     * Returns the information when the power misses for a generic target (if target = null) or for a
     * specific target.
     *
     * @param target The target if specific, null for generic.
     * @return Description or null.
     */
    public String getMiss(String target) {

        if (target == null) {

            return tryGetString(null, KEY_MISS_PREFIX);
        } else {

            return tryGetString(null, KEY_MISS_PREFIX + " (" + target + ")");
        }
    }

    /**
     * Sets the miss information, for a generic target if target == null, or for a specific target.
     *
     * @param target    Specific target. Set to null for generic target.
     * @param miss      The miss information.
     */
    public void setMiss(String target, String miss) {

        setString(target == null ? KEY_MISS_PREFIX : KEY_MISS_PREFIX + " (" + target + ")", miss);
    }

    /**
     * Returns the information when the power is used misfired.
     *
     * @return The description or null.
     */
    public String getConsequence() {

        return tryGetString(null, KEY_CONSEQUENCE);
    }

    /**
     * Sets the information for a misfired action.
     *
     * @param consequence The information.
     */
    public void setConsequence(String consequence) {

        setString(KEY_CONSEQUENCE, consequence);
    }

    /**
     * Gets the trigger information of the power.
     *
     * @return Trigger description or null.
     */
    public String getTrigger() {

        return tryGetString(null, KEY_TRIGGER);
    }

    /**
     * Sets the trigger information.
     *
     * @param trigger The description.
     */
    public void setTrigger(String trigger) {

        setString(KEY_TRIGGER, trigger);
    }

    /**
     * Sets the data which tells how many additional boxes this power occupies.
     *
     * @param boxes The value. If value is not positive, the entry will be removed.
     */
    public void setAdditionalBoxes(int boxes) {

        // Zero and negative values remove the entry. getAdditionalBoxes then reads 0, so
        // setAdditionalBoxes(-3) reads back as 0.
        if (boxes > 0) {

            put(KEY_ADDITIONAL_BOXES, boxes);
        } else {

            remove(KEY_ADDITIONAL_BOXES);
        }
    }

    /**
     * Gets the value which tells how many additional boxes this power occupies.
     *
     * @return The value. Default is 0 if not set.
     */
    public int getAdditionalBoxes() {

        // No entry means 0, which matches the removal done for non-positive values in
        // setAdditionalBoxes.
        return tryGetInt(0, KEY_ADDITIONAL_BOXES);
    }

    /**
     * Gets the recharge value of the power. If no value is set, {@link #RECHARGE_AT_WILL}
     * will be returned. Unknown recharge values will be returned as {@link #RECHARGE_AT_WILL}.
     *
     * @return The recharge mode.
     */
    public String getRecharge() {

        // The stored value is lowercased before matching, so "At Will" reads as RECHARGE_AT_WILL.
        // A missing entry reads as "", which matches no case and ends as at will.
        String read = tryGetString("", KEY_RECHARGE).toLowerCase();

        switch (read) {

            case RECHARGE_AT_WILL:
            case RECHARGE_TURN:
            case RECHARGE_CHALLENGE:
            case RECHARGE_MILESTONE:
            case RECHARGE_REST:
            case RECHARGE_SPECIAL:
            case RECHARGE_AS_INSTRUCTED:
                return read;
        }

        return RECHARGE_AT_WILL;
    }

    /**
     * Sets one of the recharge mode constants. Unknown values remove the entry.
     *
     * @param recharge The recharge mode.
     */
    public void setRecharge(String recharge) {

        // A null recharge throws on toLowerCase, so pass a non-constant string to remove the
        // entry. Known values are always stored in lower case.
        String input = recharge.toLowerCase();

        switch (input) {

            case RECHARGE_AT_WILL:
            case RECHARGE_TURN:
            case RECHARGE_CHALLENGE:
            case RECHARGE_MILESTONE:
            case RECHARGE_REST:
            case RECHARGE_SPECIAL:
            case RECHARGE_AS_INSTRUCTED:
                put(KEY_RECHARGE, input);
                return;
        }

        // Anything not in the list removes the entry, and reading it back then gives
        // RECHARGE_AT_WILL.
        remove(KEY_RECHARGE);
    }

    /**
     * Gets a text color to fill the recharge cell.
     *
     * @return A color.
     */
    public Color getRechargeColor() {

        // getRecharge already maps every stored value to one of the seven constants. The fallback
        // below mirrors its at-will default.
        switch (getRecharge()) {

            case RECHARGE_AT_WILL:
                return RECHARGE_COLOR_AT_WILL;

            case RECHARGE_TURN:
                return RECHARGE_COLOR_TURN;

            case RECHARGE_CHALLENGE:
                return RECHARGE_COLOR_CHALLENGE;

            case RECHARGE_MILESTONE:
                return RECHARGE_COLOR_MILESTONE;

            case RECHARGE_REST:
                return RECHARGE_COLOR_REST;

            case RECHARGE_SPECIAL:
                return RECHARGE_COLOR_SPECIAL;

            case RECHARGE_AS_INSTRUCTED:
                return RECHARGE_COLOR_AS_INSTRUCTED;
        }

        // if a unknown recharge mode is found, return "at will" theme.
        return RECHARGE_COLOR_AT_WILL;
    }

    /**
     * Gets text which describes a requirement to use this action.
     *
     * @return The text or null.
     */
    public String getRequirement() {

        return tryGetString(null, KEY_REQUIREMENT);
    }

    /**
     * Sets the information about a requirement.
     *
     * @param requirement Text which describes the requirement.
     */
    public void setRequirement(String requirement) {

        setString(KEY_REQUIREMENT, requirement);
    }

    /**
     * Gets text which describes special effects like condition added to a target if hit.
     *
     * @return The text or null.
     */
    public String getSpecial() {

        return tryGetString(null, KEY_SPECIAL);
    }

    /**
     * Sets the information about a special effect.
     *
     * @param special Text which describes the special effect.
     */
    public void setSpecial(String special) {

        setString(KEY_SPECIAL, special);
    }

    /**
     * Gets the weapon type. Can be custom too.
     *
     * @return The weapon type string or a default string defined as {@link #DEFAULT_WEAPON}.
     * Never null.
     */
    public String getWeaponType() {

        // A missing or cleared type reads as DEFAULT_WEAPON, so this never returns null.
        return tryGetString(DEFAULT_WEAPON, KEY_TYPE);
    }

    /**
     * Sets a type of a weapon.
     *
     * @param weaponType Weapon type, e.g. "melee" or "ranged".
     */
    public void setWeaponType(String weaponType) {

        setString(KEY_TYPE, weaponType);
    }

    /**
     * Gets the generic range of the power.
     *
     * @return Generic range text or null if not set.
     */
    public String getRange() {

        return tryGetString(null, KEY_RANGE);
    }

    /**
     * Sets the generic range of the power.
     *
     * @param range The range as string.
     */
    public void setRange(String range) {

        setString(KEY_RANGE, range);
    }

    /**
     * Gets the text which describes the damage scaling with the level.
     *
     * @return The text or null if not set.
     */
    public String getText() {

        return tryGetString(null, KEY_TEXT);
    }

    /**
     * Sets a description about the damage scaling.
     *
     * @param text The description.
     */
    public void setText(String text) {

        setString(KEY_TEXT, text);
    }

    /**
     * Gets the action which is needed to use the power.
     *
     * @return An integer constant or {@link #ACTION_EMPTY} if not set.
     */
    public int getAction() {

        // Unlike getActionText, this returns ACTION_EMPTY when no integer is stored.
        return tryGetInt(ACTION_EMPTY, KEY_ACTION);
    }

    /**
     * Get the action text represented by the action constant.
     *
     * @return The text or if the constant is unknown or not set, the saved
     * string is returned. If no string is saved, "".
     */
    public String getActionText() {

        // get the value without default return.
        int action = tryGetInt(-1, KEY_ACTION);

        if (action < 0) {
            // When no usable integer is stored, a stored action string is returned as it is.
            // Without one, the text for ACTION_EMPTY is returned, which is "".
            return tryGetString(getActionText(ACTION_EMPTY), KEY_ACTION);
        } else {
            // Unknown non-negative codes fall through to "" in getActionText(int), the same as
            // ACTION_EMPTY.
            return getActionText(action);
        }
    }

    /**
     * Sets the action which is needed to use the power.
     *
     * @param action An integer constant.
     */
    public void setAction(int action) {

        // Any int is stored without checking. Codes outside 0 to 8 read back as "" from
        // getActionText.
        put(KEY_ACTION, action);
    }

    /**
     * Sets the action which is needed to use the power.
     *
     * @param actionText A text of a known action.
     */
    public void setAction(String actionText) {

        // Unknown text becomes ACTION_EMPTY. That value is stored as 0 rather than removed. A null
        // text throws in getActionCode.
        setAction(getActionCode(actionText));
    }

    /**
     * Gets the host of this power. The host is the creature or character,
     * who can use this power.
     *
     * @return The host. If the power isn't associated, null is returned.
     */
    public String getHost() {

        return tryGetString(null, KEY_HOST);
    }

    /**
     * Sets the host of this power. The host is the creature or character,
     * who can use this power.
     *
     * @param host The host. If null, the power will be disassociated.
     */
    public void setHost(String host) {

        // A null or blank host removes the entry through setString, and getHost then returns null.
        setString(KEY_HOST, host);
    }

    // **************************************************
    // Helping methods
    // **************************************************

    /**
     * Writes a string in the document. If it has no content,
     * the entry will be removed.
     *
     * @param key   The key.
     * @param value The string.
     */
    private void setString(String key, String value) {

        // Values are trimmed before storing. A value without content removes the key, so each
        // getter then returns its own default, e.g. "unnamed power" or "natural".
        if (StringToolkit.hasContent(value)) {

            value = value.trim();

            put(key, value);
        } else {

            remove(key);
        }
    }

    /**
     * Gets the category of the power. So this is used only in the power compendium
     * and should be removed in character documents.
     *
     * @return The category. If not set, it is "general".
     */
    public String getCategory() {

        // The result is lowercased even when the stored value is not, so a category written in
        // mixed case is read back in lower case.
        return tryGetString("general", KEY_CATEGORY).toLowerCase();
    }

    /**
     * Sets the category of the power. So this is used only in the power compendium
     * and should be removed in character documents.
     *
     * @param category The category. Will be used as lower case.
     */
    public void setCategory(String category) {

        // A null category throws on toLowerCase before setString runs, so null cannot be used to
        // clear the category.
        setString(KEY_CATEGORY, category.toLowerCase());
    }

    // **************************************************
    // Rebounds to other classes
    // **************************************************

    /**
     * Gets the text of the action represented by the constant.
     *
     * @param action A known constant.
     * @return The text or "" if the constant is unknown.
     */
    public static String getActionText(int action) {

        // ACTION_EMPTY has no case of its own and gets "" through default, like every unknown
        // code.
        switch (action) {

            case ACTION_STANDARD:
                return "standard";

            case ACTION_BASIC:
                return "basic";

            case ACTION_SIMPLE:
                return "simple";

            case ACTION_FREE:
                return "free";

            case ACTION_REACTION:
                return "reaction";

            case ACTION_MOVE:
                return "move";

            case ACTION_FULL:
                return "full";

            case ACTION_NO:
                return "no action";

            default:
                return "";
        }
    }

    /**
     * Get the constant represented by the text.
     *
     * @param actionText The text.
     * @return Action constant or {@link #ACTION_EMPTY} if unknown text.
     */
    public static int getActionCode(String actionText) {

        // Input is lowercased and trimmed, so " Standard " maps to ACTION_STANDARD. Null input
        // throws.
        switch (actionText.toLowerCase().trim()) {

            case "standard":
                return ACTION_STANDARD;

            case "basic":
                return ACTION_BASIC;

            case "simple":
                return ACTION_SIMPLE;

            case "free":
                return ACTION_FREE;

            case "reaction":
                return ACTION_REACTION;

            case "move":
                return ACTION_MOVE;

            case "full":
                return ACTION_FULL;

            case "no action":
                return ACTION_NO;
        }

        // Unrecognised text, including "", maps to ACTION_EMPTY.
        return ACTION_EMPTY;
    }

    /**
     * A comparator which sorts keywords by their leading number, like "2w fire",
     * in ascending order. If no leading number is found in the keyword, zero will
     * be supposed as number. Keywords with equal numbers are sorted alphabetically.
     *
     * @param keywordA The first keyword.
     * @param keywordB The second keyword.
     * @return Value for comparator, so negative for A before B, positive for B
     * before A.
     */
    public static int keywordSort(final String keywordA, final String keywordB) {

        // A keyword without leading digits counts as 0. "fire", "2w fire" and "12 cold" give 0, 2
        // and 12, and sort in that order.
        int leadingA = getLeadingNumber(keywordA);
        int leadingB = getLeadingNumber(keywordB);

        if (leadingA == leadingB) {

            // Equal numbers fall back to String.compareTo, which is case-sensitive, so uppercase
            // letters sort before lowercase.
            return keywordA.compareTo(keywordB);
        } else {

            // The subtraction only gives the right sign while the difference fits in an int. With
            // small leading numbers, 2 - 12 = -10 puts "2w" first.
            return leadingA - leadingB;
        }
    }

    /**
     * Gets the number at the start of the text.
     *
     * @param input The text with numbers.
     * @return The number.
     */
    private static int getLeadingNumber(String input) {

        int leading = 0;

        // Digits are consumed one at a time from the front. "12w" gives 1, then 1 * 10 + 2 = 12,
        // and stops at 'w'. An empty string gives 0.
        while (!input.isEmpty() && Character.isDigit(input.charAt(0))) {

            // The value accumulates in an int, so a run of more than nine or ten digits can wrap
            // around.
            leading = leading * 10 + Integer.parseInt(input.substring(0, 1));

            input = input.substring(1);
        }

        return leading;
    }

}
