/*
 * Creates and upgrades the app's local SQLite database at version 2, made up of several tables
 * keyed by user id, device id, date or caller-supplied text ids. SQLiteOpenHelper calls onCreate
 * once, when no database file exists, and it runs each create statement in order. onUpgrade is
 * called when an existing file carries a lower version number. The schema in onCreate already
 * matches version 2, so only databases first created at version 1 go through the ALTER step.
 */
package com.renvedor.hiband_v3.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	/**
	 * Changing the name opens a separate, empty database, and existing data stays in the old file.
	 */
	private static String db_name = "db_zf_band";
	/**
	 * Raising this number is what makes existing installs run onUpgrade. A change to onCreate
	 * alone reaches only fresh installs, and raising it to 3 now would call onUpgrade with
	 * oldVersion 2, where no branch runs.
	 */
	private static int db_version = 2;

	public DBOpenHelper(Context context) {
		super(context, db_name, null, db_version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// isthirdpart declares no type, so SQLite gives it no type affinity and stores values as
		// given, with 0 when omitted.
		String sql = "create table tUser (uId integer primary key ,uName text,"
				+ "photoUrl text,sex integer,mobiphone text,birthday text,"
				+ "height text,heightInch text,weight integer,"
				+ "weightInch integer,goal integer,"
				+ "openid text,isthirdpart default 0)";
		db.execSQL(sql);
		
		// packagename is NOT NULL, so an insert without it fails, and ispush defaults to 0.
		sql = "create table tPushMessage (id integer primary key,"
				+ "packagename text not null,ispush integer default 0)";
		db.execSQL(sql);
		
		// A row inserted with only mac and name gets 0 in every column that declares a default,
		// and NULL in goalSteps, heartV and the other columns without one.
		sql = "create table t_device(id integer primary key,"
				+ "uid text,mac text,name TEXT,"
				+ "hand integer default 0,isBand integer default 0,hardwareVersion text,"
				+ "isOpenLoss integer default 0,goalSteps integer,"
				+ "connectTime text,"
				+ "unit_time integer default 0,unit_inch integer default 0,"
				+ "unit_hand integer default 0,isHeart integer default 0,"
				+ "heartV integer," + "togHeart integer default 0,"
				+ "togLove integer default 0)";
		db.execSQL(sql);
		
		// runId is a TEXT primary key, so the caller must supply it, and inserting the same id
		// twice fails with a constraint error.
		sql = "create table t_runData( "
				+ "runId TEXT primary key, " + "runTime TEXT, "
				+ "runTimespend TEXT, runDistance TEXT, " + "runLatLngsJson TEXT,"
				+ "runCal TEXT,"
				+ "runSpeed TEXT," + "over TEXT, "
				+ "uid TEXT)";
		db.execSQL(sql);

		// The id here is also caller-supplied text, unlike the AUTOINCREMENT integer ids used by
		// the tables below.
		sql = "create table t_SmartbandData( "
				+ "id TEXT primary key, uid TEXT, " + "date TEXT, syncState INTEGER, "
				+ "stepsTotle TEXT, distanceTotle TEXT,deviceid integer, " + "calorieTotle TEXT, "
				+ "sportsJsonArray TEXT, " + "sleepMinutes TEXT, "
				+ "sleepDeepMinutes TEXT, sleepLightMinutes TEXT, "
				+ "sleepWakeMinures TEXT,"
				+ "wakeTimes integer default 0, "
				+ "sleepStartTime TEXT, " + "sleepEndTime TEXT, "
				+ "sleepJsonArray TEXT," + "sleepCalJsonArray TEXT)";
		db.execSQL(sql);
		
		// With AUTOINCREMENT, SQLite never reuses an id, even after the rows with the highest ids
		// are deleted.
		sql = "create table t_alarm(id integer primary key AUTOINCREMENT,"
				+ "alarmflag integer,deviceid integer,alarmQuater text,"
				+ "aqIsOpen integer default 0,circle text,hour text,minute text,"
				+ "sun integer,mon integer,tue integer,wed integer,"
				+ "thu integer,fri integer,sat integer,name text)";
		db.execSQL(sql);
		
		sql = "create table t_dayData(id integer primary key AUTOINCREMENT, "
				+ "uid TEXT,stepsTotle text,distanceTotle text,deviceid integer,"
				+ "calorieTotle text,date TEXT,"
				+ "sportMinutes integer,sleepMinutes integer"
				+ ")";
		db.execSQL(sql);
		
		sql = "create table t_sit(id integer primary key AUTOINCREMENT, "
				+ "deviceid integer,startHour integer ,startMin integer,"
				+ "endMin integer,endHour int ,"
				+ "sun integer,mon integer,tue integer,wed integer,"
				+ "thu integer,fri integer,sat integer,"
				+ "circle integer,isOpen integer)";
		db.execSQL(sql);
		
		sql="create table t_sleep(id integer primary key AUTOINCREMENT, "
				+ "uId integer,sleepIn text,sleepOut text,isOpen integer default 0,"
				+ "inQuarter integer,"
				+ "outQuarter integer)";
		db.execSQL(sql);
		
		sql = "create table t_daylove(id  integer primary key AUTOINCREMENT, "
				+ "uId integer,"
				+ "deviceid integer, date TEXT, syncState integer, "
				+ "timesMeasure integer," 
				+ "loveMax integer,loveAvg integer,loveMin integer,"
				+ "itemsJsonArray TEXT,"
				+ "jxs  integer,xfs integer,zfs integer,rss integer,jixs integer)";
		db.execSQL(sql);
		
		sql = "create table t_daylove_half(id integer primary key AUTOINCREMENT,"
				+ "uId integer,"
				+ "deviceid integer, date TEXT, itemsArray TEXT,loveMax integer,"
				+ "loveAvg integer,"
				+ "loveMin integer)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Databases created at version 1 lack t_runData.over. For an upgrade from 1 to 2 this adds
		// the column, and existing rows read the default 0. A fresh version 2 install gets the
		// column from onCreate and never runs this step, and repeating it would fail with a
		// duplicate column error.
		if (oldVersion <= 1) {
			String sql = "ALTER TABLE t_runData ADD COLUMN over TEXT default 0 ";
			db.execSQL(sql);
		}
		
	}
}
