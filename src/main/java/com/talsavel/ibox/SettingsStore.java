package com.talsavel.ibox;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

import unnamed.Utf8Decoder;

/**
 * Setting store.
 * 
 */
public final class SettingsStore {

    /**
     * Lazily created on first getInstance.
     */
    private static SettingsStore instance;

    private int version;

    private String settingValue = "";

    /**
     * Record layout: id 1 holds the version as one byte, id 2 holds the setting text. A missing or
     * unreadable store gives version 50 and an empty setting.
     */
    private SettingsStore() {
        byte[][] data = readRecords();
        if (data == null) {
            version = 50;
            settingValue = "";
        } else {
            // Read back as a signed byte, so only versions 0 to 127 round-trip. A stored 200 reads
            // back as -56.
            version = data[0][0];
            // Expects at least two records, as store always writes them.
            settingValue = Utf8Decoder.decode(data[1]);
        }
    }

    /**
     * @return SettingsStore
     */
    public static SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    /**
     * @return int.
     */
    public int getVersion() {
        return version;
    }

    /**
     * @param version
     */
    public void setVersion(int version) {
        // Not written by itself. The version is persisted only on the next setSettingValue.
        this.version = version;
    }

    public String getSettingValue() {
        return settingValue.trim();
    }

    /**
     * Sets the value and writes all values to the record store.
     */
    public void setSettingValue(String settingValue) {
        this.settingValue = settingValue;
        store();
    }

    /**
     * Writes the values to the record store.
     */
    private void store() {
        byte[][] values = new byte[2][];
        values[0] = new byte[1];
        values[0][0] = (byte) version;
        // Stored trimmed, and getSettingValue trims again on read.
        values[1] = settingValue.trim().getBytes();
        writeRecords(values);
    }

    /**
     * Write the given list of bytes to RMS.
     * 
     * @param values the values to write.
     */
    private static void writeRecords(final byte[][] values) {
        try {
            try {
                // The store is deleted and recreated so the two records always get ids 1 and 2 in
                // order, as readRecords and the constructor expect. A failed delete, such as when
                // no store exists, is ignored.
                RecordStore.deleteRecordStore("iboxvt");
            } catch (Exception ex) {
                // Ignored
            }
            final RecordStore rs = RecordStore.openRecordStore("iboxvt", true);
            try {
                for (int i = 0; i < values.length; i++) {
                    rs.addRecord(values[i], 0, values[i].length);
                }
            } finally {
                // Record store errors are swallowed, so a failed write leaves only the in-memory
                // values; the store is closed either way.
                rs.closeRecordStore();
            }
        } catch (RecordStoreFullException rsfe) {
        } catch (RecordStoreNotFoundException rsnfe) {
        } catch (RecordStoreException rse) {
        }
    }

    /**
     * Reads all records of the settings store.
     * 
     * @return the records, or null if the store cannot be read.
     */
    private static byte[][] readRecords() {
        byte[][] data = null;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("iboxvt", false);
            int count = rs.getNumRecords();
            data = new byte[count][];
            for (int i = 0; i < count; i++) {
                // Record ids start at 1, hence i + 1.
                data[i] = rs.getRecord(i + 1);
            }
        } catch (RecordStoreFullException ignore) {
            data = null;
        } catch (RecordStoreNotFoundException ignore2) {
            data = null;
        } catch (RecordStoreException ignore3) {
            data = null;
        } finally {
            try {
                // rs is still null if opening failed. The resulting exception is swallowed along
                // with any close error.
                rs.closeRecordStore();
            } catch (Exception ex) {
            }
        }
        return data;
    }
}
