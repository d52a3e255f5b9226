package de.valnelio.soulstone.chargen.data.options;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.management.CharacterManagement;

import java.util.ArrayList;
import java.util.List;

/**
 * A destination option.
 *
 */
public class Destination  extends DefiningOption {

	private static final long serialVersionUID = 950192675287964638L;

	/**
	 * The sorted list of destination types this destination includes.
	 */
	private static final String KEY_DESTINATION_TYPES = "destinationTypes";
	
	/**
	 * The type of destination types.
	 */
	public static final String TYPE_DESTINATION_TYPE = "destinationType";

	/**
	 * @param nested the document to wrap
	 */
	public Destination(Document nested) {
		super(nested);
		// Overwrites whatever type the wrapped document held.
		setType("destination");
	}
	
	/**
	 * Creates a new destination with a random id.
	 */
	public Destination() {
		this(StringToolkit.generateRandomID());
	}
	
	/**
	 * Creates a new destination with the given id.
	 * @param id the id of the destination.
	 */
	public Destination(String id) {
		this(new SimpleDocument(id));
	}
	
	public List<String> getDestinationTypes() {
		return getStringList(KEY_DESTINATION_TYPES);
	}
	
	public void setDestinationTypes(List<String> types) {
		// Null counts as an empty list, and an empty list is still stored. The sorted copy means
		// input order and later changes to the caller's list have no effect; a null element makes
		// the sort throw.
		if (types == null) types = new ArrayList<>();
		ArrayList<String> toWrite = new ArrayList<>(types);
		toWrite.sort((a, b) -> a.compareTo(b));
		put(KEY_DESTINATION_TYPES, toWrite);
	}

	@Override
	public boolean isKeyPersistent(String key) {
		// no custom keys here
		return false;
	}

	@Override
	public String getDisplayName(CharacterManagement optionSource) {
		return getName() + " (" + ListToolkit.convertToString(getDestinationTypes(), ", ") + ")";
	}

}
