import javax.microedition.rms.RecordStore;

/**
 * Record stores by number: store n is named "s" + n. Record ids start at 1.
 */
public final class Storage {

	private static String[] names;

	/**
	 * @param count is the number of stores the game uses.
	 */
	public static void init(int count) {
		names = new String[count];
		for (int i = 0; i < count; i++) {
			names[i] = "s" + i;
		}
	}

	public static boolean exists(int store) {
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) {
			if (stores[i].equals(names[store])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the record's bytes, or null when it can't be read.
	 */
	public static byte[] read(int store, int record) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(names[store], false);
			return rs.getRecord(record);
		} catch (Exception e) {
			return null;
		} finally {
			close(rs);
		}
	}

	/**
	 * Writes the record, adding records until the store has one with that id.
	 */
	public static void write(int store, int record, byte[] data) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(names[store], true);
			while (rs.getNextRecordID() <= record) {
				rs.addRecord(data, 0, data.length);
			}
			rs.setRecord(record, data, 0, data.length);
		} catch (Exception e) {
			Debug.log("Storage.write " + store + ": " + e, true);
		} finally {
			close(rs);
		}
	}

	public static void delete(int store) {
		try {
			RecordStore.deleteRecordStore(names[store]);
		} catch (Exception e) {
		}
	}

	private static void close(RecordStore rs) {
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}
}
