/*
 * Keeps one byte array per named RMS record store, always at record id 1. saveRecord updates that
 * record and adds it when the store is still empty; loadRecord returns it or null for an empty
 * store; recordExists only checks the list of store names. Failures are rethrown as
 * RecordStoreException carrying the store name.
 */
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStorage {
    public static void saveRecord(byte[] data, String name) throws RecordStoreException {
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore(name, true);
            // On a newly created or empty store record 1 does not exist, so setRecord throws
            // InvalidRecordIDException and the add branch runs.
            store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        } catch (InvalidRecordIDException e) {
            // no first record yet, so add it instead of updating
            try {
                // In an empty store the first added record gets id 1, which is the id loadRecord
                // reads.
                store.addRecord(data, 0, data.length);
            } catch (RecordStoreFullException e1) {
                // The add-path failures are rewrapped with the store name and the word save, while
                // the update path below says update, so messages show which step failed.
                throw new RecordStoreException("RecordStore full trying to save " + name + "\n\n" + e1.toString());
            } catch (RecordStoreNotFoundException e1) {
                throw new RecordStoreException("RecordStore not found trying to save " + name + "\n\n" + e1.toString());
            } catch (RecordStoreNotOpenException e1) {
                throw new RecordStoreException("RecordStore not open trying to save " + name + "\n\n" + e1.toString());
            } finally {
                try {
                    store.closeRecordStore();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }

            }
        } catch (RecordStoreFullException e) {
            throw new RecordStoreException("RecordStore full trying to update " + name + "\n\n" + e.toString());
        } catch (RecordStoreNotFoundException e) {
            throw new RecordStoreException("RecordStore not found trying to update " + name + "\n\n" + e.toString());
        } catch (RecordStoreNotOpenException e) {
            throw new RecordStoreException("RecordStore not open trying to update " + name + "\n\n" + e.toString());
        }
    }

    public static byte[] loadRecord(String name) throws RecordStoreException {
        byte[] data = null;
        RecordStore store = null;

        try {
            // Opening with create set to true means loading a name that has never been saved
            // creates an empty store and returns null.
            store = RecordStore.openRecordStore(name, true);
            if(store.getNumRecords() > 0) {
                data = store.getRecord(1);
            }

            store.closeRecordStore();
            return data;
        } catch (RecordStoreException e) {
            // store is still null when opening itself failed, so there is nothing to close.
            if(store != null) {
                store.closeRecordStore();
            }

            throw e;
        }
    }

    public static boolean recordExists(String name) {
        String[] names = RecordStore.listRecordStores();
        // RMS returns null rather than an empty array when the MIDlet owns no record stores.
        if(names == null) {
            return false;
        } else {
            for(int i = 0; i < names.length; ++i) {
                if(names[i].equals(name)) {
                    return true;
                }
            }

            return false;
        }
    }
}
