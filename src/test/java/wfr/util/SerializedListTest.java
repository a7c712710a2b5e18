/*
 * Checks SerializedList, which keeps its items on disk under one folder, through adding, finding
 * by GUID, removing by item and by index, inserting in the middle and clearing.
 */
package wfr.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.Serializable;

import org.junit.Test;

public class SerializedListTest {

	/**
	 * New Item objects with the same GUID are found by indexOf and remove, so matching goes by
	 * GUID and not by identity.
	 */
	static class Item implements GUIDInterface, Serializable {
		private static final long serialVersionUID = 1L;
		String guid;

		Item(String guid) {
			this.guid = guid;
		}

		public String getGUID() {
			return guid;
		}
	}

	/** A list kept on disk, one folder per index holding the item's file named by its GUID. */
	@Test
	public void itemsOnDisk() throws Exception {
		File folder = new File(System.getProperty("java.io.tmpdir"), "SerializedListTest");
		// Removed first so that files left by an earlier run cannot change the sizes asserted
		// below.
		Functions.deleteFolder(folder);
		try {
			SerializedList<Item> list = new SerializedList<Item>(folder);
			for (String g : new String[] { "a", "b", "c", "d" })
				list.add(new Item(g));
			assertEquals(4, list.size());
			assertEquals("c", list.get(2).guid);
			assertEquals(1, list.indexOf(new Item("b")));
			assertFalse(list.contains(new Item("x")));
			assertTrue(list.remove(new Item("a")));
			assertEquals(3, list.size());
			assertEquals("b", list.get(0).guid);
			assertEquals("d", list.get(2).guid);
			assertEquals("c", list.remove(1).guid);
			assertEquals("d", list.get(1).guid);
			// inserting shifts the later folders up, last first
			list.add(new Item("e"));
			list.add(new Item("f"));
			// The list holds b, d, e, f here; inserting at 1 gives b, x, d, e, f.
			list.add(1, new Item("x"));
			assertEquals(5, list.size());
			assertEquals("x", list.get(1).guid);
			assertEquals("d", list.get(2).guid);
			assertEquals("f", list.get(4).guid);
			list.clear();
			assertTrue(list.isEmpty());
		} finally {
			Functions.deleteFolder(folder);
		}
	}
}
