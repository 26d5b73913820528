/*
 * Stores a list of strings for a numeric list id in its own RMS record store, with one record per
 * element encoded with Encoding.CHARSET. save replaces the whole store by deleting and recreating
 * it, and load reads the records back in order by record id.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.felix.framework.core.Encoding;

public final class ListStore {
	public static Vector load(int listId) throws RecordStoreException, UnsupportedEncodingException {
		RecordStore store = null;
		Vector result = new Vector();

		try {
			store = RecordStore.openRecordStore(new StringBuffer().append("iboxlist_").append(listId).toString(), false);
			int numRecords = store.getNumRecords();

			// Reads record ids 1 to numRecords, the ids RMS gives a store that save has just
			// recreated and filled without deletions.
			for (int i = 0; i < numRecords; ++i) {
				result.addElement(new String(store.getRecord(i + 1), Encoding.CHARSET));
			}
		} finally {
			// If openRecordStore threw, store is still null and this close fails too; that failure
			// is ignored, so the original exception is the one that propagates.
			try {
				store.closeRecordStore();
			} catch (Exception ignored) {
			}
		}

		return result;
	}

	public static void save(int listId, Vector values) throws RecordStoreException, UnsupportedEncodingException {
		try {
			// Deleting fails when no store exists yet; the exception is only printed, and the
			// store is then created afresh below.
			RecordStore.deleteRecordStore(new StringBuffer().append("iboxlist_").append(listId).toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("iboxlist_").append(listId).toString(), true);
		try {
			for (int i = 0; i < values.size(); ++i) {
				store.addRecord(values.elementAt(i).toString().getBytes(Encoding.CHARSET),
						0,
						values.elementAt(i).toString().getBytes(Encoding.CHARSET).length);
			}
		} finally {
			store.closeRecordStore();
		}
	}
}
