package de.valnelio.azatothbasic.toolkit;

import de.valnelio.azatothbasic.configuration.Config;
import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.ImmutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.json.JSONConverter;
import de.valnelio.azatothbasic.toolkit.support.Filter;
import de.valnelio.azatothbasic.toolkit.support.Transformation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Provides utility methods for {@link Document}.
 */
public class DocumentToolkit {

    /**
     * A null-valued {@link MutableDocument}.
     */
    public static final MutableDocument NULL = null;
    /**
     * An empty, immutable {@link Document}.
     */
    public static final Document EMPTY = new ImmutableDocument();

    /**
     * Puts every source key into the destination. Destination keys absent from the source are left
     * as they are.
     */
    public static void copyAllFields(Document source, MutableDocument destination){
        for (String key : source.getKeys())
            destination.put(key, source.get(key));
    }

    /**
     * Returns true if the comparison's id is the same as any of the array's contents' id.
     * Returns false if the comparison is <code>null</code>, as well as if its id is <code>null</code>
     * @param comparison the item to compare to
     * @param array the array to search for a <code>Document</code> with the same id
     * @return true if a <code>Document</code> was found that has the same id
     */
    public static boolean same(Document comparison, Document... array) {
        // A null comparison or a null id never matches, so two documents without ids are never
        // considered the same.
        if (comparison == null)
            return false;
        String id = comparison.getID();
        if (id == null)
            return false;
        for (Document d : array){
            // Null array entries are skipped.
            if (d != null && id.equals(d.getID()))
                return true;
        }
        return false;
    }

    /**
     * Returns true if the comparison's id is the same as any of the collection's contents' id
     * Returns false if the comparison is <code>null</code>, as well as if its id is <code>null</code>
     * @param comparison the item to compare to
     * @param list the Iterable to search for a <code>Document</code> with the same id
     * @return true if a <code>Document</code> was found that has the same id
     */
    public static boolean same(Document comparison, Iterable<? extends Document> list) {
        return same(comparison, ListToolkit.convertToDocumentArray(list));
    }

    /**
     * Sorts a {@link List} of {@link Document}s by a {@link String} in a specified key.
     * @param list the list to sort
     * @param key the key to sort by
     */
    public static void sort(List<? extends Document> list, String key){
        // Sorts the list in place. Collections.sort is stable, so entries that compare equal keep
        // their order.
        Collections.sort(list, (a, b) -> StringToolkit.compare(a.get(key), b.get(key)));
    }

    /**
     * Transforms a {@link Set} of {@link Document}s into a {@link List}
     * @param set the set to sort
     * @param key optional; the key to sort by
     */
    public static List<Document> convertToSortedList(Set<? extends Document> set, String key){
        // The set is not changed. Without a key, the order is the set's iteration order.
        List<Document> list = new ArrayList<Document>();
        list.addAll(set);
        if (key != null)
            Collections.sort(list, (a, b) -> StringToolkit.compare(a.get(key), b.get(key)));
        return list;
    }

    /**
     * Read once when the class initializes, with a default of 100 characters.
     */
    private static int MAX_LENGTH = Config.getInt("document.display", "maxContentLength", 100);

    /**
     * Tests if the document has a sub-document at the specified key. If not,
     * puts a new {@link SimpleDocument} at the key.
     * @param doc the document to possibly work on
     * @param key the key that the subdocument will be mapped to
     */
    public static void validateSubDocument(MutableDocument doc, String key){
        if (doc != null && key != null){
            // A typed null variable, not a literal null, fixes which tryGetDocument overload is
            // called.
            MutableDocument nullDoc = null;
            if (doc.tryGetDocument(nullDoc, key) == null)
                doc.put(key, new SimpleDocument());
        }
    }

    /**
     * Transforms the document information to a more human readable form (not a JSON representation,
     * though).
     *
     * Array values are cut to a configurable maximum length, that's why it's suitable for
     * normal presentation.
     * @param d the document to display
     * @return a visualization
     */
    public static String toString(Document d){
        StringBuilder sb = new StringBuilder(StringToolkit.cutFromLast(d.getClass().toString(), "."));
        sb.append("\nid: ");
        sb.append(d.getID());
        sb.append("\n");
        for (String key : d.getKeys()){
            sb.append("\n");
            sb.append(key);
            sb.append(": ");
            Object content = d.get(key);
            // A null value prints as just "key: ".
            if (content != null){
                StringBuilder contentString = new StringBuilder();
                boolean shorten = true;
                // Primitive arrays are not Object[], so each needs its own Arrays.toString branch.
                if (content instanceof int[])
                    contentString.append(Arrays.toString((int[])content));
                else if (content instanceof double[])
                    contentString.append(Arrays.toString((double[])content));
                else if (content instanceof long[])
                    contentString.append(Arrays.toString((long[])content));
                else if (content instanceof boolean[])
                    contentString.append(Arrays.toString((boolean[])content));
                else if (content instanceof Object[])
                    contentString.append(Arrays.toString((Object[])content));
                else {
                    // Non-array values are never shortened. Their line breaks are indented with ">
                    // " so nested output stays visually nested.
                    contentString.append(content.toString().replace("\n", "\n>   "));
                    shorten = false;
                }
                // With the default of 100, a 150-character array string becomes its first 100
                // characters plus "...".
                if (shorten && contentString.length() > MAX_LENGTH) {
                    sb.append(contentString.toString().substring(0, MAX_LENGTH));
                    sb.append("...");
                } else
                    sb.append(contentString);
            }
        }
        return sb.toString();
    }

    /**
     * Merges all contents of the priority document into the target document as deep as possible.
     * Sub-documents will be merged only if both documents have an object mapped to the
     * same key, which's class also extends {@link Document}.
     * Note that if the target's sub-document isn't a {@link MutableDocument}, a copy of it will
     * be created to replace the original one.
     * @param priority the document whose content should be prioritized
     * @param target the document to merge everything into
     */
    public static void mergeInto(Document priority, MutableDocument target){
        mergeInto(priority, target, false);
    }

    /**
     * Merges the contents of one {@link Document} into another. If {@code deleteKeyOnNull} is
     * {@code true}, a {@code null}-value in {@code priority} will cause that key to be removed from
     * {@code target}.
     * @param priority document to merge from
     * @param target document to merge into
     * @param deleteKeyOnNull if {@code true}, {@code null}-values are interpreted as a request to
     * delete the key from {@code target}. If {@code false}, {@code null}-values will leave the
     * value in {@code target} unchanged.
     */
    public static void mergeInto(Document priority, MutableDocument target, boolean deleteKeyOnNull){
        // A null priority is a no-op. If priority has keys, target must not be null.
        if (priority == null)
            return;
        for (String key : priority.getKeys()){
            Serializable sPriority = priority.get(key);
            // Checked first, so with the flag a null removes the key even when the target holds a
            // subdocument there.
            if (deleteKeyOnNull && sPriority == null){
                target.remove(key);
                continue;
            }
            // Without the flag, a null priority value never touches the target.
            if (target.has(key)){
                if (sPriority instanceof Document){
                    Document subPriority = (Document) sPriority;
                    // If the target value is not a document, the priority subdocument itself is
                    // put in its place.
                    Serializable sTarget = target.get(key);
                    if (sTarget instanceof MutableDocument){
                        MutableDocument subTarget = (MutableDocument) sTarget;
                        mergeInto(subPriority, subTarget, deleteKeyOnNull);
                    } else if (sTarget instanceof Document){
                        // The target's non-mutable subdocument is not modified. A mutable copy is
                        // merged and then replaces it.
                        MutableDocument copiedSubTarget = new SimpleDocument((Document) sTarget);
                        mergeInto(subPriority, copiedSubTarget, deleteKeyOnNull);
                        target.put(key, copiedSubTarget);
                    } else if (sPriority != null)
                        target.put(key, sPriority);
                } else if (sPriority != null)
                    target.put(key, sPriority);
            } else if (sPriority != null)
                target.put(key, sPriority);
        }
    }

    /**
     * Checks different {@link Document}s to see if any of them has any content.
     * @param documents documents to check
     * @return <code>true</code> if any of the given documents have content
     */
    public static boolean hasAnyContent(Document... documents){
        // Null entries count as empty. With no arguments the result is false.
        for (Document doc : documents){
            if (doc != null && !doc.isEmpty())
                return true;
        }
        return false;
    }

    /**
     * Checks different {@link Document}s to see if all of them has content.
     * @param documents documents to check
     * @return <code>true</code> if all of the given documents have content
     */
    public static boolean hasContent(Document... documents){
        // A null entry counts as empty. With no arguments the result is true.
        for (Document doc : documents){
            if (doc == null || doc.isEmpty())
                return false;
        }
        return true;
    }

    /**
     * Copies a {@link Document} and all of its contents by converting it to JSON and back.
     * @param copyMe document to copy
     * @return a copy of {@code copyMe}, {@code null} if {@code copyMe} is {@code null}, or an empty
     * document if the conversion fails
     */
    public static Document getDeepCopy(Document copyMe){
        if (copyMe == null)
            return null;
        // Only the parse is guarded. A failure there yields an empty document, which looks the
        // same as copying an empty source.
        String json = JSONConverter.getJSON(copyMe);
        try {
            return JSONConverter.getDocument(json);
        } catch (Exception e){
            return new SimpleDocument();
        }
    }

    /**
     * Builds a deep copy of the given object as a {@link Serializable}
     */
    public static Serializable buildAsSerializable(Object object) throws IllegalArgumentException {
        // Only String, Document, Collection, Long, Double and Integer are accepted. Anything else,
        // null included, throws, so a document holding a null value cannot be built.
        if (object instanceof String){
            return (String) object;
        } else if (object instanceof Document){
            Document inputDocument = (Document) object;
            // Documents and collections are rebuilt recursively. Every collection, sets included,
            // comes back as an ArrayList.
            MutableDocument resultDocument = new SimpleDocument();
            for (String key : inputDocument.getKeys()){
                Serializable value = buildAsSerializable(inputDocument.get(key));
                resultDocument.put(key, value);
            }
            return resultDocument;
        } else if (object instanceof Collection){
            ArrayList<Object> list = new ArrayList<Object>((Collection) object);
            ArrayList<Serializable> resultList = new ArrayList<Serializable>();
            for (Object o : list){
                resultList.add(buildAsSerializable(o));
            }
            return resultList;
        } else if (object instanceof Long){
            return (Long) object;
        } else if (object instanceof Double){
            return (Double) object;
        } else if (object instanceof Integer){
            return (Integer) object;
        } else
            throw new IllegalArgumentException("The given object can't be put into a document.");
    }

    /**
     * Searches the {@link List} for {@link Document}s, replaces those accepted by the filter with
     * their transformation and walks through all of them via
     * {@link #walkAndReplaceInDocument(MutableDocument, Filter, Transformation)}.
     * @param list the list
     * @param filter filter to check for any matching documents
     * @param transformation the transformation to apply
     * @return the number of changes
     */
    public static <T> long walkAndReplaceInList(List<T> list, Filter<? super Document> filter, Transformation<? super Document, ? extends Document> transformation){
        long replacements = 0;
        for (int i = 0; i < list.size(); i++){
            Object entry = list.get(i);
            if (entry instanceof Document){
                MutableDocument mutableEntry;
                if (filter.accept((Document) entry)) {
                    Document transformed = transformation.transform((Document) entry);
                    if (transformed instanceof MutableDocument)
                        mutableEntry = (MutableDocument) transformed;
                    else
                        mutableEntry = new SimpleDocument(transformed);
                    // Replacing by remove and add keeps the list size, so the index loop stays
                    // valid. An unmodifiable list throws here, and walkAndReplaceInDocument
                    // catches that to work on a copy.
                    list.remove(i);
                    list.add(i, (T) mutableEntry);
                    replacements++;
                } else if (entry instanceof MutableDocument)
                    mutableEntry = (MutableDocument) entry;
                else
                    mutableEntry = new SimpleDocument((Document) entry);
                // The replacement, not the original, is walked, so documents inside the
                // transformation's output are searched too.
                long nested = walkAndReplaceInDocument(mutableEntry, filter, transformation);
                if (nested > 0 && mutableEntry != entry)
                    list.set(i, (T) mutableEntry);
                replacements += nested;
            }
        }
        return replacements;
    }

    /**
     * Searches the {@link Document} and all its contained documents for documents accepted by the
     * filter and replaces them with their transformation.
     * This will include documents stored in {@link List}s; a list that can't be modified is
     * replaced by a modified copy.
     * @param doc the document to walk
     * @param filter filter to check for any matching documents
     * @param transformation the transformation to apply
     * @return the number of changes
     */
    public static long walkAndReplaceInDocument(MutableDocument doc, Filter<? super Document> filter, Transformation<? super Document, ? extends Document> transformation){
        long replacements = 0;
        for (String key : doc.getKeys()){
            Serializable entry = doc.get(key);
            if (entry instanceof Document){
                if (filter.accept((Document) entry)) {
                    Document transformed = transformation.transform((Document) entry);
                    // The transformed document is stored under the same key, and that document is
                    // the one walked further.
                    doc.put(key, transformed);
                    entry = transformed;
                    replacements++;
                }
                MutableDocument mutableEntry;
                if (entry instanceof MutableDocument)
                    mutableEntry = (MutableDocument) entry;
                else
                    mutableEntry = new SimpleDocument((Document) entry);
                long nested = walkAndReplaceInDocument(mutableEntry, filter, transformation);
                if (nested > 0 && mutableEntry != entry)
                    doc.put(key, mutableEntry);
                replacements += nested;
            } else if (entry instanceof List){
                try {
                    replacements += walkAndReplaceInList((List) entry, filter, transformation);
                } catch (Exception e){
                    ArrayList replacement = new ArrayList<>((List) entry);
                    replacements += walkAndReplaceInList((List) replacement, filter, transformation);
                    doc.put(key, replacement);
                    replacements++;
                }
            }
        }
        return replacements;
    }

    /**
     * Tries to get the value at a path of the {@link Document}, and sets the result to a given
     * default value if no value was found or the path was invalid.
     * <br>
     * The path contains Strings to get {@link Document} values via
     * {@link Document#get(String)}, or Integers to get values from a {@link List}
     * via {@link List#get(int)}.
     * @param doc the document to inspect
     * @param defaultValue the default value to use if the path can't be followed
     * @param keys path
     * @param <T> type
     * @return the value, or if not available, the default value
     */
    @SuppressWarnings("unchecked")
    public static <T> T tryGet(Document doc, T defaultValue, List<Serializable> keys){
        // An empty path returns doc itself.
        Object current = doc;
        try {
            for (Serializable s : keys){
                if (s instanceof Integer){
                    int index = (Integer) s;
                    current = ((List) current).get(index);
                } else {
                    // Any non-Integer step, a Long included, is used as a document key rather than
                    // a list index.
                    current = ((Document) current).get(s);
                }
            }
        } catch (Exception e){
            return defaultValue;
        }
        // The cast is unchecked, so a value of the wrong type only fails where the caller uses it.
        return (T) current;
    }
}
