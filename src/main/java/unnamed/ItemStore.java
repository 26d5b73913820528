/*
 * Keeps a list of strings in the record store "iboxvtsvr" and hands them out in rotation. The
 * single instance, made by the first getInstance, loads the stored strings into memory. saveItems
 * replaces both the memory copy and the whole store, and nextItem cycles through the memory copy.
 * Each string is one record, written and read with the platform default encoding.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Manage Retrive dataSource from Record
 */
public final class ItemStore {
    private String[] items;
    /**
     * Position of the last item returned by nextItem.
     */
    private int index;
    private final static String placeholder = null;
    private static ItemStore instance = null;

    private ItemStore() {
        this.index = 0;
        items = loadItems();
    }

    public static ItemStore getInstance() {
        if (instance == null) {
            instance = new ItemStore();
        }
        return instance;
    }

    /**
     * Store list of items in RMS files
     */
    public final void saveItems(Vector items, int port) {
        // An empty vector changes neither memory nor store.
        if (items.size() == 0)
            return;
        this.items = new String[items.size()];
        for (int i = 0; i < this.items.length; i++) {
            this.items[i] = items.elementAt(i).toString();
        }
        // The list is replaced in memory before the write, so it stays replaced even if the store
        // write fails.
        index = 0;

        RecordStore recordstore = null;

        try {
            try {
                // Deleting first gives a fresh store whose record ids start at 1, which loadItems
                // relies on when it reads ids 1 to n. A missing store only logs here.
                RecordStore.deleteRecordStore("iboxvtsvr");
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            recordstore = RecordStore.openRecordStore("iboxvtsvr", true);
            try {
                for (int i = 0; i < this.items.length; i++) {
                    byte data[] = this.items[i].getBytes();
                    recordstore.addRecord(data, 0, data.length);
                }
            } finally {
                recordstore.closeRecordStore();
            }
        } catch (RecordStoreFullException recordstorefullexception) {
            recordstorefullexception.printStackTrace();
        } catch (RecordStoreNotFoundException recordstorenotfoundexception) {
            recordstorenotfoundexception.printStackTrace();
        } catch (RecordStoreException recordstoreexception) {
            recordstoreexception.printStackTrace();
        }

    }

    /**
     * Get Next Item of current items
     *
     * @return nextItem
     */
    public final String nextItem() {
        // items is null when loading failed, such as when no store exists yet.
        if (items == null) {
            return null;
        } else {
            // Because of the pre-increment, the first call after a load or save returns the second
            // item. With three items the calls give indices 1, 2, 0, 1 and so on, and a single
            // item is returned every time.
            index = (++index) % items.length;
            return items[index];
        }
    }

    /**
     * Load items from RMS
     *
     * @return items, or null if the record store could not be read
     */
    private static String[] loadItems() {
        RecordStore recordstore = null;
        String loaded[] = null;

        try {

            recordstore = RecordStore.openRecordStore("iboxvtsvr", false);
            loaded = new String[recordstore.getNumRecords()];
            for (int i = 0; i < loaded.length; i++) {
                loaded[i] = new String(recordstore.getRecord(i + 1));
            }
        } catch (RecordStoreFullException recordstorefullexception) {
            recordstorefullexception.printStackTrace();
            return null;
        } catch (RecordStoreNotFoundException recordstorenotfoundexception) {
            recordstorenotfoundexception.printStackTrace();
            return null;
        } catch (RecordStoreException recordstoreexception) {
            recordstoreexception.printStackTrace();
            return null;
        } finally {
            try {
                // If opening failed, recordstore is null and this close throws, which is
                // swallowed.
                recordstore.closeRecordStore();
            } catch (Exception exception) {
            }
        }
        return loaded;

    }

}
