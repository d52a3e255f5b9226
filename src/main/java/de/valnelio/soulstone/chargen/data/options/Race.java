/*
 * Represents a race as a document-backed option typed "race", with four racial parts: core,
 * primary, secondary and bloodbound. setRacialPart stores each part under its own key as a nested
 * document that wraps an option typed "subDocument". getRacialPart reads that part back, or a
 * fresh default when none is stored. The family and effect texts are plain string keys with
 * fallback texts. A single HYBRID race is built during class initialisation, and its core part
 * grants two race slots.
 */
package de.valnelio.soulstone.chargen.data.options;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.Slot;
import de.valnelio.soulstone.chargen.management.CharacterManagement;

import java.util.ArrayList;

public class Race extends DefiningOption
{
	private static final long	serialVersionUID				= 1989286033880114247L;

	private static final String	KEY_RACE_PRIMARY				= "primary";
	private static final String	KEY_RACE_SECONDARY				= "secondary";
	private static final String	KEY_RACE_CORE					= "core";
	private static final String	KEY_RACE_EFFECT					= "effect";
	private static final String	KEY_RACE_BLOODBOUND				= "bloodbound";
	private static final String	KEY_RACE_FAMILY					= "family";

	public static final String	HYBRID_RACE_ID					= "hybrid";
	public static final String	HYBRID_PRIMARY_SLOT				= "primary race";
	public static final String	HYBRID_SECONDARY_SLOT			= "secondary race";

	/**
	 * Shared by every caller. It is built by buildHybrid while the class initialises, which works
	 * because the indicator constants below are compile-time constants.
	 */
	public static final Race	HYBRID							= buildHybrid();

	/**
	 * Indicator values accepted by getRacialPart and setRacialPart. For any other int,
	 * getRacialPart returns null and setRacialPart does nothing.
	 */
	public static final int		CORE							= 0;
	public static final int		PRIMARY							= 1;
	public static final int		SECONDARY						= 2;
	public static final int		BLOODBOUND						= -1;

	public Race(final Document nested)
	{
		super(nested);
		// Overwrites whatever type the wrapped document held, so any document passed in becomes a
		// "race".
		setType("race");
	}

	public Race()
	{
		this(StringToolkit.generateRandomID());
	}

	public Race(final String id)
	{
		this(new SimpleDocument(id));
	}

	/**
	 * @param indicator
	 *            - primary : 1<br>
	 *            secondary : 2<br>
	 *            core : 0 <br>
	 *            bloodbound : -1
	 */
	public Option getRacialPart(final int indicator)
	{
		String key;
		switch (indicator)
		{
		case CORE:
			key = KEY_RACE_CORE;
			break;
		case PRIMARY:
			key = KEY_RACE_PRIMARY;
			break;
		case SECONDARY:
			key = KEY_RACE_SECONDARY;
			break;
		case BLOODBOUND:
			key = KEY_RACE_BLOODBOUND;
			break;
		default:
			return null;
		}
		// Fallback used when nothing is stored under key. Its ID is "<race id> <key>", for example
		// "elf primary" for race "elf" with PRIMARY. It holds a new CustomOption named after the
		// key.
		final MutableDocument getDefault = new SimpleDocument(getID() + " " + key, new CustomOption(key));
		CustomOption containedDocument = new CustomOption(getDefault);
		containedDocument.setType("subDocument");
		final MutableDocument foundDoument = tryGetDocument(containedDocument, key);
		// Each call returns a new wrapper named after the key, such as "core". Changes to it must
		// be written back with setRacialPart.
		final Option option = new CustomOption(foundDoument);
		option.setName(key);
		return option;
	}

	public void setRacialPart(final int indicator, final Option content)
	{
		String key;
		switch (indicator)
		{
		case CORE:
			key = KEY_RACE_CORE;
			break;
		case PRIMARY:
			key = KEY_RACE_PRIMARY;
			break;
		case SECONDARY:
			key = KEY_RACE_SECONDARY;
			break;
		case BLOODBOUND:
			key = KEY_RACE_BLOODBOUND;
			break;
		default:
			return;
		}
		// Changes the type of the caller's own option before storing it. The new document replaces
		// any part already stored under that key.
		content.setType("subDocument");
		put(key, new SimpleDocument(getID() + " " + key,
				content));
	}

	public String getRacialFamily()
	{
		// Returns "none" when no family has been set, which getDisplayName then shows in brackets.
		return tryGetString("none", KEY_RACE_FAMILY);
	}

	public void setRacialFamily(final String name)
	{
		// A name that fails the isLegalName check is ignored silently, and the earlier family
		// stays in place.
		if (StringToolkit.isLegalName(name, 3, false, true))
		{
			put(KEY_RACE_FAMILY, name);
		}
	}

	@Override
	public boolean isKeyPersistent(final String key)
	{
		// Reports every key as non-persistent.
		return false;
	}

	public void setRacialEffect(final String effect)
	{
		// A blank or null effect removes the key, so the getter falls back to its default text.
		// Other effects are stored trimmed.
		if (StringToolkit.hasContent(effect))
		{
			put(KEY_RACE_EFFECT, effect.trim());
		}
		else
		{
			remove(KEY_RACE_EFFECT);
		}
	}

	public String getRacialEffect()
	{
		return tryGetString("Gain [B] shield points. This is a benefit.", KEY_RACE_EFFECT);
	}

	@Override
	public String getDisplayName(final CharacterManagement optionSource)
	{
		// For example, name "Elf" with no family yields "Elf (none)".
		return getName() + " (" + getRacialFamily() + ")";
	}

	private static Race buildHybrid()
	{
		final Race hybrid = new Race(HYBRID_RACE_ID);
		hybrid.setName("Hybrid");
		hybrid.setRacialFamily("choose to pick two races");
		// Both slots accept options of type "race" and start with an empty list as the fourth
		// argument.
		final Slot primary = new Slot(0, HYBRID_PRIMARY_SLOT,
				ListToolkit.convertToList("race"), new ArrayList<>());
		final Slot secondary = new Slot(0, HYBRID_SECONDARY_SLOT,
				ListToolkit.convertToList("race"), new ArrayList<>());

		// The core part comes back as a detached wrapper. It gets the two slots and is then stored
		// again, without which the grant would be lost.
		final Option core = hybrid.getRacialPart(CORE);
		core.setGrantedSlots(ListToolkit.convertToList(primary, secondary));
		hybrid.setRacialPart(CORE, core);
		return hybrid;
	}

}
