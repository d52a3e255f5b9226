/*
 * A reusable JUnit 4 contract suite that any Storage implementation runs by subclassing and
 * supplying buildStorage and index. Before each test, setUp builds a fresh Storage, wipes the
 * backend once per JVM through a static flag, and seeds the shared container with 2000 generated
 * documents and several small prefixed containers whenever the shared container does not yet
 * return ten documents. Read tests then query the shared container with filters, ordering, skip
 * and take, and assert counts derived from the generated field values. Write and delete tests
 * touch only the prefixed containers or the temporary one, which is dropped after every test, and
 * call index between writing and reading back.
 */
package de.valnelio.azatothbasic.storage;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.storage.queryelements.DoubleRangeQuery;
import de.valnelio.azatothbasic.storage.queryelements.ElementSetQuery;
import de.valnelio.azatothbasic.storage.queryelements.LongRangeQuery;
import de.valnelio.azatothbasic.storage.queryelements.OrderDirection;
import de.valnelio.azatothbasic.storage.queryelements.OrderQuery;
import de.valnelio.azatothbasic.storage.queryelements.SingleElementQuery;
import de.valnelio.azatothbasic.toolkit.ListToolkit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * The shared container is seeded once and reused, so every read test's expected count assumes its
 * 2000 documents are never changed by another test.
 */
public abstract class StorageTests {

	/**
	 * Rebuilt before every test by setUp; the tests and the prepare methods all go through this
	 * instance.
	 */
	protected Storage storage;

	/**
	 * Holds the 2000 seeded documents; no test writes to it, so all read tests can share one
	 * seeding.
	 */
	protected static final String CONTAINER = "test";
	/**
	 * Each prepare method appends its own suffix to this, giving every write test its own
	 * container so one test's deletions cannot affect another.
	 */
	protected static final String CONTAINER_PREFIX = "delete_test_";
	/**
	 * deleteTemporaryContainer drops this after each test, so storeWithID and the duplicate-ID
	 * test each start from an empty container.
	 */
	protected static final String TEMPORARY_CONTAINER = "test_temp";

	/**
	 * Built once at class load and stored in String3 of the first five seeded documents, to check
	 * that a long multi-line value round-trips and can be matched exactly.
	 */
	protected static final String A_LONG_STRING = buildLongString();

	/**
	 * Static so it survives across test instances: JUnit creates a new instance per test, but
	 * deleteEverything runs only for the first setUp in the JVM.
	 */
	private static boolean cleared = false;

	/**
	 * Collects the container names returned by the prepare methods during seeding.
	 */
	private static Set<String> containersToClear = new HashSet<>();

	@Before
	public synchronized void setUp() throws Exception {
		// A new Storage object for every test; the stored data itself persists in the backend
		// between tests.
		this.storage = buildStorage();
		if (!cleared) {
			// Runs before the first seeding, so counts start from an empty backend rather than one
			// holding containers from earlier runs.
			this.storage.deleteEverything();
			cleared = true;
		}
		// Seeding is skipped once the shared container yields ten documents, which holds for every
		// setUp after the first one that seeded.
		boolean storedDocuments = storage.getDocuments(CONTAINER, 0, 10).size() == 10;
		if (!storedDocuments) {
			List<Document> docs = new ArrayList<>(2000);
			// For i = 13 the document is id13 with int 13, int2 1987, int3 13, double 13π, String
			// "Int: 13", String3 "short", String4 "_yoho" and Boolean false; the read tests'
			// expected counts follow from these formulas.
			for (int i = 0; i < 2000; i++) {
				MutableDocument doc = new SimpleDocument("id"+i);
				doc.put("int", i);
				doc.put("int2", 2000-i);
				// int3 cycles through 0 to 19, so each value occurs exactly 100 times across 2000
				// documents.
				doc.put("int3", i%20);
				doc.put("double", i*Math.PI);
				doc.put("String", "Int: "+i);
				doc.put("String2", "HelloWorld");
				// Only i 0 to 4 get the long string, so an exact match on it finds 5 documents.
				if (i < 5) {
					doc.put("String3", A_LONG_STRING);
				} else {
					doc.put("String3", "short");
				}
				// String4 exists only on the first 20 documents; the other 1980 have no such field
				// at all.
				if (i < 20) {
					doc.put("String4", "_yoho");
				}
				// True for i 0 to 9 only, giving 10 true and 1990 false.
				doc.put("Boolean", i < 10);
				docs.add(doc);
			}
			this.storage.store(CONTAINER, docs);
			// The write and delete containers are rebuilt only together with the shared seed, so
			// each delete test finds its data in the state its prepare method left it.
			containersToClear.add(this.prepareDeleteBatch());
			containersToClear.add(this.prepareDeleteByCombinedQuery());
			containersToClear.add(this.prepareDeleteByID());
			containersToClear.add(this.prepareDeleteByMatchingQuery());
			containersToClear.add(this.prepareDeleteByRangeQuery());
			containersToClear.add(this.prepareDeleteContainer());
			containersToClear.add(this.prepareStoreBulk());
			containersToClear.add(this.prepareStoreWithoutID());
			// Called so the seeded data is queryable before any test reads it; the tests pass 2100
			// here, 1 after a single store and -1 after deletions, and the meaning of the value is
			// left to the subclass.
			this.index(2100);
		}
	}

	@After
	public void deleteTemporaryContainer() throws StorageException {
		// Runs after every test, also after a failing one, so data a test writes to the temporary
		// container never reaches the next test.
		storage.deleteContainer(TEMPORARY_CONTAINER);
	}

	/**
	 * Every write test reads back right after calling this, so an implementation has to make
	 * earlier stores and deletions visible to get and getDocuments before it returns.
	 */
	protected abstract void index(int timeout);

	/**
	 * Called before every test; the seeded data is reused across tests, so each returned Storage
	 * has to reach the same backend.
	 */
	protected abstract Storage buildStorage();

	@Test
	public void getByID_SUCCESS() throws StorageException {
		Document result = this.storage.get(CONTAINER, "id5");
		Assert.assertEquals(5, result.tryGetInt(0, "int"));
	}

	@Test
	public void getBatchByIDs_SUCCESS() throws StorageException {
		// Results come back in the order the IDs were passed, not sorted: id5, id7, id6 yields
		// ints 5, 7, 6.
		List<Document> result = this.storage.get(CONTAINER, "id5", "id7", "id6");
		Assert.assertEquals(3, result.size());
		Assert.assertEquals(5, result.get(0).tryGetInt(0, "int"));
		Assert.assertEquals(7, result.get(1).tryGetInt(0, "int"));
		Assert.assertEquals(6, result.get(2).tryGetInt(0, "int"));
	}

	@Test
	public void getBatchByIDsWithOneTwice_SUCCESS() throws StorageException {
		// A repeated ID is returned once per occurrence, so three requested IDs give three
		// documents although only two are distinct.
		List<Document> result = this.storage.get(CONTAINER, "id5", "id6", "id5");
		Assert.assertEquals(3, result.size());
		Assert.assertEquals(5, result.get(0).tryGetInt(0, "int"));
		Assert.assertEquals(6, result.get(1).tryGetInt(0, "int"));
		Assert.assertEquals(5, result.get(2).tryGetInt(0, "int"));
	}

	@Test
	public void queryAll_SUCCESS() throws StorageException {
		// A take of 5000 exceeds the 2000 stored documents, so the whole container comes back.
		int result = this.storage.getDocuments(CONTAINER, 0, 5000).size();
		Assert.assertEquals(2000, result);
	}
	
	@Test
	public void skipMost_SUCCESS() throws StorageException {
		// Skipping 1997 of 2000 leaves only the last 3.
		int result = this.storage.getDocuments(CONTAINER, 1997, 5000).size();
		Assert.assertEquals(3, result);
	}

	@Test
	public void queryMatchingFew_SUCCESS() throws StorageException {
		// int3 equals 3 for i = 3, 23, 43 and so on up to 1983, which is 100 documents.
		int result = this.storage.getDocuments(CONTAINER, 0, 5000, new SingleElementQuery("int3", 3)).size();
		Assert.assertEquals(100, result);
	}

	@Test
	public void queryMatchingTwo_SUCCESS() throws StorageException {
		// Query elements combine with AND: int3 = 3 matches 3, 23, 43 and so on, but only 3 lies
		// in 1 to 14, so one document matches.
		int result = this.storage.getDocuments(CONTAINER, 0, 5000, new SingleElementQuery("int3", 3),
				new LongRangeQuery("int", 1, 14)).size();
		Assert.assertEquals(1, result);
	}

	@Test
	public void longStringRetrievedCorrectly_SUCCESS() throws StorageException {
		// Matches int 3 and checks that the long String3 of that document came back unchanged.
		Document result = this.storage.getDocuments(CONTAINER, 0, 5000, new SingleElementQuery("int", 3)).get(0);
		Assert.assertEquals(A_LONG_STRING, result.tryGetString("", "String3"));
	}

	@Test
	public void queryMatchingBoolean_SUCCESS() throws StorageException {
		int result = this.storage.getDocuments(CONTAINER, 0, 5000, new SingleElementQuery("Boolean", true)).size();
		Assert.assertEquals(10, result);
	}

	@Test
	public void queryEverything_SUCCESS() throws StorageException {
		int result = this.storage.getDocuments(CONTAINER, 0, 5000).size();
		Assert.assertEquals(2000, result);
	}

	@Test
	public void queryMatchingAll_SUCCESS() throws StorageException {
		// Every document has String2 "HelloWorld", so this filter matches all 2000.
		int result = this.storage.getDocuments(CONTAINER, 0, 5000, new SingleElementQuery("String2", "HelloWorld"))
				.size();
		Assert.assertEquals(2000, result);
	}

	@Test
	public void queryMatchingString_SUCCESS() throws StorageException {
		// Only the first hit is checked and its int must be 3, so a prefix match that returned
		// "Int: 30" or "Int: 300" first would fail the test.
		Document result = this.storage.getDocuments(CONTAINER, 0, 5000, new SingleElementQuery("String", "Int: 3"))
				.get(0);
		Assert.assertEquals("Int: 3", result.tryGetString("", "String"));
		Assert.assertEquals(3, result.tryGetInt(0, "int"));
	}

	@Test
	public void queryMatchingStringWithUnderscore_SUCCESS() throws StorageException {
		// The leading underscore has to be matched literally; 20 documents carry the value and the
		// rest lack the field.
		List<Document> result = this.storage.getDocuments(CONTAINER, 0, 5000, new SingleElementQuery("String4", "_yoho"));
		Assert.assertEquals(20, result.size());
		for (Document doc : result) {
			Assert.assertEquals("_yoho",doc.tryGetString("", "String4"));
		}
	}

	@Test
	public void queryStringList_SUCCESS() throws StorageException {
		// ElementSetQuery matches a field equal to any element of the set; each of these three
		// strings belongs to exactly one document.
		Set<Object> set = new HashSet<>();
		set.add("Int: 1");
		set.add("Int: 10");
		set.add("Int: 100");
		int result = this.storage.getDocuments(CONTAINER, 0, 5000, new ElementSetQuery("String", set)).size();
		Assert.assertEquals(3, result);
	}

	@Test
	public void queryIntList_SUCCESS() throws StorageException {
		// Integer set elements have to match the int field; 1, 10 and 100 each occur once.
		Set<Object> set = new HashSet<>();
		set.add(1);
		set.add(10);
		set.add(100);
		int result = this.storage.getDocuments(CONTAINER, 0, 5000, new ElementSetQuery("int", set)).size();
		Assert.assertEquals(3, result);
	}

	@Test
	public void queryLongRange_SUCCESS() throws StorageException {
		// Range bounds are inclusive: 0 to 20 gives 21 documents.
		int result = this.storage.getDocuments(CONTAINER, 0, 5000, new LongRangeQuery("int", 0, 20)).size();
		Assert.assertEquals(21, result);
	}

	@Test
	public void queryTwoLongRanges_SUCCESS() throws StorageException {
		// int in 990 to 1005 means i in 990 to 1005; int2 = 2000 - i in 990 to 1005 means i in 995
		// to 1010; both hold for i 995 to 1005, which is 11 documents.
		int result = this.storage.getDocuments(CONTAINER, 0, 5000, new LongRangeQuery("int", 990, 1005),
				new LongRangeQuery("int2", 990, 1005)).size();
		Assert.assertEquals(11, result);
	}

	@Test
	public void queryDoubleRange_SUCCESS() throws StorageException {
		// double is i·π, so 5π to 10π covers i 5 to 10 inclusive, 6 documents; the bounds are
		// computed the same way as the stored values, so the end points compare equal.
		int result = this.storage.getDocuments(CONTAINER, 0, 5000, new DoubleRangeQuery("double", 5 * Math.PI, 10 * Math.PI)).size();
		Assert.assertEquals(6, result);
	}

	@Test
	public void queryTwoMatching_SUCCESS() throws StorageException {
		// int3 = 1 holds for 1, 21, 41 and so on, while Boolean is true only for 0 to 9, so only i
		// = 1 remains.
		int result = this.storage.getDocuments(CONTAINER, 0, 5000, new SingleElementQuery("int3", 1),
				new SingleElementQuery("Boolean", true)).size();
		Assert.assertEquals(1, result);
	}

	@Test
	public void queryMatchingAndContainingCombined_SUCCESS() throws StorageException {
		// The primes below 20; only 2, 3, 5 and 7 are under 10 and so have Boolean true, giving 4.
		Set<Object> set = new HashSet<>(ListToolkit.convertToList(2, 3, 5, 7, 11, 13, 17, 19));
		int result = this.storage.getDocuments(CONTAINER, 0, 5000, new ElementSetQuery("int", set),
				new SingleElementQuery("Boolean", true)).size();
		Assert.assertEquals(4, result);
	}

	@Test
	public void queryAscending_SUCCESS() throws StorageException {
		// The ten true documents are 0 to 9, so ascending order puts document k at index k; the -1
		// passed first is never a stored int, so a result lacking int cannot satisfy the check at
		// index 0.
		List<Document> result = this.storage.getDocuments(CONTAINER, 0, 5000, new SingleElementQuery("Boolean", true),
				new OrderQuery("int", OrderDirection.ASCENDING));
		for (int i = 0; i < 10; i++) {
			Assert.assertEquals(i, result.get(i).tryGetInt(-1, "int"));
		}
	}

	@Test
	public void queryDescending_SUCCESS() throws StorageException {
		// Descending reverses the order: index 0 holds 9 and index 9 holds 0.
		List<Document> result = this.storage.getDocuments(CONTAINER, 0, 5000, new SingleElementQuery("Boolean", true),
				new OrderQuery("int", OrderDirection.DESCENDING));
		for (int i = 0; i < 10; i++) {
			Assert.assertEquals(9 - i, result.get(i).tryGetInt(-1, "int"));
		}
	}

	@Test
	public void queryAllWithTake13_SUCCESS() throws StorageException {
		// With no filter, take alone caps the result at 13.
		int result = this.storage.getDocuments(CONTAINER, 0, 13).size();
		Assert.assertEquals(13, result);
	}

	@Test
	public void queryMatchingWithTake13_SUCCESS() throws StorageException {
		// 1990 documents are false, so the 13 comes from take, not from the match count.
		int result = this.storage.getDocuments(CONTAINER, 0, 13, new SingleElementQuery("Boolean", false)).size();
		Assert.assertEquals(13, result);
	}

	@Test
	public void queryMatchingWithTake13Ordered_SUCCESS() throws StorageException {
		// False documents start at i = 10, so ascending with take 13 yields ints 10 to 22.
		List<Document> result = this.storage.getDocuments(CONTAINER, 0, 13, new SingleElementQuery("Boolean", false),
				new OrderQuery("int", OrderDirection.ASCENDING));
		Assert.assertEquals(13, result.size());
		for (int i = 0; i < 13; i++) {
			Assert.assertEquals(10 + i, result.get(i).tryGetInt(-1, "int"));
		}
	}

	@Test
	public void queryAllWithSkip13_SUCCESS() throws StorageException {
		// 2000 minus the 13 skipped.
		int result = this.storage.getDocuments(CONTAINER, 13, 5000).size();
		Assert.assertEquals(1987, result);
	}

	@Test
	public void queryMatchingWithSkip13_SUCCESS() throws StorageException {
		// Ordering puts 0 to 20 first; skipping 13 leaves 13 to 20, which is 8 documents.
		List<Document> result = this.storage.getDocuments(CONTAINER, 13, 5000, new LongRangeQuery("int", 0, 20),
				new OrderQuery("int", OrderDirection.ASCENDING));
		Assert.assertEquals(8, result.size());
	}

	@Test
	public void queryMatchingWithSkip13Unordered_SUCCESS() throws StorageException {
		// Without ordering, skip also counts matches only: 21 in the range, 8 left.
		List<Document> result = this.storage.getDocuments(CONTAINER, 13, 5000, new LongRangeQuery("int", 0, 20));
		Assert.assertEquals(8, result.size());
	}

	@Test
	public void queryAllWithSkip13Take13Ordered_SUCCESS() throws StorageException {
		// Skip and take apply after ordering over the whole container: 0 to 12 are skipped and 13
		// to 25 are returned.
		List<Document> result = this.storage.getDocuments(CONTAINER, 13, 13, new OrderQuery("int", OrderDirection.ASCENDING));
		Assert.assertEquals(13, result.size());
		for (int i = 0; i < 13; i++) {
			Assert.assertEquals(i + 13, result.get(i).tryGetInt(-1, "int"));
		}
	}

	@Test
	public void queryMatchingWithSkip13Take13Ordered_SUCCESS() throws StorageException {
		// False documents begin at 10; skipping 13 of them (10 to 22) leaves 23 to 35 as the next
		// 13.
		List<Document> result = this.storage.getDocuments(CONTAINER, 13, 13, new SingleElementQuery("Boolean", false),
				new OrderQuery("int", OrderDirection.ASCENDING));
		Assert.assertEquals(13, result.size());
		for (int i = 0; i < 13; i++) {
			Assert.assertEquals(i + 23, result.get(i).tryGetInt(-1, "int"));
		}
	}
	
	@Test
	public void queryLongStringMatching_SUCCESS() throws StorageException {
		// Exact match on the long value; only i 0 to 4 carry it and all others have "short".
		int result = this.storage.getDocuments(CONTAINER, 0, 5000, new SingleElementQuery("String3", A_LONG_STRING)).size();
		Assert.assertEquals(5, result);
	}

	@Test
	public void storeWithID_SUCCESS() throws StorageException {
		// Stored as a single document; index(1) then makes it readable before get.
		this.storage.store(TEMPORARY_CONTAINER, new SimpleDocument("test"));
		this.index(1);
		Document result = this.storage.get(TEMPORARY_CONTAINER, "test");
		Assert.assertNotNull(result);
	}

	/**
	 * Drops any leftover container, ignoring any exception that throws, then stores two documents
	 * with IDs and one without in a single bulk call.
	 */
	private String prepareStoreBulk() throws StorageException {
		String container = CONTAINER_PREFIX + "store_bulk";
		try {
			storage.deleteContainer(container);
		} catch (Exception e) {
		}
		List<Document> documents = new ArrayList<>();
		documents.add(new SimpleDocument("test"));
		documents.add(new SimpleDocument("test2"));
		documents.add(new SimpleDocument());
		storage.store(container, documents);
		return container;
	}

	@Test
	public void storeBulk_SUCCESS() throws StorageException {
		// All three come back, including the one stored without an ID.
		List<Document> result = this.storage.getDocuments(CONTAINER_PREFIX + "store_bulk", 0, 100);
		Assert.assertEquals(3, result.size());
	}

	/**
	 * Passes only when store throws IllegalArgumentException for two documents sharing the ID
	 * "test" in one batch; returning normally fails the test.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void storeBulkWithDuplicateID_SUCCESS() throws StorageException {
		List<Document> documents = new ArrayList<>();
		documents.add(new SimpleDocument("test"));
		documents.add(new SimpleDocument("test"));
		documents.add(new SimpleDocument());
		this.storage.store(TEMPORARY_CONTAINER, documents);
	}

	private String prepareStoreWithoutID() throws StorageException {
		String container = CONTAINER_PREFIX + "store_without_id";
		try {
			storage.deleteContainer(container);
		} catch (Exception e) {
		}
		// Stores one document without an ID; the test checks only that it was stored, not which ID
		// it got.
		this.storage.store(container, new SimpleDocument());
		return container;
	}

	@Test
	public void storeWithoutID_SUCCESS() throws StorageException {
		// Take 1 is enough because the container holds exactly one document.
		List<Document> result = this.storage.getDocuments(CONTAINER_PREFIX + "store_without_id", 0, 1);
		Assert.assertEquals(1, result.size());
	}

	private String prepareDeleteByID() throws StorageException {
		String container = CONTAINER_PREFIX + "delete_by_id";
		try {
			storage.deleteContainer(container);
		} catch (Exception e) {
		}
		// Two documents stored one at a time, so deleteByID can remove one and expect the other.
		this.storage.store(container, new SimpleDocument("a"));
		this.storage.store(container, new SimpleDocument("b"));
		return container;
	}

	@Test
	public void deleteByID_SUCCESS() throws StorageException {
		String container = CONTAINER_PREFIX + "delete_by_id";
		// Read before deleting, so the same test can show the container held both documents.
		List<Document> beforeDeletion = storage.getDocuments(container, 0, 10);
		this.storage.delete(container, "a");
		// Makes the deletion visible before the second read.
		this.index(-1);
		List<Document> afterDeletion = storage.getDocuments(container, 0, 10);
		Assert.assertEquals(2, beforeDeletion.size());
		Assert.assertEquals(1, afterDeletion.size());
		Assert.assertEquals("b", afterDeletion.get(0).getID());
	}

	private String prepareDeleteByMatchingQuery() throws StorageException {
		String container = CONTAINER_PREFIX + "delete_by_matching_query";
		try {
			storage.deleteContainer(container);
		} catch (Exception e) {
		}
		SimpleDocument doc = new SimpleDocument("a");
		// The a values are 3, 4, 4 and 5, so an equality match on 4 removes two documents, b and
		// c.
		doc.put("a", 3);
		this.storage.store(container, doc);
		doc = new SimpleDocument("b");
		doc.put("a", 4);
		this.storage.store(container, doc);
		doc = new SimpleDocument("c");
		doc.put("a", 4);
		this.storage.store(container, doc);
		doc = new SimpleDocument("d");
		doc.put("a", 5);
		this.storage.store(container, doc);
		return container;
	}

	@Test
	public void deleteByMatchingQuery_SUCCESS() throws StorageException {
		String container = CONTAINER_PREFIX + "delete_by_matching_query";
		List<Document> beforeDeletion = storage.getDocuments(container, 0, 10);
		this.storage.deleteByQuery(container, new SingleElementQuery("a", 4));
		this.index(-1);
		// Ordered by a, so the survivors come back as a (3) and then d (5).
		List<Document> afterDeletion = storage.getDocuments(container, 0, 10,
				new OrderQuery("a", OrderDirection.ASCENDING));
		Assert.assertEquals(4, beforeDeletion.size());
		Assert.assertEquals(2, afterDeletion.size());
		Assert.assertEquals("a", afterDeletion.get(0).getID());
		Assert.assertEquals("d", afterDeletion.get(1).getID());
	}

	private String prepareDeleteByRangeQuery() throws StorageException {
		String container = CONTAINER_PREFIX + "delete_by_range_query";
		try {
			storage.deleteContainer(container);
		} catch (Exception e) {
		}
		SimpleDocument doc = new SimpleDocument("a");
		// The a values are -5, -3, 1 and -1 for documents a, b, c and d.
		doc.put("a", -5);
		this.storage.store(container, doc);
		doc = new SimpleDocument("b");
		doc.put("a", -3);
		this.storage.store(container, doc);
		doc = new SimpleDocument("c");
		doc.put("a", 1);
		this.storage.store(container, doc);
		doc = new SimpleDocument("d");
		doc.put("a", -1);
		this.storage.store(container, doc);
		return container;
	}

	@Test
	public void deleteByRangeQuery_SUCCESS() throws StorageException {
		String container = CONTAINER_PREFIX + "delete_by_range_query";
		List<Document> beforeDeletion = storage.getDocuments(container, 0, 10);
		// A double range on int values: -3 and -1 lie inside -π to 0.1, -5 is below and 1 above,
		// so b and d are deleted.
		this.storage.deleteByQuery(container, new DoubleRangeQuery("a", -Math.PI, 0.1));
		this.index(-1);
		// Ascending by a gives a (-5) and then c (1).
		List<Document> afterDeletion = storage.getDocuments(container, 0, 10,
				new OrderQuery("a", OrderDirection.ASCENDING));
		Assert.assertEquals(4, beforeDeletion.size());
		Assert.assertEquals(2, afterDeletion.size());
		Assert.assertEquals("a", afterDeletion.get(0).getID());
		Assert.assertEquals("c", afterDeletion.get(1).getID());
	}

	private String prepareDeleteByCombinedQuery() throws StorageException {
		String container = CONTAINER_PREFIX + "delete_by_combined_query";
		try {
			storage.deleteContainer(container);
		} catch (Exception e) {
		}
		// Document a lacks b and document e lacks a, so the combined delete also checks that a
		// missing field fails its condition.
		SimpleDocument doc = new SimpleDocument("a");
		doc.put("a", 1);
		doc.put("c", 1);
		this.storage.store(container, doc);
		doc = new SimpleDocument("b");
		doc.put("a", 1);
		doc.put("b", 2);
		doc.put("c", 2);
		this.storage.store(container, doc);
		doc = new SimpleDocument("c");
		doc.put("a", 1);
		doc.put("b", 1);
		doc.put("c", 3);
		this.storage.store(container, doc);
		doc = new SimpleDocument("d");
		doc.put("a", 2);
		doc.put("b", 2);
		doc.put("c", 4);
		this.storage.store(container, doc);
		doc = new SimpleDocument("e");
		doc.put("b", 2);
		doc.put("c", 5);
		this.storage.store(container, doc);
		doc = new SimpleDocument("f");
		doc.put("a", 1);
		doc.put("b", 3);
		doc.put("c", 6);
		this.storage.store(container, doc);
		return container;
	}

	@Test
	public void deleteByCombinedQuery_SUCCESS() throws StorageException {
		String container = CONTAINER_PREFIX + "delete_by_combined_query";
		List<Document> beforeDeletion = storage.getDocuments(container, 0, 10);
		// Both conditions have to hold: a has no b, d has a = 2, e has no a and f has b = 3, so
		// only b (b = 2) and c (b = 1) are deleted.
		this.storage.deleteByQuery(container, new DoubleRangeQuery("b", 1, 2), new SingleElementQuery("a", 1));
		this.index(-1);
		// c runs 1 to 6 in document order, so ordering by it fixes the survivors as a, d, e, f.
		List<Document> afterDeletion = storage.getDocuments(container, 0, 10,
				new OrderQuery("c", OrderDirection.ASCENDING));
		Assert.assertEquals(6, beforeDeletion.size());
		Assert.assertEquals(4, afterDeletion.size());
		Assert.assertEquals("a", afterDeletion.get(0).getID());
		Assert.assertEquals("d", afterDeletion.get(1).getID());
		Assert.assertEquals("e", afterDeletion.get(2).getID());
		Assert.assertEquals("f", afterDeletion.get(3).getID());
	}

	private String prepareDeleteContainer() throws StorageException {
		String container = CONTAINER_PREFIX + "delete_container";
		try {
			storage.deleteContainer(container);
		} catch (Exception e) {
		}
		// Three documents without IDs; the test only counts them.
		this.storage.store(container, new SimpleDocument());
		this.storage.store(container, new SimpleDocument());
		this.storage.store(container, new SimpleDocument());
		return container;
	}

	@Test
	public void deleteContainer_SUCCESS() throws StorageException {
		String container = CONTAINER_PREFIX + "delete_container";
		List<Document> beforeDeletion = storage.getDocuments(container, 0, 10);
		this.storage.deleteContainer(container);
		this.index(-1);
		// Querying the deleted container must give an empty list, not an exception, for the size
		// check to run.
		List<Document> afterDeletion = storage.getDocuments(container, 0, 10);
		Assert.assertEquals(3, beforeDeletion.size());
		Assert.assertEquals(0, afterDeletion.size());
	}

	private String prepareDeleteBatch() throws StorageException {
		String container = CONTAINER_PREFIX + "delete_batch";
		try {
			storage.deleteContainer(container);
		} catch (Exception e) {
		}
		this.storage.store(container, new SimpleDocument("a"));
		this.storage.store(container, new SimpleDocument("b"));
		this.storage.store(container, new SimpleDocument("c"));
		return container;
	}

	@Test
	public void deleteBatch_SUCCESS() throws StorageException {
		String container = CONTAINER_PREFIX + "delete_batch";
		List<Document> beforeDeletion = storage.getDocuments(container, 0, 10);
		// Deletes two IDs in one varargs call, leaving only b.
		this.storage.delete(container, "a", "c");
		this.index(-1);
		List<Document> afterDeletion = storage.getDocuments(container, 0, 10);
		Assert.assertEquals(3, beforeDeletion.size());
		Assert.assertEquals(1, afterDeletion.size());
		Assert.assertEquals("b", afterDeletion.get(0).getID());
	}

	/**
	 * Starts with one line and appends 1000 numbered lines, each beginning with a newline, so the
	 * value is multi-line and tens of thousands of characters long.
	 */
	private static String buildLongString() {
		StringBuilder sb = new StringBuilder("This is a long string!");
		for (int i = 0; i < 1000; i++) {
			sb.append("\nAnd it becomes longer... line " + i);
		}
		return sb.toString();
	}

}
