/*
 * Exports a character built from a blueprint to a JSON file. The readable form wraps it in
 * ReadableCharacter, and the importable form comes from generateDocument. generateDocument copies
 * the character document and drops its features, powers and minions lists. It then rebuilds those
 * lists, after first adding one feature for each non-zero displayed variable. refactorDocument
 * copies each document recursively, passing every string value through
 * StringComposer.refactorText.
 */
package de.valnelio.soulstone.chargen.export;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.json.JSONConverter;
import de.valnelio.azatothbasic.storage.Storage;
import de.valnelio.azatothbasic.toolkit.FileToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.soulstone.chargen.data.CharacterBlueprint;
import de.valnelio.soulstone.chargen.data.ExportableMinion;
import de.valnelio.soulstone.chargen.data.Feature;
import de.valnelio.soulstone.chargen.data.PlayerCharacter;
import de.valnelio.soulstone.chargen.data.Power;
import de.valnelio.soulstone.chargen.data.ReadableCharacter;
import de.valnelio.soulstone.chargen.data.options.Option;
import de.valnelio.soulstone.chargen.data.support.VariableInfo;
import de.valnelio.soulstone.chargen.management.CharacterManagement;
import de.valnelio.soulstone.chargen.support.StringComposer;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DocumentExportToolkit
{

	/**
	 * @param file
	 *            - if the given file is a directory, the file will be named autonomously after the name of the created character
	 * @param readable
	 *            - whether the output should be a document that's readable for humans or readable for the application when imported
	 */
	public static void export(final CharacterBlueprint toExport, final CharacterManagement management, final File file, final Storage db,
			final boolean readable) throws IOException
	{
		// The blueprint is built into a full character first, so both output forms see the same
		// computed values.
		final PlayerCharacter character = management.buildCharacter(toExport);
		final Document charDoc;
		if (readable)
		{
			charDoc = new ReadableCharacter(character, management, false);
		}
		else
		{
			charDoc = generateDocument(character, db);
		}
		final String json = JSONConverter.getJSON(charDoc);
		String filename = file.getAbsolutePath();
		// For a directory, the file is named after the character name reduced to alphanumerics,
		// giving "<dir>/<name>.json".
		if (file.isDirectory())
		{
			final String name = StringToolkit.reduceToAlphanumeric(character.getName(), true);
			filename += File.separator + name + ".json";
		}
		// The check ignores case, so "sheet" becomes "sheet.json" while "Sheet.JSON" stays as it
		// is.
		if (!filename.toLowerCase().endsWith(".json"))
		{
			filename += ".json";
		}
		FileToolkit.writeStringToFile(FileToolkit.getFileByPath(filename), json, false);
	}

	public static Document generateDocument(final PlayerCharacter character, final Storage db)
	{
		final SimpleDocument doc = new SimpleDocument(character);
		// These three lists are removed and rebuilt below from the character's getters in
		// rewritten form.
		for (final String remove : ListToolkit.convertToList("features", "powers", "minions"))
		{
			doc.remove(remove);
		}

		// Features made from variables are appended to this list before it is converted.
		final List<Feature> features = character.getFeatures();

		for (final VariableInfo variable : Option.DISPLAYED_VARIABLES)
		{
			final int value = character.getVariable(variable.variable);
			// Variables with value 0 add no feature. A variable whose text for this value is null
			// is skipped too.
			if (value != 0)
			{
				if (variable.getFeatureText(value) == null)
				{
					continue;
				}
				// The braces are escaped because replaceAll takes a regex. For example, variable
				// "hp" with text "Gain {} or {+D}" becomes "Gain <hp> or <hppD>", and "{D}" would
				// become "<hpxD>".
				final String insertion = "<" + variable.variable + ">";
				final String insertionD = "<" + variable.variable + "xD>";
				final String insertionPlusD = "<" + variable.variable + "pD>";
				final String text = variable.getFeatureText(value).replaceAll("\\{\\}", insertion).replaceAll("\\{D\\}", insertionD).replaceAll("\\{\\+D\\}",
						insertionPlusD);
				features.add(new Feature(variable.featureCategory, text));
			}
		}

		doc.put("features", refactorDocuments(features, character, db));

		final List<Power> powers = character.getPowers();
		doc.put("powers", refactorDocuments(powers, character, db));

		final List<ExportableMinion> minions = character.getMinions();
		doc.put("minions", refactorDocuments(minions, character, db));

		return doc;
	}

	private static ArrayList<Document> refactorDocuments(final List<? extends Document> sourceList, final PlayerCharacter valueSource, final Storage db)
	{
		// Presized to the source size and filled in source order, one rewritten copy per element.
		final ArrayList<Document> result = new ArrayList<>(sourceList.size());
		for (final Document source : sourceList)
		{
			result.add(refactorDocument(source, valueSource, db));
		}
		return result;
	}

	private static Document refactorDocument(final Document source, final PlayerCharacter valueSource, final Storage db)
	{
		SimpleDocument doc = new SimpleDocument();
		for (String key : source.getKeys())
		{
			final Object o = source.get(key);
			// Nested documents are rebuilt recursively. Lists, even lists of documents, fall
			// through to the plain copy below and are not rewritten.
			if (o instanceof Document)
			{
				final Document d = refactorDocument((Document) o, valueSource, db);
				doc.put(key, d);
			}
			else if (o instanceof String)
			{
				// A new StringComposer is created for each string value, using the storage and the
				// character as its sources.
				final String text = new StringComposer(db, valueSource).refactorText((String) o, true, null);
				doc.put(key, text);
			}
			else
			{
				// A non-null value that is not Serializable makes this cast throw
				// ClassCastException. A null value passes through.
				doc.put(key, (Serializable) o);
			}
		}
		return doc;
	}
}
