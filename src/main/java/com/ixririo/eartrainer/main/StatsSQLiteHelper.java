package com.ixririo.eartrainer.main;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A class which creates SQLite table(s) to store statistics.
 */
public class StatsSQLiteHelper extends SQLiteOpenHelper {

	// Table.
	public static final String TABLE_INTERVAL_STATS = "activity_statistics";
	// Table columns.
	public static final String COLUMN_ID = "_id";
	/**
	 * These names are also written literally in getIntervalEntry's selection string, so a rename
	 * must change both places.
	 */
	public static final String COLUMN_INTERVAL_ID = "interval_id";
	public static final String COLUMN_INTERVAL = "interval";
	public static final String COLUMN_PLAY_TYPE = "play_type";
	public static final String COLUMN_INSTRUMENT = "instrument";
	public static final String COLUMN_CORRECT = "correct";
	public static final String COLUMN_ATTEMPTED = "attempted";

	// Database info.
	private static final String DATABASE_NAME = "activity_statistics.db";
	/**
	 * Raising this runs onUpgrade, which drops every stored statistic.
	 */
	private static final int DATABASE_VERSION = 1;

	// Database table creation statements.
	private static final String CREATE_INTERVAL_STATS_TABLE = "create table "
			+ TABLE_INTERVAL_STATS + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_INTERVAL_ID
			+ " integer, " + COLUMN_INTERVAL + " text not null, "
			+ COLUMN_PLAY_TYPE + " text not null, " + COLUMN_INSTRUMENT
			+ " text not null, " + COLUMN_CORRECT + " integer, "
			+ COLUMN_ATTEMPTED + " attempted" + ", unique( "
			+ COLUMN_INTERVAL_ID + ", " + COLUMN_PLAY_TYPE
			+ ", " + COLUMN_INSTRUMENT + ") on conflict replace);";

	public StatsSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * On database creation run the create table statements.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		// The unique key with on conflict replace means inserting an existing (interval_id,
		// play_type, instrument) replaces that row.
		database.execSQL(CREATE_INTERVAL_STATS_TABLE);
	}

	/**
	 * On upgrade drop any existing tables and recreate them.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_INTERVAL_STATS);
		onCreate(db);

	}

	/**
	 * Drops the interval statistics table and recreates it.
	 */
	public void reset(SQLiteDatabase database) {
		// Same drop-and-create as onUpgrade. The caller passes an already open database.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_INTERVAL_STATS);
		onCreate(database);
	}
}
