/*
 * JUnit tests for ListToolkit.areDistrinct, each building two lists with convertToList and
 * asserting whether any element is shared. For strings, boxed integers, plain objects, Pair values
 * and SimpleDocument contents there is one distinct and one overlapping case, followed by cases
 * with empty lists.
 */
package de.valnelio.azatothbasic.toolkit;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.tools.Pair;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class ListToolkitTests {



    @Test
    public void distinctListRecognizedStrings_SUCCESS() {
        List<String> a = ListToolkit.convertToList("a", "b", "c");
        List<String> b = ListToolkit.convertToList("d", "e");
        Assert.assertTrue(ListToolkit.areDistrinct(a, b));
    }

    @Test
    public void nonDistinctListRecognizedStrings_SUCCESS() {
        List<String> a = ListToolkit.convertToList("a", "b", "c");
        List<String> b = ListToolkit.convertToList("d", "c");
        Assert.assertFalse(ListToolkit.areDistrinct(a, b));
    }



    @Test
    public void distinctListRecognizedInt_SUCCESS() {
        // The ints are autoboxed to Integer, and the negatives test that the sign counts in the
        // comparison.
        List<Integer> a = ListToolkit.convertToList(1, 2, 3);
        List<Integer> b = ListToolkit.convertToList(-1, -2);
        Assert.assertTrue(ListToolkit.areDistrinct(a, b));
    }

    @Test
    public void nonDistinctListRecognizedInt_SUCCESS() {
        List<Integer> a = ListToolkit.convertToList(-1, 0, 1);
        List<Integer> b = ListToolkit.convertToList(-1, -2);
        Assert.assertFalse(ListToolkit.areDistrinct(a, b));
    }



    @Test
    public void distinctListRecognizedObjects_SUCCESS() {
        // Each new Object equals only itself, so in these two tests distinctness depends on
        // identity.
        Object[] o = new Object[7];
        for(int i = 0; i < 7; i++) {
            o[i]= new Object();
        }
        List<Object> a = ListToolkit.convertToList(o[0], o[2], o[4], o[6]);
        List<Object> b = ListToolkit.convertToList(o[1], o[3], o[5]);
        Assert.assertTrue(ListToolkit.areDistrinct(a, b));
    }

    @Test
    public void nonDistinctListRecognizedObjects_SUCCESS() {
        Object[] o = new Object[7];
        for(int i = 0; i < 7; i++) {
            o[i]= new Object();
        }
        List<Object> a = ListToolkit.convertToList(o[0], o[2], o[4], o[6]);
        List<Object> b = ListToolkit.convertToList(o[1], o[0], o[5]);
        // o[0] is the same instance in both lists, which is what makes them overlap.
        Assert.assertFalse(ListToolkit.areDistrinct(a, b));
    }



    /**
     * Each pair in b shares a key or a value with a pair in a, but no pair matches both, so this
     * passes only if Pair equality compares both parts.
     */
    @Test
    public void distinctListRecognizedPairs_SUCCESS() {
        Pair<String, Integer> p1 = new Pair<>("a", 1);
        Pair<String, Integer> p2 = new Pair<>("b", 2);
        Pair<String, Integer> p3 = new Pair<>("c", 3);

        Pair<String, Integer> p4 = new Pair<>("a", 2);
        Pair<String, Integer> p5 = new Pair<>("b", 1);

        List<Pair<String, Integer>> a = ListToolkit.convertToList(p1, p2, p3);
        List<Pair<String, Integer>> b = ListToolkit.convertToList(p4, p5);
        Assert.assertTrue(ListToolkit.areDistrinct(a, b));
    }

    @Test
    public void nonDistinctListRecognizedPairs_SUCCESS() {
        Pair<String, Integer> p1 = new Pair<>("a", 1);
        Pair<String, Integer> p2 = new Pair<>("b", 2);
        Pair<String, Integer> p3 = new Pair<>("c", 3);

        Pair<String, Integer> p4 = new Pair<>("a", 2);
        // p5 is a separate instance with the same contents as p2, so the expected overlap depends
        // on value equality, not identity.
        Pair<String, Integer> p5 = new Pair<>("b", 2);

        List<Pair<String, Integer>> a = ListToolkit.convertToList(p1, p2, p3);
        List<Pair<String, Integer>> b = ListToolkit.convertToList(p4, p5);
        Assert.assertFalse(ListToolkit.areDistrinct(a, b));
    }


    /**
     * d3 holds every entry of d1 and of d2 plus more, so the expected result requires documents to
     * be compared by their full contents, not by subset.
     */
    @Test
    public void distinctListRecognizedDocuments_SUCCESS() {
        MutableDocument d1 = new SimpleDocument();
        d1.put("k", "v");
        MutableDocument d2 = new SimpleDocument();
        d2.put("k2", "v");
        MutableDocument d3 = new SimpleDocument();
        d3.put("k", "v");
        d3.put("k2", "v");

        // The array is passed as the single varargs argument, so its elements become the list
        // entries.
        List<Document> a = ListToolkit.convertToList(new Document[]{d1, d2});
        List<Document> b = ListToolkit.convertToList(new Document[]{d3});
        Assert.assertTrue(ListToolkit.areDistrinct(a, b));
    }

    @Test
    public void nonDistinctListRecognizedDocuments_SUCCESS() {
        MutableDocument d1 = new SimpleDocument();
        d1.put("k", "v");
        MutableDocument d2 = new SimpleDocument();
        d2.put("k", "v");
        d2.put("k2", 55);
        MutableDocument d3 = new SimpleDocument();
        d3.put("k", "v");
        // d3 has exactly the same entries as d2, including the Integer 55, but is a separate
        // object.
        d3.put("k2", 55);

        List<Document> a = ListToolkit.convertToList(new Document[]{d1, d2});
        List<Document> b = ListToolkit.convertToList(new Document[]{d3});
        Assert.assertFalse(ListToolkit.areDistrinct(a, b));
    }



    @Test
    public void distinctListRecognizedIfFirstEmpty_SUCCESS() {
        List<String> a = new ArrayList<>(0);
        List<String> b = ListToolkit.convertToList("d", "e");
        // With the first list empty the outer loop never runs.
        Assert.assertTrue(ListToolkit.areDistrinct(a, b));
    }

    @Test
    public void distinctListRecognizedIfSecondEmpty_SUCCESS() {
        List<String> a = ListToolkit.convertToList("a", "b", "c");
        List<String> b = new ArrayList<>(0);
        // With the second list empty the inner loop never runs.
        Assert.assertTrue(ListToolkit.areDistrinct(a, b));
    }

    @Test
    public void distinctListRecognizedIfBothEmpty_SUCCESS() {
        List<String> a = new ArrayList<>(0);
        List<String> b = new ArrayList<>(0);
        Assert.assertTrue(ListToolkit.areDistrinct(a, b));
    }
}
