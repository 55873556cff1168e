package com.ixririo.eartrainer.main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * A class for interfacing with the SQLite database.
 */
public class StatisticsDataSource {

	// Database fields.
	private String[] interval_stats_columns = {StatsSQLiteHelper.COLUMN_ID,
			StatsSQLiteHelper.COLUMN_INTERVAL_ID,
			StatsSQLiteHelper.COLUMN_INTERVAL,
			StatsSQLiteHelper.COLUMN_PLAY_TYPE,
			StatsSQLiteHelper.COLUMN_INSTRUMENT,
			StatsSQLiteHelper.COLUMN_CORRECT,
			StatsSQLiteHelper.COLUMN_ATTEMPTED};
	/**
	 * Null until open() is called. isOpen and every query need open() first.
	 */
	private SQLiteDatabase database;
	private StatsSQLiteHelper dbHelper;

	public StatisticsDataSource(Context context) {
		dbHelper = new StatsSQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		// Closing the helper also closes the database handed out by open().
		dbHelper.close();
	}

	public boolean isOpen() {
		return database.isOpen();
	}

	/**
	 * Create a new interval in the database.
	 */
	public long createIntervalEntry(int interval_id, int type, int instrument,
			int correct, int attempted) {
		// Returns -1 when the row already exists, which is also the value insert returns on
		// failure.
		long ret = -1;

		// Only add to database if it is not already there.
		if (getIntervalEntry(interval_id, type, instrument) == null) {
			ContentValues values = createIntervalEntryValues(interval_id, type,
					instrument, correct, attempted);
			ret = database.insert(StatsSQLiteHelper.TABLE_INTERVAL_STATS, null,
					values);
		}
		return ret;
	}

	/**
	 * Update an interval to the new correct and attempted values.
	 */
	public void updateIntervalEntry(int interval_id, int type, int instrument,
			int correct, int attempted) {
		ContentValues values = createIntervalEntryValues(interval_id, type,
				instrument, correct, attempted);
		Utilities.Log("Updating "
				+ Constants.INTERVAL_STRINGS[interval_id]
				+ " "
				+ Utilities.getPlayType(type)
				+ " "
				+ Utilities.getInstrument(instrument) + " to " + correct + "/"
				+ attempted);
		// The table's unique(interval_id, play_type, instrument) constraint makes replace
		// overwrite the existing row rather than add a second one. The new row gets a fresh _id.
		database.replace(StatsSQLiteHelper.TABLE_INTERVAL_STATS, null, values);
	}

	/**
	 * Returns the IntervalEntry with the given parameters.
	 */
	public IntervalEntry getIntervalEntry(int interval_id, int type,
			int instrument) {

		IntervalEntry ret = null;
		// play_type and instrument are stored as their names, so they are matched against the same
		// strings Utilities produces.
		Cursor cursor = database
				.query(StatsSQLiteHelper.TABLE_INTERVAL_STATS,
						interval_stats_columns, "interval_id = " + interval_id
								+ " and play_type = '"
								+ Utilities.getPlayType(type)
								+ "' and instrument = '"
								+ Utilities.getInstrument(instrument) + "'",
						null, null, null, null);

		// On an empty result moveToFirst leaves the cursor after the last row, which the next
		// check detects.
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			// Only return the first entry found in the database.
			ret = cursorToIntervalEntry(cursor);
			cursor.close();
			return ret;
		}
		cursor.close();
		return null;
	}

	/**
	 * Converts a row in the cursor to an IntervalEntry object.
	 */
	private IntervalEntry cursorToIntervalEntry(Cursor cursor) {
		// Indexes follow interval_stats_columns: 1 interval_id, 2 interval, 3 play_type, 4
		// instrument, 5 correct, 6 attempted. _id at index 0 is not read.
		return new IntervalEntry(cursor.getLong(1),
				cursor.getString(2), cursor.getString(3), cursor.getString(4),
				cursor.getInt(5), cursor.getInt(6));
	}

	/**
	 * Deletes the row with the entries id from the database.
	 */
	public void deleteIntervalEntry(IntervalEntry entry) {
		long id = entry.getId();
		database.delete(StatsSQLiteHelper.TABLE_INTERVAL_STATS,
				StatsSQLiteHelper.COLUMN_ID + " = " + id, null);
	}

	/**
	 * Returns a list of all interval entries in the database with the corresponding type and instrument.
	 */
	public List<IntervalEntry> getAllIntervalEntries(int type, int instrument) {
		List<IntervalEntry> interval_entries = new ArrayList<IntervalEntry>();
		Utilities.Log("Querying database for interval entries of type "
				+ Utilities.getPlayType(type) + " and instrument "
				+ Utilities.getInstrument(instrument));
		// Missing rows are skipped, so the list has fewer than 13 entries and list index equals
		// interval_id only when every row exists.
		for (int interval_id = 0; interval_id <= Constants.OCTAVE; interval_id++) {
			IntervalEntry interval_entry = getIntervalEntry(interval_id, type,
					instrument);
			if (interval_entry != null) {
				interval_entries.add(interval_entry);
				Utilities.Log("Found " + interval_entry.toString());
			}
		}
		return interval_entries;
	}

	/**
	 * Initalizes the database interval entries.  All intervals start at 0/0.
	 */
	public void initIntervals() {
		// 13 intervals × 2 play types × 3 instruments = 78 rows. Existing rows are left alone, so
		// calling this again does not zero any scores.
		for (int i = 0; i <= Constants.OCTAVE; i++) {
			for (int j = 0; j < 2; j++) {
				for (int k = 0; k < Constants.NUM_INSTRUMENTS; k++) {
					long ret = createIntervalEntry(i, j, k, 0, 0);
					Utilities.Log("Inserting "
							+ Constants.INTERVAL_STRINGS[i]
							+ ", "
							+ Utilities.getPlayType(j)
							+ " "
							+ Utilities.getInstrument(k)
							+ " in database returned "
							+ ret);
				}
			}
		}
	}

	/**
	 * Clear the stats database and reinitalize the intervals with 0/0 values.
	 */
	public void resetStatistics() {
		Utilities.Log("Clearing statstics database");
		// The table is dropped before reinitialising, so all 78 rows come back at 0/0.
		dbHelper.reset(database);
		this.initIntervals();
	}

	/**
	 * Creates a ContentValues object with the values corresponding to the
	 * interval, play type and instrument.
	 */
	private ContentValues createIntervalEntryValues(int interval_id, int type,
			int instrument, int correct, int attempted) {
		ContentValues values = new ContentValues();
		values.put(StatsSQLiteHelper.COLUMN_INTERVAL,
				Utilities.intervalToString(interval_id));
		values.put(StatsSQLiteHelper.COLUMN_INTERVAL_ID, interval_id);
		values.put(StatsSQLiteHelper.COLUMN_PLAY_TYPE,
				Utilities.getPlayType(type));
		values.put(StatsSQLiteHelper.COLUMN_INSTRUMENT,
				Utilities.getInstrument(instrument));
		values.put(StatsSQLiteHelper.COLUMN_CORRECT, correct);
		values.put(StatsSQLiteHelper.COLUMN_ATTEMPTED, attempted);
		return values;
	}
}
