/*
 * Static helpers that copy, convert, search and compare lists, sets, maps and arrays. Many of them
 * treat a null collection as empty and return null, "" or 0, but the array copy, the String split,
 * hasCommonElement, shareAnElement, deleteDoubles, extendedCopy, sublist and areDistrinct do no
 * null check. The list, set and map copies hold the source's own monitor while iterating, which
 * matches the lock used by Collections.synchronized wrappers. Matches are found through equals,
 * contains or ObjectToolkit.equals, so the element types decide what counts as equal.
 */
package de.valnelio.azatothbasic.toolkit;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.toolkit.support.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class ListToolkit {

    /**
     * Returns null for a null or empty list, so a null result is ambiguous when the list itself
     * holds nulls.
     */
    public static <T> T getRandomElement(List<T> list) {
        if(list == null || list.isEmpty())
            return null;
        return list.get(MathToolkit.randomInt(0, list.size() - 1));
    }

    public static <T> T getRandomElement(List<T> list, Random random) {
        if(list == null || list.isEmpty())
            return null;
        // nextInt(size) yields an index from 0 to size-1.
        return list.get(random.nextInt(list.size()));
    }

    /**
     * Makes a shallow copy, so the elements are shared; a null list gives a new empty list, not
     * null.
     */
    public static <T> List<T> copy(List<T> list) {
        if(list == null)
            return new ArrayList<>();
        List<T> newList = new ArrayList<>();
        synchronized (list) {
            for (T s : list)
                newList.add(s);
            return newList;
        }
    }

    /**
     * The copy is a HashSet, so the source's iteration order is not kept.
     */
    public static <T> Set<T> copy(Set<T> set) {
        if(set == null)
            return new HashSet<>();
        Set<T> newSet = new HashSet<>();
        synchronized (set) {
            for (T s : set)
                newSet.add(s);
            return newSet;
        }
    }


    public static <T> T[] copy(T[] array) {
        // Makes a shallow copy; a null array throws NullPointerException.
        return array.clone();
    }

    /**
     * Unlike the list and set copies, a null map returns null. Keys are collected first and then
     * looked up one by one into a HashMap.
     */
    public static <K, V> Map<K, V> copy(Map<K, V> map) {
        if(map == null)
            return null;
        HashMap<K, V> newMap = new HashMap<>();
        synchronized (map) {
            for (K key : ListToolkit.getKeys(map))
                newMap.put(key, map.get(key));
            return newMap;
        }
    }

    /**
     * Returns the keys in the map's iteration order, without taking any lock.
     */
    public static <K, V> List<K> getKeys(Map<K, V> map) {
        if(map == null)
            return new ArrayList<>();
        List<K> list = new ArrayList<>();
        for (K s : map.keySet())
            list.add(s);
        return list;
    }

    @SafeVarargs
    public static <T> List<T> convertToList(T... array) {
        List<T> list = new ArrayList<>();
        // Copying into an ArrayList gives a resizable list that does not depend on the varargs
        // array.
        list.addAll(Arrays.asList(array));
        return list;
    }

    public static <T> List<T> convertToList(Set<T> set) {
        List<T> list = new ArrayList<>();
        // Keeps the set's iteration order; a null set throws NullPointerException.
        list.addAll(set);
        return list;
    }

    @SafeVarargs
    public static <T> Set<T> convertToSet(T... array) {
        Set<T> set = new HashSet<>();
        // Duplicate arguments collapse into one entry.
        set.addAll(Arrays.asList(array));
        return set;
    }

    public static <T> T getLast(List<T> list) {
        if(list == null || list.isEmpty())
            return null;
        return list.get(list.size() - 1);
    }

    public static <T> T getLast(T[] array) {
        if(array == null || array.length == 0)
            return null;
        return array[array.length - 1];
    }

    public static <T> T removeLast(List<T> list) {
        if(list == null || list.isEmpty())
            return null;
        // Changes the list; returns the removed element, or null for a null or empty list.
        return list.remove(list.size() - 1);
    }

    /**
     * Puts the separator only between elements, each rendered by StringToolkit.toString: [a, b, c]
     * with ", " gives "a, b, c".
     */
    public static <T> String convertToString(List<T> list, String separator) {
        if(list == null || list.isEmpty())
            return "";
        boolean first = true;
        StringBuilder sb = new StringBuilder();
        for (T element : list) {
            if(first)
                first = false;
            else
                sb.append(separator);
            sb.append(StringToolkit.toString(element));
        }
        return sb.toString();
    }

    public static <T> String convertToString(T[] array, String separator) {
        if(array == null || array.length == 0)
            return "";
        boolean first = true;
        StringBuilder sb = new StringBuilder();
        for (T element : array) {
            if(first)
                first = false;
            else
                sb.append(separator);
            sb.append(StringToolkit.toString(element));
        }
        return sb.toString();
    }

    public static List<String> convertToList(String s, String separator, boolean trim) {
        ArrayList<String> list = new ArrayList<>();
        // split takes a regular expression, so separators such as "." or "|" must be escaped, and
        // trailing empty pieces are dropped: "a, b,," split on "," with trim gives [a, b].
        for (String element : s.split(separator)) {
            list.add(trim ? element.trim() : element);
        }
        return list;
    }

    public static boolean isArray(Object o) {
        // Object[] matches every array of references, nested arrays included; the other tests
        // cover each primitive array type.
        if(o instanceof Object[] || o instanceof int[] || o instanceof double[] ||
                o instanceof long[] || o instanceof float[] || o instanceof boolean[] ||
                o instanceof byte[] || o instanceof short[] || o instanceof char[])
            return true;
        return false;
    }

    /**
     * Boxes each primitive array into its wrapper array. Object[] and non-array values return
     * null.
     */
    public static List<?> convertArrayToList(Object o) {
        Object[] result;
        if(o instanceof int[]) {
            int[] simpleResult = (int[]) o;
            int size = simpleResult.length;
            result = new Integer[size];
            for(int i = 0; i < size; i++)
                result[i] = simpleResult[i];
        } else if(o instanceof double[]) {
            double[] simpleResult = (double[]) o;
            int size = simpleResult.length;
            result = new Double[size];
            for(int i = 0; i < size; i++)
                result[i] = simpleResult[i];
        } else if(o instanceof long[]) {
            long[] simpleResult = (long[]) o;
            int size = simpleResult.length;
            result = new Long[size];
            for(int i = 0; i < size; i++)
                result[i] = simpleResult[i];
        } else if(o instanceof float[]) {
            float[] simpleResult = (float[]) o;
            int size = simpleResult.length;
            result = new Float[size];
            for(int i = 0; i < size; i++)
                result[i] = simpleResult[i];
        } else if(o instanceof boolean[]) {
            boolean[] simpleResult = (boolean[]) o;
            int size = simpleResult.length;
            result = new Boolean[size];
            for(int i = 0; i < size; i++)
                result[i] = simpleResult[i];
        } else if(o instanceof byte[]) {
            byte[] simpleResult = (byte[]) o;
            int size = simpleResult.length;
            result = new Byte[size];
            for(int i = 0; i < size; i++)
                result[i] = simpleResult[i];
        } else if(o instanceof short[]) {
            short[] simpleResult = (short[]) o;
            int size = simpleResult.length;
            result = new Short[size];
            for(int i = 0; i < size; i++)
                result[i] = simpleResult[i];
        } else if(o instanceof char[]) {
            char[] simpleResult = (char[]) o;
            int size = simpleResult.length;
            result = new Character[size];
            for(int i = 0; i < size; i++)
                result[i] = simpleResult[i];
        } else
            return null;
        return new ArrayList<>(Arrays.asList(result));
    }

    public static <T> boolean hasCommonElement(List<? extends T> a, List<? extends T> b) {
        // Loops over the shorter list and calls contains on the longer one; the swapped call
        // recurses only once because its sizes are then in order.
        if(a.size() <= b.size()) {
            for(T elementOfA : a) {
                if(b.contains(elementOfA))
                    return true;
            }
            return false;
        } else
            return hasCommonElement(b, a);
    }

    @SafeVarargs
    public static <T> T[] concatenate (T[] first, T[]... rest) {
        if(first == null) {
            return first;
        }
        int totalLength = first.length;
        for (T[] array : rest)
            totalLength += array.length;
        T[] result = Arrays.copyOf(first, totalLength);
        int offset = first.length;
        for (T[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    /**
     * A null sub-array throws NullPointerException.
     */
    public static <T> int[] getSubArrayLengths(T[][] array) {
        int[] lengths = new int[array.length];
        for(int i = 0; i < array.length; i++) {
            lengths[i] = array[i].length;
        }
        return lengths;
    }

    @SafeVarargs
    public static <T> int count(List<? super T> list, T... toSearch) {
        if(list == null)
            return 0;
        int found = 0;
        for(Object element : list) {
            if(element == null) {
                for(T t : toSearch)
                    if(t == null) {
                        found++;
                        break;
                    }
            } else
                for(T t : toSearch)
                    if(element.equals(t)) {
                        found++;
                        break;
                    }
        }
        return found;
    }

    public static <T> int count(T[] array, T toSearch) {
        if(array == null)
            return 0;
        int count = 0;
        // null is matched by identity, so equals is never called on null.
        if(toSearch == null) {
            for(T t : array)
                if(t == null)
                    count++;
            return count;
        }
        for(T t : array)
            if(toSearch.equals(t))
                count++;
        return count;
    }

    public static int count(boolean[] array, boolean toSearch) {
        if(array == null)
            return 0;
        int count = 0;
        for(boolean t : array)
            if(toSearch == t)
                count++;
        return count;
    }

    /**
     * Anything that is not a List is walked twice, once to count and once to fill, so it must give
     * the same elements both times.
     */
    public static Document[] convertToDocumentArray(Iterable<? extends Document> docs) {
        int count = 0;
        int size;
        if(!(docs instanceof List)) {
            for (Document d : docs)
                count++;
            size = count;
        } else
            size = ((List)docs).size();
        Document[] result = new Document[size];
        count = 0;
        for(Document doc : docs) {
            result[count] = doc;
            count++;
        }
        return result;
    }

    /**
     * A null match returns at once, so nulls cannot be removed this way. Each remove call drops
     * one occurrence, and the loop repeats until none is left.
     */
    public static <T> void removeAllMatching(List<? super T> list, T match) {
        if(match == null || list == null)
            return;
        while (list.contains(match))
            list.remove(match);
    }

    public static <T> void removeAllMatching(List<T> list, Filter<Object> filter) {
        if(filter == null || list == null)
            return;
        // Matches are gathered first so that the list is not changed while being iterated.
        // removeAll then drops every element equal to any match, including equal elements the
        // filter did not accept.
        List<T> toRemove =  new ArrayList<>();
        for(T o : list) {
            if(filter.accept(o))
                toRemove.add(o);
        }
        list.removeAll(toRemove);
    }

    /**
     * Unlike hasCommonElement, it always iterates a and calls contains on b, whatever their sizes.
     */
    public static <T> boolean shareAnElement(Collection<? extends T> a, Collection<? extends T> b) {
        for(T toCheck : a) {
            if(b.contains(toCheck))
                return true;
        }
        return false;
    }

    /**
     * Keeps the first occurrence of each value. i is decremented after a removal so the element
     * shifted into that slot is checked too: [x, y, x, x] becomes [x, y].
     */
    public static <T> void deleteDoubles(List<T> list) {
        for(int i = 0; i < list.size(); i++) {
            T current = list.get(i);
            if(list.indexOf(current) < i) {
                list.remove(i);
                i--;
            }
        }
    }

    public static <T> void addIfInList(T element, List<? super T> addTo, List<? super T> reference) {
        if(element == null || addTo == null || reference == null)
            return;
        // A null element is never added, even when reference contains null.
        if(reference.contains(element))
            addTo.add(element);
    }

    @SafeVarargs
    public static <T> List<T> extendedCopy(List<T> listToExtend, T... additions) {
        // Copies into a new list, so listToExtend is left unchanged; a null list throws.
        List<T> newList = new ArrayList<>(listToExtend);
        for(T addition : additions)
            newList.add(addition);
        return newList;
    }

    public static <T> List<T> sublist(List<T> toShorten, int start, int end) {
        // Copies the view so the result does not depend on toShorten; start is inclusive and end
        // exclusive, with the bounds checked by List.subList.
        return new ArrayList<>(toShorten.subList(start, end));
    }

    /**
     * Returns true when no pair is equal under ObjectToolkit.equals, which includes the case where
     * either collection is empty. Every pair is compared.
     */
    public static <T> boolean areDistrinct(Collection<T> a, Collection<T> b) {
        for(T aElement : a)
            for(T bElement : b) {
                if (ObjectToolkit.equals(aElement, bElement))
                    return false;
            }
        return true;
    }
}
