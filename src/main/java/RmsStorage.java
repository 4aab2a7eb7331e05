/*
 * Keeps one byte array per named record store, in the store's first record, and can create, read
 * or remove it. Every method catches all exceptions and reports failure as false or null.
 * saveRecord and loadRecord close the store they opened.
 */
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class RmsStorage {
	short originX;
	short originY;
	byte level;

	/**
	 * x and y are narrowed to 16 bits and level to 8, so a level of 200 is stored as -56; the
	 * painter is not kept.
	 */
	public RmsStorage(TextPainter painter, int x, int y, int level) {
		this.originX = (short) x;
		this.originY = (short) y;
		this.level = (byte) level;
	}

	public RmsStorage() {
	}

	/**
	 * Adds the data as the first record of an empty store. Otherwise it overwrites the first
	 * enumerated record when the free space plus that record's size is enough. Returns false when
	 * space is short or any step throws.
	 */
	public static boolean saveRecord(String name, byte[] data) {
		RecordStore store = null;
		boolean saved = false;
		try {
			if ((store = RecordStore.openRecordStore(name, true)).getNumRecords() < 1) {
				if (store.getSizeAvailable() >= data.length) {
					store.addRecord(data, 0, data.length);
					saved = true;
				}
			} else {
				RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
				int recordId = enumeration.nextRecordId();
				// the first test avoids an overflow of the sum below
				if (Integer.MAX_VALUE
						- store.getRecordSize(recordId) <= store.getSizeAvailable()
						|| store.getSizeAvailable()
								+ store.getRecordSize(recordId) >= data.length) {
					store.setRecord(recordId, data, 0, data.length);
					saved = true;
				}
			}
		} catch (Exception e) {
		}

		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}

		return saved;
	}

	/**
	 * Returns null if the store does not exist or has no record, since those cases throw and the
	 * exception is caught.
	 */
	public static byte[] loadRecord(String name) {
		RecordStore store = null;
		byte[] data = null;

		try {
			store = RecordStore.openRecordStore(name, false);
			data = store.enumerateRecords(null, null, false).nextRecord();
		} catch (Exception e) {
		}

		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception ignored) {
			}
		}

		return data;
	}

	/**
	 * Returns true only when the store existed and was deleted together with all its records.
	 */
	public static boolean deleteRecord(String name) {
		boolean deleted = false;

		try {
			RecordStore store;
			if ((store = RecordStore.openRecordStore(name, false)).getNumRecords() > 0) {
				RecordEnumeration enumeration = store.enumerateRecords(null, null, false);

				while (enumeration.hasNextElement()) {
					store.deleteRecord(enumeration.nextRecordId());
				}
			}

			store.closeRecordStore();
			RecordStore.deleteRecordStore(name);
			deleted = true;
		} catch (Exception ignored) {
		}
		return deleted;
	}

}
