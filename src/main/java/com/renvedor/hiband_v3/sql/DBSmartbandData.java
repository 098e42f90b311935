/*
 * Stores and reads a smartband's records in SQLite: daily activity and sleep summaries
 * (t_SmartbandData), per-day totals (t_dayData), single heart-rate readings and per-day heart
 * summaries (t_onelove, t_daylove, t_daylove_half), alarms (t_alarm) and paired devices
 * (t_device). Each method gets the database through openDB, binds or builds its SQL, and copies
 * cursor columns by name onto model objects. Many reads filter on the device id kept under
 * "connectDeviceId" in MySharedPf, so that preference must be set before they return anything, and
 * several also fix uid to 1. Dates are stored as "yyyy-MM-dd" text, and the add-or-update methods
 * first look up the day's row, then insert or update it.
 */
package com.renvedor.hiband_v3.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.model.ClockM;
import com.renvedor.hiband_v3.model.DayData;
import com.renvedor.hiband_v3.model.Device;
import com.renvedor.hiband_v3.model.HeartLevelInfo;
import com.renvedor.hiband_v3.model.OneLove;
import com.renvedor.hiband_v3.model.SmartbandData;
import com.renvedor.hiband_v3.model.Smartband_love;
import com.renvedor.hiband_v3.model.Smartband_love_half;
import com.renvedor.hiband_v3.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state but the Context, and every query reaches the database through openDB on each
 * call, so an instance can be made wherever a Context is at hand.
 */
public class DBSmartbandData {

	/**
	 * Used both to build SqlHelper and to read the connected device id from MySharedPf.
	 */
	Context ctx;
	
	public DBSmartbandData(Context ctx) {
		this.ctx = ctx;
	}
	
	private SQLiteDatabase openDB(){
		// The application's one writable database, kept open by SqlHelper, serves reads too.
		return new SqlHelper(ctx).openDB();
	}

	/**
	 * The time in milliseconds for a new row's id; a row stored in the same millisecond as the one
	 * before takes the next one, so that its id is not taken and its insert does not fail.
	 */
	private static long lastId;

	/**
	 * Synchronized so two threads cannot read the same lastId and return equal ids. Example: with
	 * lastId 1000, a clock reading of 1000 gives 1001, while a reading of 1500 gives 1500; a clock
	 * that steps backwards still yields lastId + 1, so ids keep rising.
	 */
	private static synchronized long newId(){
		lastId = Math.max(Calendar.getInstance().getTimeInMillis(), lastId + 1);
		return lastId;
	}
	
	/**
	 * get looks the day up by date and the connected device from preferences, while update matches
	 * obj's own deviceid and uid; obj is expected to carry the connected device's id, or update
	 * finds no row and returns false.
	 */
	public boolean addOrUpdate(SmartbandData obj){
		SmartbandData objOld = get(obj.getDate());
		return objOld == null ? add(obj) : update(obj);
	}
	/**
	 * Upsert keyed on alarmflag alone. The update branch rewrites time, weekdays, name and the two
	 * switch columns but leaves deviceid and circle as they were, so those two are set only when
	 * the alarm is first inserted, with deviceid taken from the connected device as text.
	 */
	public void addAlarm(ClockM obj){
		int connectid = MySharedPf.getInstance(ctx).getInt("connectDeviceId");
		if(hasAlarm(obj.getAlarmflag())){
			// Column mapping shared with updateAlarm and the readers: alarmQuater holds getZchour
			// and aqIsOpen holds getType.
			String sql = "update t_alarm set alarmQuater=?,aqIsOpen=?,hour=?,minute=?,sun=?,mon=?,tue=?,wed=?,thu=?,fri=?,sat=?,name=? where alarmflag=?";
			SQLiteDatabase database = openDB();
			database.execSQL(sql,new Object[]{
					obj.getZchour(),
					obj.getType(),
					obj.getHour(),
					obj.getMinute(),
					obj.getSunday(),
					obj.getMonday(),
					obj.getTuesday(),
					obj.getWednesday(),
					obj.getThursday(),
					obj.getFriday(),
					obj.getSaturday(),
					obj.getName(),
					obj.getAlarmflag()
			});
		
		}else{
			String sql = "insert into t_alarm(alarmflag,deviceid,alarmQuater,aqIsOpen,circle,hour,minute,sun,mon,tue,wed,thu,fri,sat,name) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			SQLiteDatabase database = openDB();
			database.execSQL(sql,new Object[]{
					obj.getAlarmflag(),
					connectid+"",
					obj.getZchour(),
					obj.getType(),
					obj.getCircle(),
					obj.getHour(),
					obj.getMinute(),
					obj.getSunday(),
					obj.getMonday(),
					obj.getTuesday(),
					obj.getWednesday(),
					obj.getThursday(),
					obj.getFriday(),
					obj.getSaturday(),
					obj.getName()
			});
		}
	}
	/**
	 * The lookup uses the same keys updateDayData matches on (date, obj's deviceid, uid 1), so the
	 * chosen branch always targets the row that was found or creates it.
	 */
	public boolean addOrUpdateDayData(DayData obj){
		DayData objOld = getDayData(obj.getDate(),obj.getDeviceid());
		return objOld == null ? addDayData(obj) : updateDayData(obj);
	}

	/**
	 * Pages are numbered from 1 and rows run newest id first for uid 1 and the connected device.
	 * The offset is (pageCurrent - 1) * pageSize, so page 3 with size 20 becomes "limit 40,20",
	 * rows 41 to 60.
	 */
	public List<OneLove> getLoveList(int pageCurrent, int pageSize){
		List<OneLove> data = new ArrayList<OneLove>();
		SQLiteDatabase db = openDB();
		int connectid = MySharedPf.getInstance(ctx).getInt("connectDeviceId");
		// The paging numbers are ints, so they are spliced into the SQL text while the uid and
		// device id are bound.
		String sql = "select * from t_onelove where uid=? and deviceid=? order by id " +
				"desc limit "+ (pageCurrent - 1) * pageSize +","+ pageSize;
		Cursor c = db.rawQuery(sql, new String[]{"1",connectid+""});
		while(c.moveToNext()){
			OneLove obj = new OneLove();
			obj.setDate(c.getString(c.getColumnIndex("date")));
			obj.setTime(c.getString(c.getColumnIndex("time")));
			obj.setLove(c.getInt(c.getColumnIndex("love")));
			obj.setId(c.getInt(c.getColumnIndex("id")));
			data.add(obj);
		}
		return data;
	}
	/**
	 * 获取10条心率数据
	 * @param pageCurrent
	 * @param pageSize
	 * @return
	 */
	public List<OneLove> getNewestLoveList(int pageCurrent, int pageSize){
		// The window here does not depend on the arguments: it is fixed to the rows with the
		// highest id for uid 1 and the connected device, highest first.
		List<OneLove> data = new ArrayList<OneLove>();
		SQLiteDatabase db = openDB();
		int connectid = MySharedPf.getInstance(ctx).getInt("connectDeviceId");
		String sql = "select * from t_onelove where uid=? and deviceid=? order by id desc limit 0,10";
		Cursor c = db.rawQuery(sql, new String[]{"1",connectid+""});
		while(c.moveToNext()){
			OneLove obj = new OneLove();
			obj.setDate(c.getString(c.getColumnIndex("date")));
			obj.setTime(c.getString(c.getColumnIndex("time")));
			obj.setLove(c.getInt(c.getColumnIndex("love")));
			obj.setId(c.getInt(c.getColumnIndex("id")));
			data.add(obj);
		}
		return data;
	}
	/**
	 * Unlike most readers this one filters only by uid, so rows of every device are mixed. Sorting
	 * on the "yyyy-MM-dd" text orders the days chronologically because every field is zero-padded.
	 * Paging works as in getLoveList.
	 */
	public List<SmartbandData> getList(String uid, int pageCurrent, int pageSize){
		List<SmartbandData> data = new ArrayList<SmartbandData>();
		SQLiteDatabase db = openDB();
		String sql = "select * from t_SmartbandData where uid=? order by date desc limit "+ (pageCurrent - 1) * pageSize +","+ pageSize;
		Cursor c = db.rawQuery(sql, new String[]{uid});
		while(c.moveToNext()){
			SmartbandData obj = new SmartbandData();
			obj.setId(c.getString(c.getColumnIndex("id")));
			// The stored day text is parsed back into a Calendar with the same pattern add used to
			// write it.
			obj.setDate(TimeUtil.prease(c.getString(c.getColumnIndex("date")), "yyyy-MM-dd"));
			obj.setStepsTotle(c.getInt(c.getColumnIndex("stepsTotle")));
			obj.setDistanceTotle(c.getInt(c.getColumnIndex("distanceTotle")));
			obj.setCalorieTotle(c.getInt(c.getColumnIndex("calorieTotle")));
			
			obj.setSportsJsonArray(c.getString(c.getColumnIndex("sportsJsonArray")));

			obj.setSleepMinutes(c.getInt(c.getColumnIndex("sleepMinutes")));
			obj.setSleepDeepMinutes(c.getInt(c.getColumnIndex("sleepDeepMinutes")));
			obj.setSleepLightMinutes(c.getInt(c.getColumnIndex("sleepLightMinutes")));
			obj.setSleepWakeMinures(c.getInt(c.getColumnIndex("sleepWakeMinures")));
			obj.setSleepStartTime(c.getString(c.getColumnIndex("sleepStartTime")));
			obj.setSleepEndTime(c.getString(c.getColumnIndex("sleepEndTime")));
			obj.setSleepCalJsonArray(c.getString(c.getColumnIndex("sleepCalJsonArray")));
			obj.setSleepJsonArray(c.getString(c.getColumnIndex("sleepJsonArray")));
			
			data.add(obj);
		}
		return data;
	}
	/**
	 * 查询最新八条心率数据，按 id 升序返回
	 * @return
	 */
	public List<OneLove> getEightList(){
		// The inner select keeps the eight largest ids for the connected device (any uid) and the
		// outer one flips them to ascending. Example: with ids 1 to 20 the result is 13, 14,
		// through 20. Only time and love are selected, so each OneLove has no date or id.
		List<OneLove> data = new ArrayList<OneLove>();
		SQLiteDatabase db = openDB();
		int connectid = MySharedPf.getInstance(ctx).getInt("connectDeviceId");
		String sql = "select * from (select id,time,love from t_onelove where deviceid=? order by id desc limit 0,8) as A order by A.id asc";
		Cursor c = db.rawQuery(sql, new String[]{connectid+""});
		while(c.moveToNext()){
			OneLove obj = new OneLove();
			obj.setTime(c.getString(c.getColumnIndex("time")));
			obj.setLove(c.getInt(c.getColumnIndex("love")));
			data.add(obj);
		}
		return data;
	}
	/**
	 * Writes a full new day row. db.insert returns the new row id or -1 when the insert fails, so
	 * the result is true only on success.
	 */
	public boolean add(SmartbandData obj){
		ContentValues cv = new ContentValues();
		// getUid is a String here, so the long from newId is concatenated, not added: newId 1000
		// with uid "1" gives the id "10001". get(String) and update(String) look rows up by this
		// text.
		cv.put("id", newId() + obj.getUid());
		cv.put("uid", obj.getUid());
		// Stored as "yyyy-MM-dd" text; the date lookups and the between ranges compare against
		// exactly this form.
		cv.put("date", TimeUtil.format(obj.getDate(), "yyyy-MM-dd"));
		cv.put("syncState", obj.getSyncState());
		cv.put("stepsTotle", obj.getStepsTotle());
		cv.put("distanceTotle", obj.getDistanceTotle());
		cv.put("calorieTotle", obj.getCalorieTotle());
		cv.put("deviceid", obj.getDeviceid());

		
		cv.put("sportsJsonArray", obj.getSportsJsonArray());
		cv.put("sleepMinutes", obj.getSleepMinutes());
		cv.put("sleepDeepMinutes", obj.getSleepDeepMinutes());
		cv.put("sleepLightMinutes", obj.getSleepLightMinutes());
		cv.put("sleepWakeMinures", obj.getSleepWakeMinures());
		cv.put("wakeTimes", obj.getWakeTimes());	
		cv.put("sleepStartTime", obj.getSleepStartTime());
		cv.put("sleepEndTime", obj.getSleepEndTime());
		cv.put("sleepCalJsonArray", obj.getSleepCalJsonArray());
		cv.put("sleepJsonArray", obj.getSleepJsonArray());
		
		SQLiteDatabase db = openDB();
		return db.insert("t_SmartbandData", null, cv) > 0;
	}
	
	/**
	 * The uid is fixed to 1, matching the uid "1" that getDayData and the range readers bind. No
	 * id is put, unlike add, so the row's id is whatever the table assigns.
	 */
	public boolean addDayData(DayData obj){
		ContentValues cv = new ContentValues();
		cv.put("uid", 1);
		cv.put("date", TimeUtil.format(obj.getDate(), "yyyy-MM-dd"));
		cv.put("deviceid", obj.getDeviceid());
		cv.put("stepsTotle", obj.getStepsTotle());
		cv.put("distanceTotle", obj.getDistanceTotle());
		cv.put("calorieTotle", obj.getCalorieTotle());
		// The model's sports and sleep times land in the sportMinutes and sleepMinutes columns.
		cv.put("sportMinutes", obj.getSportsTime());
		cv.put("sleepMinutes", obj.getSleepsTime());
		SQLiteDatabase db = openDB();
		return db.insert("t_dayData", null, cv) > 0;
	}
	
	/**
	 * Matches the day by date, deviceid and uid and rewrites the totals, sleep and sync fields;
	 * id, uid, date and deviceid stay as inserted. The result is true only if at least one row
	 * changed.
	 */
	public boolean update(SmartbandData obj){
		String dateStr = TimeUtil.format(obj.getDate(), "yyyy-MM-dd");
		ContentValues cv = new ContentValues();
		cv.put("syncState", obj.getSyncState());
		cv.put("stepsTotle", obj.getStepsTotle());
		cv.put("distanceTotle", obj.getDistanceTotle());
		cv.put("calorieTotle", obj.getCalorieTotle());
		cv.put("sportsJsonArray", obj.getSportsJsonArray());
		cv.put("sleepMinutes", obj.getSleepMinutes());
		cv.put("sleepDeepMinutes", obj.getSleepDeepMinutes());
		cv.put("sleepLightMinutes", obj.getSleepLightMinutes());
		cv.put("sleepWakeMinures", obj.getSleepWakeMinures());
		cv.put("wakeTimes", obj.getWakeTimes());
		cv.put("sleepStartTime", obj.getSleepStartTime());
		cv.put("sleepEndTime", obj.getSleepEndTime());
		cv.put("sleepCalJsonArray", obj.getSleepCalJsonArray());
		cv.put("sleepJsonArray", obj.getSleepJsonArray());
		SQLiteDatabase db = openDB();
		return db.update("t_SmartbandData", cv, "date=? and deviceid=? and uid=?", new String[]{dateStr,obj.getDeviceid()+"",obj.getUid()}) > 0;
	}
	
	/**
	 * Uses the same keys as getDayData (date, deviceid, uid 1). execSQL reports no row count, so
	 * the returned true says nothing about whether a row matched.
	 */
	public boolean updateDayData(DayData obj){
        String dateStr = TimeUtil.format(obj.getDate(), "yyyy-MM-dd");
        String upsql = "update t_dayData set stepsTotle=?,distanceTotle=?,calorieTotle=?,sportMinutes=?,sleepMinutes=? where date=? and deviceid=? and uid=?";
        SQLiteDatabase db = openDB();
        db.execSQL(upsql, new Object[]{obj.getStepsTotle(),obj.getDistanceTotle(),obj.getCalorieTotle(),obj.getSportsTime(),obj.getSleepsTime(),dateStr,obj.getDeviceid(),1});

        return true;
    }
	
	/**
	 * Returns the first row for the day and the connected device, with any uid, or null when there
	 * is none; addOrUpdate relies on that null to choose insert.
	 */
	public SmartbandData get(Calendar date){
		String dateStr = TimeUtil.format(date, "yyyy-MM-dd");
		
		SQLiteDatabase db = openDB();
		int connectid = MySharedPf.getInstance(ctx).getInt("connectDeviceId");
		Cursor c = db.query("t_SmartbandData", null, "date=? and deviceid=?",
				new String[]{dateStr,connectid+""}, null, null, "");
		SmartbandData data = null;
		if(c.moveToFirst()){
			data = new SmartbandData();
			data.setId(c.getString(c.getColumnIndex("id")));
			data.setDate(TimeUtil.prease(c.getString(c.getColumnIndex("date")), "yyyy-MM-dd"));
			data.setStepsTotle(c.getInt(c.getColumnIndex("stepsTotle")));
			data.setDistanceTotle(c.getInt(c.getColumnIndex("distanceTotle")));
			data.setCalorieTotle(c.getInt(c.getColumnIndex("calorieTotle")));
			
			data.setSportsJsonArray(c.getString(c.getColumnIndex("sportsJsonArray")));

			data.setSleepMinutes(c.getInt(c.getColumnIndex("sleepMinutes")));
			data.setSleepDeepMinutes(c.getInt(c.getColumnIndex("sleepDeepMinutes")));
			data.setSleepLightMinutes(c.getInt(c.getColumnIndex("sleepLightMinutes")));
			data.setSleepWakeMinures(c.getInt(c.getColumnIndex("sleepWakeMinures")));
			data.setSleepStartTime(c.getString(c.getColumnIndex("sleepStartTime")));
			data.setSleepEndTime(c.getString(c.getColumnIndex("sleepEndTime")));
			data.setSleepCalJsonArray(c.getString(c.getColumnIndex("sleepCalJsonArray")));
			
			data.setSleepJsonArray(c.getString(c.getColumnIndex("sleepJsonArray")));
		}
		return data;
	}
	/**
	 * The device comes from the argument, not from preferences, and uid is bound as the text "1";
	 * null means no row for that day and device.
	 */
	public DayData getDayData(Calendar date,int deviceid){
        String dateStr = TimeUtil.format(date, "yyyy-MM-dd");
        String sql = "select * from  t_dayData where date=? and deviceid=? and uid=?";
        SQLiteDatabase db = openDB();
        Cursor c = db.rawQuery(sql, new String[]{dateStr,deviceid+"","1"});
        DayData data = null;
        if(c.moveToFirst()){
            data = new DayData();
            data.setId(c.getInt(c.getColumnIndex("id")));
            data.setStepsTotle(c.getInt(c.getColumnIndex("stepsTotle")));
            data.setDistanceTotle(c.getInt(c.getColumnIndex("distanceTotle")));
            data.setCalorieTotle(c.getInt(c.getColumnIndex("calorieTotle")));
            data.setSportsTime(c.getInt(c.getColumnIndex("sportMinutes")));
            data.setDate(TimeUtil.prease(c.getString(c.getColumnIndex("date")), "yyyy-MM-dd"));
           
        }
        return data;
    }
	/**
	 * Looks the row up by the text id made in add; the returned object takes its id straight from
	 * the argument.
	 */
	public SmartbandData get(String id){		
		SQLiteDatabase db = openDB();
		Cursor c = db.query("t_SmartbandData", null, "id=?",
				new String[]{id}, null, null, "");
		SmartbandData data = null;
		if(c.moveToFirst()){
			data = new SmartbandData();
			data.setId(id);
			data.setDate(TimeUtil.prease(c.getString(c.getColumnIndex("date")), "yyyy-MM-dd"));
			data.setStepsTotle(c.getInt(c.getColumnIndex("stepsTotle")));
			data.setDistanceTotle(c.getInt(c.getColumnIndex("distanceTotle")));
			data.setCalorieTotle(c.getInt(c.getColumnIndex("calorieTotle")));
			
			data.setSportsJsonArray(c.getString(c.getColumnIndex("sportsJsonArray")));

			data.setSleepMinutes(c.getInt(c.getColumnIndex("sleepMinutes")));
			data.setSleepDeepMinutes(c.getInt(c.getColumnIndex("sleepDeepMinutes")));
			data.setSleepLightMinutes(c.getInt(c.getColumnIndex("sleepLightMinutes")));
			data.setSleepWakeMinures(c.getInt(c.getColumnIndex("sleepWakeMinures")));
			data.setSleepStartTime(c.getString(c.getColumnIndex("sleepStartTime")));
			data.setSleepEndTime(c.getString(c.getColumnIndex("sleepEndTime")));
			
			data.setSleepCalJsonArray(c.getString(c.getColumnIndex("sleepCalJsonArray")));
			
			data.setSleepJsonArray(c.getString(c.getColumnIndex("sleepJsonArray")));
			
		}
		return data;
	}
	 /**
	  * The end bound is the end day's text followed by 23:59:59; a stored "yyyy-MM-dd" for that
	  * day is a prefix of it and sorts before it, so the last day falls inside between. Results
	  * are keyed by day of month, so a range crossing a month boundary can hold two rows for the
	  * same key; rows arrive newest first and put overwrites, so the older one stays.
	  */
	 public Map<Integer,DayData> getDayDatas(Calendar dateStart,Calendar dateEnd){
	        String dateS = TimeUtil.format(dateStart, "yyyy-MM-dd");
	        String dateE = TimeUtil.format(dateEnd, "yyyy-MM-dd 23:59:59");
	        Map<Integer, DayData> data = new HashMap<Integer, DayData>();
	        SQLiteDatabase db = openDB();
	        int connectid = MySharedPf.getInstance(ctx).getInt("connectDeviceId");
	        String sql = "select * from t_dayData where uid=? and deviceid=? and (date between ? and ?) order by date desc";
	        Cursor c = db.rawQuery(sql, new String[]{"1", connectid+"",dateS,dateE});
	        while(c.moveToNext()){
	            DayData obj = new DayData();
	            obj.setStepsTotle(c.getInt(c.getColumnIndex("stepsTotle")));
	            obj.setDistanceTotle(c.getInt(c.getColumnIndex("distanceTotle")));
	            obj.setCalorieTotle(c.getInt(c.getColumnIndex("calorieTotle")));
	            obj.setSportsTime(c.getInt(c.getColumnIndex("sportMinutes")));
	            obj.setDate(TimeUtil.prease(c.getString(c.getColumnIndex("date")), "yyyy-MM-dd"));
	            data.put(obj.getDate().get(Calendar.DAY_OF_MONTH),obj);
	        }
	        return data;
	    }
	   
	   /**
	    * Same query and range rule as getDayDatas, but every row is kept in a list, newest day
	    * first, so no day can displace another.
	    */
	   public List<DayData> getDayDataList(Calendar dateStart,Calendar dateEnd){
	        String dateS = TimeUtil.format(dateStart, "yyyy-MM-dd");
	        String dateE = TimeUtil.format(dateEnd, "yyyy-MM-dd 23:59:59");
	        List<DayData> data = new ArrayList<DayData>();
	        SQLiteDatabase db = openDB();
	        int connectid = MySharedPf.getInstance(ctx).getInt("connectDeviceId");
	        String sql = "select * from t_dayData where uid=? and deviceid=? and (date between ? and ?) order by date desc";
	        Cursor c = db.rawQuery(sql, new String[]{"1", connectid+"",dateS,dateE});
	        while(c.moveToNext()){
	            DayData obj = new DayData();
	            obj.setStepsTotle(c.getInt(c.getColumnIndex("stepsTotle")));
	            obj.setDistanceTotle(c.getInt(c.getColumnIndex("distanceTotle")));
	            obj.setCalorieTotle(c.getInt(c.getColumnIndex("calorieTotle")));
	            obj.setSportsTime(c.getInt(c.getColumnIndex("sportMinutes")));
	            obj.setDate(TimeUtil.prease(c.getString(c.getColumnIndex("date")), "yyyy-MM-dd"));
	            data.add(obj);
	        }
	        return data;
	    }
	 
	  /**
	   * Filters by the connected device only, with any uid, and maps just the id, date, the sleep
	   * minutes and wakeTimes, which is all this range reader fills in.
	   */
	  public List<SmartbandData> getList(Calendar dateStart,Calendar dateEnd){
	        String dateS = TimeUtil.format(dateStart, "yyyy-MM-dd");
	        String dateE = TimeUtil.format(dateEnd, "yyyy-MM-dd 23:59:59");
	        List<SmartbandData> data = new ArrayList<SmartbandData>();
	        SQLiteDatabase db = openDB();
	        int connectid = MySharedPf.getInstance(ctx).getInt("connectDeviceId");
	        String sql = "select * from t_SmartbandData where deviceid=? and date between ? and ? order by date desc";
	        Cursor c = db.rawQuery(sql, new String[]{ connectid+"",dateS,dateE});
	        while(c.moveToNext()){
	        	SmartbandData obj = new SmartbandData();
	        	obj.setId(c.getString(c.getColumnIndex("id")));
	            obj.setDate(TimeUtil.prease(c.getString(c.getColumnIndex("date")), "yyyy-MM-dd"));
	            obj.setSleepMinutes(c.getInt(c.getColumnIndex("sleepMinutes")));
				obj.setSleepDeepMinutes(c.getInt(c.getColumnIndex("sleepDeepMinutes")));
				obj.setSleepLightMinutes(c.getInt(c.getColumnIndex("sleepLightMinutes")));
				obj.setSleepWakeMinures(c.getInt(c.getColumnIndex("sleepWakeMinures")));
				obj.setWakeTimes(c.getInt(c.getColumnIndex("wakeTimes")));
	            data.add(obj);
	        }
	        return data;
	    }
	/**
	 * Finds the newest t_dayData date for the uid and connected device and returns
	 * TimeUtil.compareDay of now against it, capped at 9. Example: a result of 3 is returned as 3,
	 * a result of 12 becomes 9, and an empty table also gives 9.
	 */
	public int getLastdayData(String uid){
        int connectid = MySharedPf.getInstance(ctx).getInt("connectDeviceId");
        SQLiteDatabase db = openDB();
        String sql = "select date from t_dayData where uid=? and deviceid=? order by date desc limit 0,1";
        Cursor c = db.rawQuery(sql,new String[]{uid,connectid+""});
        if(c.moveToFirst()){
            Calendar  date = TimeUtil.prease(c.getString(c.getColumnIndex("date")), "yyyy-MM-dd");
            int compareDay = TimeUtil.compareDay(Calendar.getInstance(), date);
            if(compareDay < 9){
                return compareDay;
            }
        }
        return 9;
    }
	
	/**
	 * Same as getLastdayData, but over t_SmartbandData, with the same cap of 9 and 9 for no rows.
	 */
	public int getLastDay(String uid){
        int connectid = MySharedPf.getInstance(ctx).getInt("connectDeviceId");
        SQLiteDatabase db = openDB();
        String sql = "select date from t_SmartbandData where uid=? and deviceid=? order by date desc limit 0,1";
        Cursor c = db.rawQuery(sql,new String[]{uid,connectid+""});
        if(c.moveToFirst()){
            Calendar  date = TimeUtil.prease(c.getString(c.getColumnIndex("date")), "yyyy-MM-dd");
            int compareDay = TimeUtil.compareDay(Calendar.getInstance(), date);
            if(compareDay < 9){
                return compareDay;
            }
        }
        return 9;
    }
	
	/**
	 * Same pattern over t_daylove with a cap of 2: a compareDay result of 0 or 1 is returned as
	 * is, anything from 2 up, or no row, gives 2.
	 */
	public int getLastHeart(String uid){
        int connectid = MySharedPf.getInstance(ctx).getInt("connectDeviceId");
        SQLiteDatabase db = openDB();
        String sql = "select date from t_daylove where uid=? and deviceid=? order by date desc limit 0,1";
        Cursor c = db.rawQuery(sql,new String[]{uid,connectid+""});
        if(c.moveToFirst()){
            Calendar  date = TimeUtil.prease(c.getString(c.getColumnIndex("date")), "yyyy-MM-dd");
            int compareDay = TimeUtil.compareDay(Calendar.getInstance(), date);
            if(compareDay < 2){
                return compareDay;
            }
        }
        return 2;
    }
	
	/**
	 * The half-day heart table gets the same cap of 2 and the same default of 2 when empty.
	 */
	public int getLastHeartHalf(String uid)
	{
        int connectid = MySharedPf.getInstance(ctx).getInt("connectDeviceId");
        SQLiteDatabase db = openDB();
        String sql = "select date from t_daylove_half where uid=? and deviceid=? order by date desc limit 0,1";
        Cursor c = db.rawQuery(sql,new String[]{uid,connectid+""});
        if(c.moveToFirst()){
            Calendar  date = TimeUtil.prease(c.getString(c.getColumnIndex("date")), "yyyy-MM-dd");
            int compareDay = TimeUtil.compareDay(Calendar.getInstance(), date);
            if(compareDay < 2){
                return compareDay;
            }
        }
        return 2;
	}

	/**
	 * Reads the newest day row for uid 1 and the connected device and returns only its step,
	 * distance and calorie totals, and only when compareDay gives 0 for now against that date; an
	 * older newest row, or none, gives null.
	 */
	public SmartbandData getNews(){
		SQLiteDatabase db = openDB();
		int connectid = MySharedPf.getInstance(ctx).getInt("connectDeviceId");
		String sql = "select * from t_SmartbandData where uid=? and deviceid=? order by date desc limit 0,1";
		Cursor c = db.rawQuery(sql, new String[]{"1",connectid+""});
		if(c.moveToFirst()){
			Calendar date = TimeUtil.prease(c.getString(c.getColumnIndex("date")), "yyyy-MM-dd");
			Calendar.getInstance();
			int days = TimeUtil.compareDay(Calendar.getInstance(), date);
			if(days == 0){
				SmartbandData data = new SmartbandData();
				data.setStepsTotle(c.getInt(c.getColumnIndex("stepsTotle")));
				data.setDistanceTotle(c.getInt(c.getColumnIndex("distanceTotle")));
				data.setCalorieTotle(c.getInt(c.getColumnIndex("calorieTotle")));
				return data;
			}
		}
		return null;
	}
	//====服务器同步
	public void update(String bandDataId) {		
		// Marks one row as sent. getWaitServerData picks rows with syncState 1, so calling this
		// with the id it returned moves the reader on to the next pending row; without it the same
		// row would be picked again.
		String sql = "update t_SmartbandData set syncState = 2 where id = ?" ;
		SQLiteDatabase db = openDB();
		db.execSQL(sql, new Object[]{bandDataId});
	}	

	/**
	 * True when at least one device row has this mac.
	 */
	public boolean haveDevice(String mac) {
		String sql = "select * from t_device where mac =?";
		SQLiteDatabase db = openDB();
		Cursor c = db.rawQuery(sql, new String[]{mac});
		return c.moveToFirst();
	}
	
	/**
	 * Every device row gets uid 1. execSQL returns no row id, so the new id is read back by mac;
	 * the select and the cursor work on the same database handle.
	 */
	public int addDevice(String mac,String name) {
		
		String sql = "insert into t_device(uid,mac,name) values(?,?,?)";
		SQLiteDatabase db = openDB();
		db.execSQL(sql,new Object[]{1,mac,name});

		sql = "select id from t_device where mac = ?";
		Cursor c = db.rawQuery(sql, new String[]{mac});
		c.moveToFirst();
		return c.getInt(c.getColumnIndex("id"));
	}
	
	/**
	 * Expects a row for the mac: with none, moveToFirst returns false and getInt on the cursor
	 * throws.
	 */
	public  int findDevice(String mac) {
		
		String sql = "select id from t_device where mac = ?";
		Cursor c = openDB().rawQuery(sql, new String[]{mac});
		c.moveToFirst();
		return c.getInt(c.getColumnIndex("id"));
	}
	
	/**
	 * Returns the isBand column of the device row, or 0 when the id has no row.
	 */
	public  int queryPower(int connectDeviceId) {
		
		String sql = "select isBand from t_device where id=" + connectDeviceId;
		Cursor c = openDB().rawQuery(sql, null);
		if(c.moveToFirst())
		{
			return c.getInt(c.getColumnIndex("isBand"));
		}
		return 0;
	}
	
	/**
	 * Returns null when the id has no row; otherwise copies the unit, hardware version and heart
	 * settings, closing the cursor before returning.
	 */
	public Device queryDeviceInfo(int connectDeviceId) {
		String sql = "select * from t_device where id=" + connectDeviceId;
		Cursor c = openDB().rawQuery(sql, null);
		Device device = null;
		if(c.moveToFirst())
		{
			device = new Device();
			device.setId(c.getInt(c.getColumnIndex("id")));
			device.setUnit_time(c.getInt(c.getColumnIndex("unit_time")));
			device.setUnit_inch(c.getInt(c.getColumnIndex("unit_inch")));
			device.setHardwareVersion(c.getString(c.getColumnIndex("hardwareVersion")));
			device.setUnit_hand(c.getInt(c.getColumnIndex("unit_hand")));
			device.setIsHeart(c.getInt(c.getColumnIndex("isHeart")));
			device.setHeartV(c.getInt(c.getColumnIndex("heartV")));
			device.setTogHeart(c.getInt(c.getColumnIndex("togHeart")));
		}
		c.close();
		return device;
	}
	/**
	 * Returns the hardwareVersion column, or null when the id has no row.
	 */
	public String getFirwareVersion(int connectDeviceId)
	{
		String version = null;
		String sql = "select hardwareVersion from t_device where id=" + connectDeviceId;
		Cursor c = openDB().rawQuery(sql, null);
		if(c.moveToFirst())
		{
			version = c.getString(c.getColumnIndex("hardwareVersion"));
		}
		c.close();
		return version;
	}
	/**
	 * The text "---" is returned when the id has no row.
	 */
	public String getDeviceName(int connectDeviceId)
	{
		String devicename="---";
		String sql = "select name from t_device where id=" + connectDeviceId;

		Cursor c = openDB().rawQuery(sql, null);
		if(c.moveToFirst())
		{
			devicename = c.getString(c.getColumnIndex("name"));
		}

		c.close();
		return devicename;
	}
	
	

	
	/**
	 * The value is bound as a String, so SQLite stores it under the column's type affinity; the
	 * method returns true whatever the update touched.
	 */
	public boolean updateDevice(String key,String value,int connectid) {
		// key is a column name and cannot be bound; the value is bound
		String sql = "update t_device set "+key+" = ? where id=" + connectid;
		openDB().execSQL(sql, new Object[]{value});
		return true;
	}
	/**
	 * Sets the two heart columns of one device row in a single statement, all values bound.
	 */
	public boolean updateDeviceH(int isHeart,int heartV,int connectid) {
		String sql = "update t_device set isHeart = ?,heartV = ? where id=?";
		openDB().execSQL(sql,new Object[]{isHeart,heartV,connectid});
		return true;
	}
	/**
	 * Writes togLove as well as the three settings that updateDeviceSS writes; otherwise the two
	 * are the same update.
	 */
	public boolean updateDeviceS(int togHeart,int unit_time,int unit_inch,int togLove,int connectid) {
		String sql = "update t_device set togHeart= ?,unit_time=?,unit_inch=?,togLove=? where id=?";
		openDB().execSQL(sql,new Object[]{togHeart,unit_time,unit_inch,togLove,connectid});
		return true;
	}
	
	public boolean updateDeviceSS(int togHeart,int unit_time,int unit_inch,int connectid) {
		String sql = "update t_device set togHeart= ?,unit_time=?,unit_inch=? where id=?";
		openDB().execSQL(sql,new Object[]{togHeart,unit_time,unit_inch,connectid});
		return true;
	}
	/**
	 * Sums distanceTotle over every stored day for uid 1 and the connected device. SUM over no
	 * rows yields NULL, which is why null is turned into "0"; the total is returned as text.
	 */
	public String getDistanceTotal() {
		
		int connectid = MySharedPf.getInstance(ctx).getInt("connectDeviceId");
		String sql = "select sum(distanceTotle) as distance from t_SmartbandData where uid=? and deviceid=?";
		Cursor c = openDB().rawQuery(sql, new String[]{"1",connectid+""});
		
		String distance = "0";
		if(c.moveToFirst()){
			distance = c.getString(c.getColumnIndex("distance"));
			if(distance==null){
				distance = "0";
			}
		}
		return distance;
	}
	
	/**
	 * Returns the device row's goalSteps, or 0 when the id has no row.
	 */
	public int getGoalSteps(int connectid) {	
		String sql = "select goalSteps from t_device where id=?";
		Cursor c = openDB().rawQuery(sql, new String[]{connectid+""});
		if(c.moveToFirst()){
			return c.getInt(c.getColumnIndex("goalSteps"));
		}
		return 0;
	}
	/**
	 * Picks the newest pending row (syncState 1) for uid 1 from any device, or null when none
	 * wait. The date is kept as the stored text through setDataDate rather than parsed into a
	 * Calendar.
	 */
	public SmartbandData getWaitServerData(){
		
		SmartbandData obj = null;
		String sql = "select * from t_SmartbandData where uid=? and syncState=1  order by date desc limit 0,1";
		SQLiteDatabase database = openDB();
		Cursor c = database.rawQuery(sql, new String[]{"1"});
		if(c.moveToFirst()){
			obj = new SmartbandData();
			obj.setId(c.getString(c.getColumnIndex("id")));
			obj.setDataDate(c.getString(c.getColumnIndex("date")));
			
			obj.setStepsTotle(c.getInt(c.getColumnIndex("stepsTotle")));
			obj.setDistanceTotle(c.getInt(c.getColumnIndex("distanceTotle")));
			obj.setCalorieTotle(c.getInt(c.getColumnIndex("calorieTotle")));
			
			obj.setSportsJsonArray(c.getString(c.getColumnIndex("sportsJsonArray")));

			obj.setSleepMinutes(c.getInt(c.getColumnIndex("sleepMinutes")));
			obj.setSleepDeepMinutes(c.getInt(c.getColumnIndex("sleepDeepMinutes")));
			obj.setSleepLightMinutes(c.getInt(c.getColumnIndex("sleepLightMinutes")));
			obj.setSleepWakeMinures(c.getInt(c.getColumnIndex("sleepWakeMinures")));
			obj.setSleepStartTime(c.getString(c.getColumnIndex("sleepStartTime")));
			obj.setSleepEndTime(c.getString(c.getColumnIndex("sleepEndTime")));
			
			obj.setSleepJsonArray(c.getString(c.getColumnIndex("sleepJsonArray")));
		}
		return obj;
	}
	
	
	/**
	 * Reads every row of t_alarm in table order, mapping aqIsOpen to type and alarmQuater to
	 * zchour as addAlarm wrote them.
	 */
	public List<ClockM> getAlarmList(int connectId){
		
		List<ClockM> clockMs = new ArrayList<ClockM>();
		String sql = "select * from t_alarm";
		Cursor c = openDB().rawQuery(sql, null);
		while(c.moveToNext()){
			ClockM clockM = new ClockM();
			clockM.setId(c.getInt(c.getColumnIndex("id")));
			clockM.setAlarmflag(c.getInt(c.getColumnIndex("alarmflag")));
			clockM.setType(c.getInt(c.getColumnIndex("aqIsOpen")));
			clockM.setZchour(c.getString(c.getColumnIndex("alarmQuater")));
			clockM.setCircle(c.getString(c.getColumnIndex("circle")));
			clockM.setHour(c.getString(c.getColumnIndex("hour")));
			clockM.setMinute(c.getString(c.getColumnIndex("minute")));
			
			clockM.setSunday(c.getInt(c.getColumnIndex("sun")));
			clockM.setMonday(c.getInt(c.getColumnIndex("mon")));
			clockM.setTuesday(c.getInt(c.getColumnIndex("tue")));
			clockM.setWednesday(c.getInt(c.getColumnIndex("wed")));
			clockM.setThursday(c.getInt(c.getColumnIndex("thu")));
			clockM.setFriday(c.getInt(c.getColumnIndex("fri")));
			clockM.setSaturday(c.getInt(c.getColumnIndex("sat")));
			clockM.setName(c.getString(c.getColumnIndex("name")));
			clockMs.add(clockM);
		}
		return  clockMs;
	}
	/**
	 * Deletes the alarms of every device, not only the connected one.
	 */
	public void clearAlarm(){
		String sql = "delete from  t_alarm";
		SQLiteDatabase database = openDB();
		database.execSQL(sql);
	}
	
	/**
	 * Same statement as the update branch of addAlarm; when no row has the alarmflag nothing
	 * changes and nothing is inserted.
	 */
	public void updateAlarm(ClockM clockM){
		String sql = "update t_alarm set alarmQuater=?,aqIsOpen=?,hour=?,minute=?,sun=?,mon=?," +
				"tue=?,wed=?,thu=?,fri=?,sat=?,name=? where alarmflag=?";
		SQLiteDatabase database = openDB();
		database.execSQL(sql,new Object[]{
				clockM.getZchour(),
				clockM.getType(),
				clockM.getHour(),
				clockM.getMinute(),
				clockM.getSunday(),
				clockM.getMonday(),
				clockM.getTuesday(),
				clockM.getWednesday(),
				clockM.getThursday(),
				clockM.getFriday(),
				clockM.getSaturday(),
				clockM.getName(),
				clockM.getAlarmflag()
		});
	}
	/**
	 * Sets only the aqIsOpen column, which getAlarmList reads back as the ClockM type; both ints
	 * are spliced into the SQL text.
	 */
	public void updateAlarm(int id,int flag){
		String sql = "update t_alarm set aqIsOpen="+flag+" where alarmflag="+id;
		SQLiteDatabase database = openDB();
		database.execSQL(sql);
	}

	/**
	 * addAlarm uses this to choose between its update and insert branches.
	 */
	public boolean hasAlarm(int id){
		String sql = "select * from t_alarm where alarmflag="+id;
		Cursor c = openDB().rawQuery(sql, null);
		return c.moveToFirst();
	}
	/**
	 * A ClockM is returned even when no row has the alarmflag, left with the values a new ClockM
	 * has, so absence cannot be seen through null; hasAlarm answers that.
	 */
	public ClockM getAlarm(int id){
		
		ClockM clockM = new ClockM();
		String sql = "select * from t_alarm where alarmflag="+id;
		Cursor c = openDB().rawQuery(sql, null);
		if(c.moveToFirst()){
			clockM.setId(c.getInt(c.getColumnIndex("id")));
			clockM.setAlarmflag(c.getInt(c.getColumnIndex("alarmflag")));
			clockM.setType(c.getInt(c.getColumnIndex("aqIsOpen")));
			clockM.setZchour(c.getString(c.getColumnIndex("alarmQuater")));
			clockM.setCircle(c.getString(c.getColumnIndex("circle")));
			clockM.setHour(c.getString(c.getColumnIndex("hour")));
			clockM.setMinute(c.getString(c.getColumnIndex("minute")));
			
			clockM.setSunday(c.getInt(c.getColumnIndex("sun")));
			clockM.setMonday(c.getInt(c.getColumnIndex("mon")));
			clockM.setTuesday(c.getInt(c.getColumnIndex("tue")));
			clockM.setWednesday(c.getInt(c.getColumnIndex("wed")));
			clockM.setThursday(c.getInt(c.getColumnIndex("thu")));
			clockM.setFriday(c.getInt(c.getColumnIndex("fri")));
			clockM.setSaturday(c.getInt(c.getColumnIndex("sat")));
			clockM.setName(c.getString(c.getColumnIndex("name")));
		}
		return  clockM;
	}
	
	/**
	 * Overwrites today's totals in rows with uid 1 and today's date, for any device. It inserts
	 * nothing, so before today's row exists the call changes no row.
	 */
	public void updateRealTime(int steps,int distance,int cal){
		String dateStr = TimeUtil.format(Calendar.getInstance(), "yyyy-MM-dd");
		String sql = "update t_SmartbandData set stepsTotle=?,distanceTotle=?,calorieTotle=? where uid=? and date=?";
		SQLiteDatabase database = openDB();
		database.execSQL(sql,new Object[]{steps,distance,cal,1,dateStr});		
	}
	
	//心率
	public boolean addDayLove(Smartband_love obj){
		// The existence check uses the connected device, and updateDayLove then matches obj's own
		// deviceid; the id is newId combined with obj.getUid().
		Smartband_love objOld = getDayLove(obj.getDate());
		if(objOld != null){
			return updateDayLove(obj);
		}
		ContentValues cv = new ContentValues();
		cv.put("id", newId() + obj.getUid());
		cv.put("uid", obj.getUid());
		cv.put("date", TimeUtil.format(obj.getDate(), "yyyy-MM-dd"));
		cv.put("syncState", obj.getSyncState());
		cv.put("deviceid", obj.getDeviceid());
		cv.put("timesMeasure", obj.getTimesMeasure());
		cv.put("loveMax", obj.getLoveMax());
		cv.put("loveAvg", obj.getLoveAvg());
		cv.put("loveMin", obj.getLoveMin());
		
		cv.put("itemsJsonArray", obj.getItemsJsonArray());
		cv.put("jxs", obj.getJxs());
		cv.put("xfs", obj.getXfs());
		cv.put("zfs", obj.getZfs());
		cv.put("rss", obj.getRss());
		cv.put("jixs", obj.getJixs());
		
		SQLiteDatabase db = openDB();
		return db.insert("t_daylove", null, cv) > 0;
	}
	/**
	 * Matches by date and deviceid only, with no uid in the condition, and reports true only if a
	 * row changed.
	 */
	public boolean updateDayLove(Smartband_love obj){
		String dateStr = TimeUtil.format(obj.getDate(), "yyyy-MM-dd");
		ContentValues cv = new ContentValues();
		cv.put("syncState", obj.getSyncState());
		cv.put("timesMeasure", obj.getTimesMeasure());
		cv.put("loveMax", obj.getLoveMax());		
		cv.put("loveAvg", obj.getLoveAvg());
		cv.put("loveMin", obj.getLoveMin());
		cv.put("itemsJsonArray", obj.getItemsJsonArray());
		cv.put("jxs", obj.getJxs());
		cv.put("xfs", obj.getXfs());
		cv.put("zfs", obj.getZfs());
		cv.put("rss", obj.getRss());
		cv.put("jixs", obj.getJixs());
		SQLiteDatabase db = openDB();
		return db.update("t_daylove", cv, "date=? and deviceid=?",new String[]{dateStr,obj.getDeviceid()+""}) > 0;
	}
	
	/**
	 * Returns the connected device's heart row for the day, or null. Only id, date, timesMeasure,
	 * loveMax, the five zone columns and itemsJsonArray are copied onto the result.
	 */
	public Smartband_love getDayLove(Calendar date){
		String dateStr = TimeUtil.format(date, "yyyy-MM-dd");
		
		SQLiteDatabase db = openDB();
		int connectid = MySharedPf.getInstance(ctx).getInt("connectDeviceId");
		Cursor c = db.query("t_daylove", null, "date=? and deviceid=?",
				new String[]{dateStr,connectid+""}, null, null, "");
		Smartband_love data = null;
		if(c.moveToFirst()){
			data = new Smartband_love();
			data.setId(c.getString(c.getColumnIndex("id")));
			data.setDate(TimeUtil.prease(c.getString(c.getColumnIndex("date")), "yyyy-MM-dd"));
			data.setTimesMeasure(c.getInt(c.getColumnIndex("timesMeasure")));
			data.setLoveMax(c.getInt(c.getColumnIndex("loveMax")));
			data.setJxs(c.getInt(c.getColumnIndex("jxs")));
			data.setXfs(c.getInt(c.getColumnIndex("xfs")));
			data.setZfs(c.getInt(c.getColumnIndex("zfs")));
			data.setRss(c.getInt(c.getColumnIndex("rss")));
			data.setJixs(c.getInt(c.getColumnIndex("jixs")));
			data.setItemsJsonArray(c.getString(c.getColumnIndex("itemsJsonArray")));
		}
		return data;
	}
	//心率半天
	public boolean addDayLoveHalf(Smartband_love_half obj){
		// Same insert-or-update flow as addDayLove, over t_daylove_half with its items text,
		// average and maximum.
		Smartband_love_half objOld = getDayLoveHalf(obj.getDate());
		if(objOld != null){
			return updateDayLoveHalf(obj);
		}
		ContentValues cv = new ContentValues();
		cv.put("id", newId() + obj.getUid());
		cv.put("uid", obj.getUid());
		cv.put("date", TimeUtil.format(obj.getDate(), "yyyy-MM-dd"));	
		cv.put("deviceid", obj.getDeviceid());
		cv.put("itemsArray", obj.getItemsArray());
		cv.put("loveAvg", obj.getLoveAvg());
		cv.put("loveMax", obj.getLoveMax());
		SQLiteDatabase db = openDB();
		return db.insert("t_daylove_half", null, cv) > 0;
	}
	/**
	 * Rewrites the items, average and maximum of the day's row for obj's deviceid; true only if a
	 * row changed.
	 */
	public boolean updateDayLoveHalf(Smartband_love_half obj){
		String dateStr = TimeUtil.format(obj.getDate(), "yyyy-MM-dd");
		ContentValues cv = new ContentValues();
		cv.put("itemsArray", obj.getItemsArray());	
		cv.put("loveAvg", obj.getLoveAvg());
		cv.put("loveMax", obj.getLoveMax());
		SQLiteDatabase db = openDB();
		return db.update("t_daylove_half", cv, "date=? and deviceid=?",new String[]{dateStr,obj.getDeviceid()+""}) > 0;
	}
	
	/**
	 * Returns the connected device's half-day row for the date, or null when there is none.
	 */
	public Smartband_love_half getDayLoveHalf(Calendar date){
		String dateStr = TimeUtil.format(date, "yyyy-MM-dd");
		
		SQLiteDatabase db = openDB();
		int connectid = MySharedPf.getInstance(ctx).getInt("connectDeviceId");
		Cursor c = db.query("t_daylove_half", null, "date=? and deviceid=?",
				new String[]{dateStr,connectid+""}, null, null, "");
		Smartband_love_half data = null;
		if(c.moveToFirst()){
			data = new Smartband_love_half();
			data.setId(c.getString(c.getColumnIndex("id")));
			data.setDate(TimeUtil.prease(c.getString(c.getColumnIndex("date")), "yyyy-MM-dd"));
			data.setItemsArray(c.getString(c.getColumnIndex("itemsArray")));
			data.setLoveAvg(c.getInt(c.getColumnIndex("loveAvg")));
			data.setLoveMax(c.getInt(c.getColumnIndex("loveMax")));
		}
		return data;
	}
	
	
    /**
     * Same range and day-of-month keying as getDayDatas, so a range within one month gives one
     * entry per stored day; only loveMax, loveAvg and date are filled.
     */
    public Map<Integer,Smartband_love_half> getDayLoveHalfs(Calendar dateStart,Calendar dateEnd){
        String dateS = TimeUtil.format(dateStart, "yyyy-MM-dd");
        String dateE = TimeUtil.format(dateEnd, "yyyy-MM-dd 23:59:59");
        Map<Integer, Smartband_love_half> data = new HashMap<Integer, Smartband_love_half>();
        SQLiteDatabase db = openDB();
        int connectid = MySharedPf.getInstance(ctx).getInt("connectDeviceId");
        String sql = "select * from t_daylove_half where uid=? and deviceid=? and (date between ? and ?) order by date desc";
        Cursor c = db.rawQuery(sql, new String[]{"1", connectid+"",dateS,dateE});
        while(c.moveToNext()){
            Smartband_love_half obj = new Smartband_love_half();
            obj.setLoveMax(c.getInt(c.getColumnIndex("loveMax")));
            obj.setLoveAvg(c.getInt(c.getColumnIndex("loveAvg")));
            obj.setDate(TimeUtil.prease(c.getString(c.getColumnIndex("date")), "yyyy-MM-dd"));
            data.put(obj.getDate().get(Calendar.DAY_OF_MONTH),obj);
        }
        return data;
    }
	
    /**
     * Same range and keying as getDayDatas over t_daylove, filling only the date and the five zone
     * columns.
     */
    public Map<Integer,Smartband_love> getDayLoves(Calendar dateStart,Calendar dateEnd){
        String dateS = TimeUtil.format(dateStart, "yyyy-MM-dd");
        String dateE = TimeUtil.format(dateEnd, "yyyy-MM-dd 23:59:59");
        Map<Integer, Smartband_love> data = new HashMap<Integer, Smartband_love>();
        SQLiteDatabase db = openDB();
        int connectid = MySharedPf.getInstance(ctx).getInt("connectDeviceId");
        String sql = "select * from t_daylove where uid=? and deviceid=? and (date between ? and ?) order by date desc";
        Cursor c = db.rawQuery(sql, new String[]{"1", connectid+"",dateS,dateE});
        while(c.moveToNext()){
        	Smartband_love obj = new Smartband_love();
            obj.setDate(TimeUtil.prease(c.getString(c.getColumnIndex("date")), "yyyy-MM-dd"));
			obj.setJxs(c.getInt(c.getColumnIndex("jxs")));
			obj.setXfs(c.getInt(c.getColumnIndex("xfs")));
			obj.setZfs(c.getInt(c.getColumnIndex("zfs")));
			obj.setRss(c.getInt(c.getColumnIndex("rss")));
			obj.setJixs(c.getInt(c.getColumnIndex("jixs")));
            data.put(obj.getDate().get(Calendar.DAY_OF_MONTH),obj);
        }
        return data;
    }
    
    /**
     * Reads the same rows as getDayLoves but turns each into a HeartLevelInfo, keyed by day of
     * month as there.
     */
    public Map<Integer,HeartLevelInfo> getWeekMonthLove(Calendar dateStart,Calendar dateEnd){
        String dateS = TimeUtil.format(dateStart, "yyyy-MM-dd");
        String dateE = TimeUtil.format(dateEnd, "yyyy-MM-dd 23:59:59");
        Map<Integer, HeartLevelInfo> data = new HashMap<Integer, HeartLevelInfo>();
        SQLiteDatabase db = openDB();
        int connectid = MySharedPf.getInstance(ctx).getInt("connectDeviceId");
        String sql = "select * from t_daylove where uid=? and deviceid=? and (date between ? and ?) order by date desc";
        Cursor c = db.rawQuery(sql, new String[]{"1", connectid+"",dateS,dateE});
        while(c.moveToNext()){
        	HeartLevelInfo obj = new HeartLevelInfo();
            obj.setDate(TimeUtil.prease(c.getString(c.getColumnIndex("date")), "yyyy-MM-dd"));
            int jxTime = c.getInt(c.getColumnIndex("jxs"));//极限
            int xfTime = c.getInt(c.getColumnIndex("xfs"));//心肺
            int zfTime = c.getInt(c.getColumnIndex("zfs"));//燃脂
            int rsTime = c.getInt(c.getColumnIndex("rss"));//热身
            int xiTime = c.getInt(c.getColumnIndex("jixs"));//冥想
			obj.setExtremeSport(jxTime);
			obj.setHeartExercise(xfTime);
			obj.setFatBurning(zfTime);
			obj.setWarmUp(rsTime);
			obj.setMeditation(xiTime);
			// The total is the plain sum of the five zone values. Example: 5, 10, 20, 3 and 2 give
			// a countTime of 40.
			obj.setCountTime(jxTime+xfTime+zfTime+rsTime+xiTime);
            data.put(obj.getDate().get(Calendar.DAY_OF_MONTH),obj);
        }
        return data;
    }
}
