/*
 * Reads and writes the app's SQLite tables for runs (t_runData), the user profile (tUser), the
 * sleep window (t_sleep), alarms (t_alarm) and sitting reminders (t_sit). Every method reaches the
 * database through openDB, which creates one static DBOpenHelper per application context under a
 * class-wide lock. The current user comes from the "userid" int in App's shared preferences for
 * run rows, updates by key and weight, while sleep queries and getGoal use uId 1 directly.
 * Sit-reminder rows are keyed by the "connectDeviceId" preference. The add-or-update methods first
 * probe for an existing row and then choose update or insert.
 */
package com.renvedor.hiband_v3.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvedor.hiband_v3.base.App;
import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.model.RunData;
import com.renvedor.hiband_v3.model.SitClock;
import com.renvedor.hiband_v3.model.SleepArea;
import com.renvedor.hiband_v3.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 存放App的数据访问(新增或修改或删除数据库)
 */
public class SqlHelper {
    /**
     * Used to reach the application context for the database and, in addSitClock, the shared
     * preferences.
     */
    Context ctx;

    /**
     * constructor
     */
    public SqlHelper(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * One helper for the application: its writable database is opened once, stays open and is
     * shared by every call here and in DBSmartbandData.
     */
    private static DBOpenHelper dbh;
    private static Context dbCtx;

    /**
     * 打开数据库
     */
    SQLiteDatabase openDB() {
        // dbh and dbCtx are static and shared by every instance, so the class lock keeps two
        // threads from each building a helper at the same time.
        synchronized (SqlHelper.class) {
            // another application object (each run of a host starts one) opens its own
            if (dbh == null || dbCtx != ctx.getApplicationContext()) {
                dbCtx = ctx.getApplicationContext();
                dbh = new DBOpenHelper(dbCtx);
            }
            return dbh.getWritableDatabase();
        }
    }

    //新增或更新跑步数据
    public boolean addOrUpdate(RunData obj) {
        // The over flag is stored as 1 or 0, and uid is taken from preferences rather than from
        // obj.
        ContentValues cv = new ContentValues();
        cv.put("runId", obj.getRunId());
        cv.put("runTime", obj.getRunTime());
        cv.put("runTimespend", obj.getRunTimespend());
        cv.put("runDistance", obj.getRunDistance());
        cv.put("runLatLngsJson", obj.getRunLatLngsJson());
        cv.put("runCal", obj.getRunCal());
        cv.put("runSpeed", obj.getRunSpeed());
        cv.put("uid", App.getInstance().mySharedPf.getInt("userid"));
        cv.put("over", obj.isOver() ? 1 : 0);
        SQLiteDatabase db = openDB();
        // get runs its own query by runId only, without a uid filter. An existing runId is
        // therefore updated whichever user it belongs to.
        if (get(obj.getRunId()) != null) {
            int r = db.update("t_runData", cv, "runId=?", new String[]{obj.getRunId()});
            // update returns the number of affected rows, and insert returns the new row id or -1
            // on failure, so each branch yields true only when a row was written.
            return r > 0;
        } else {
            long id = db.insert("t_runData", null, cv);
            return id > 0;
        }
    }

    //根据Id获取跑步数据
    public RunData get(String runId) {
        SQLiteDatabase db = openDB();
        // Only the first row is read, and runId is set from the argument instead of from the
        // cursor.
        Cursor c = db.query("t_runData", null, "runId=?", new String[]{runId},
                null, null, "");
        RunData data = null;
        if (c.moveToFirst()) {
            data = new RunData();
            data.setRunId(runId);
            data.setRunTime(c.getString(c.getColumnIndex("runTime")));
            data.setRunTimespend(c.getLong(c.getColumnIndex("runTimespend")));
            data.setRunDistance(c.getFloat(c.getColumnIndex("runDistance")));
            data.setRunCal(c.getFloat(c.getColumnIndex("runCal")));
            data.setRunSpeed(c.getString(c.getColumnIndex("runSpeed")));
            data.setRunLatLngsJson(c.getString(c.getColumnIndex("runLatLngsJson")));
            // Any nonzero value reads back as true, matching the 1 or 0 that addOrUpdate writes.
            data.setOver(c.getInt(c.getColumnIndex("over")) != 0);
        }
        c.close();
        return data;
    }

    //删除跑步数据
    public boolean deleteRunData(String runId) {
        SQLiteDatabase db = openDB();
        int r = db.delete("t_runData", "runId=?", new String[]{runId});
        return r > 0;
    }

    //获取最后一次跑步数据
    public RunData getLast(String uid) {
        SQLiteDatabase db = openDB();
        // "limit 0,1" means offset 0 and count 1: the row that sorts highest by runTime for this
        // uid. The method returns null when the user has no runs.
        String sql = "select * from t_runData where uid=? order by runTime desc limit 0,1";
        Cursor c = db.rawQuery(sql, new String[]{uid});
        RunData data = null;
        if (c.moveToFirst()) {
            data = new RunData();
            data.setRunId(c.getString(c.getColumnIndex("runId")));
            data.setRunTime(c.getString(c.getColumnIndex("runTime")));
            data.setRunTimespend(c.getLong(c.getColumnIndex("runTimespend")));
            data.setRunDistance(c.getFloat(c.getColumnIndex("runDistance")));
            data.setRunCal(c.getFloat(c.getColumnIndex("runCal")));
            data.setRunSpeed(c.getString(c.getColumnIndex("runSpeed")));
            data.setRunLatLngsJson(c.getString(c.getColumnIndex("runLatLngsJson")));
            data.setOver(c.getInt(c.getColumnIndex("over")) != 0);
        }
        return data;
    }

    public int getGoal() {
        // Reads the goal of uId 1 whatever the preference userid is. The row must exist, because
        // getInt on a cursor with no current row throws.
        String sql = "select * from tUser where uId=1";
        Cursor cursor = openDB().rawQuery(sql, null);
        cursor.moveToFirst();
        return cursor.getInt(cursor.getColumnIndex("goal"));

    }

    //获取总距离,总时间,运动次数
    public Map<String, String> getSportTotal() {
        Map<String, String> map = new HashMap<String, String>();
        SQLiteDatabase db = openDB();
        // Aggregates over every row, not one user. On an empty table SQLite's sum gives NULL, so
        // disTotal and timeTotal map to null while times maps to "0".
        String sql = "select sum(runDistance) as disTotal,sum(runTimespend) as timeTotal,count(runId) as times from t_runData";
        Cursor c = db.rawQuery(sql, null);

        c.moveToFirst();
        map.put("disTotal", c.getString(c.getColumnIndex("disTotal")));
        map.put("timeTotal", c.getString(c.getColumnIndex("timeTotal")));
        map.put("times", c.getString(c.getColumnIndex("times")));
        return map;
    }

    //运动数据的分页查询
    public List<RunData> getList(String uid, int pageCurrent, int pageSize) {
        List<RunData> data = new ArrayList<RunData>();
        SQLiteDatabase db = openDB();
        // pageCurrent starts at 1. For example, pageCurrent 3 with pageSize 10 gives "limit
        // 20,10", which is rows 21 to 30 of the newest-first list.
        String sql = "select * from t_runData where uid=? order by runTime desc limit "
                + (pageCurrent - 1) * pageSize + "," + pageSize;
        Cursor c = db.rawQuery(sql, new String[]{uid});
        while (c.moveToNext()) {
            // Unlike get and getLast, runCal and over are not filled here, so they keep the
            // RunData defaults.
            RunData obj = new RunData();
            obj.setRunId(c.getString(c.getColumnIndex("runId")));
            obj.setRunTime(c.getString(c.getColumnIndex("runTime")));
            obj.setRunTimespend(c.getLong(c.getColumnIndex("runTimespend")));
            obj.setRunDistance(c.getFloat(c.getColumnIndex("runDistance")));
            obj.setRunSpeed(c.getString(c.getColumnIndex("runSpeed")));
            obj.setRunLatLngsJson(c.getString(c.getColumnIndex("runLatLngsJson")));
            data.add(obj);
        }
        c.close();
        return data;
    }

    //保存用户信息
    public void saveUser(User u){
        // The bound values follow the column list in order, so the two lists must be kept aligned.
        String sql="insert into tUser(uId,uName,photoUrl,mobiphone,birthday,height,sex,weight,openid,isthirdpart) values(?,?,?,?,?,?,?,?,?,?)";
        SQLiteDatabase db=openDB();
        db.execSQL(sql, new Object[]{u.getuId(),u.getuName(),u.getPhotoUrl(),u.getPhone(),u.getBirthday(),u.getHeight(),u.getSex(),u.getWeight(),u.getOpenid(),u.getIsthirdpart()});
    }

    //保存睡眠信息
    public void saveSleep(){
        String sql="insert into t_sleep(uId,sleepIn,sleepOut,inQuarter,outQuarter) values(?,?,?,?,?)";
        SQLiteDatabase db=openDB();
        // Default sleep window for uId 1 is 22:30 to 07:00, i.e. 15-minute slots 90 and 28. isOpen
        // is not set here.
        db.execSQL(sql, new Object[]{1,"22:30","07:00",90,28});
    }
    //保存闹钟信息
    public void saveAlarm(){
        SQLiteDatabase db=openDB();
        // Three defaults with alarmflag 0, 1 and 2 at 09:06, 09:07 and 09:08, all with aqIsOpen 0.
        // They commit together because setTransactionSuccessful is called before endTransaction.
        db.beginTransaction();
        String sql="insert into t_alarm(alarmflag,alarmQuater,aqIsOpen,name,hour,minute) values(?,?,?,?,?,?)";
        // The time is stored twice: combined in alarmQuater and split into two-digit hour and
        // minute strings.
        db.execSQL(sql,new Object[]{0,"09:06",0,"Alarm1","09","06"});
        db.execSQL(sql,new Object[]{1,"09:07",0,"Alarm2","09","07"});
        db.execSQL(sql,new Object[]{2,"09:08",0,"Alarm3","09","08"});
        db.setTransactionSuccessful();
        db.endTransaction();

    }
    //更新睡眠时间
    public void updateSleep(String start,String end,int inQuarter, int outQuarter){
        // The text times and the slot numbers are written separately and not derived here, so the
        // caller must keep them consistent. By the hour*4 + minute/15 rule of the defaults, 23:15
        // is slot 93.
        String sql="update  t_sleep set sleepIn=?,sleepOut=?,inQuarter=?,outQuarter=? where uId=?";
        SQLiteDatabase db=openDB();
        db.execSQL(sql, new Object[]{start,end,inQuarter,outQuarter,1});
    }
    //更新睡眠开启状态
    public void updateSleepIsOpen(int isOpen){
        // Changes only the on/off flag and leaves the times as they are.
        String sql="update  t_sleep set isOpen=? where uId=?";
        SQLiteDatabase db=openDB();
        db.execSQL(sql, new Object[]{isOpen,1});
    }
    //获取睡眠时间
    public SleepArea getSleepArea(){
        SleepArea sleepArea=new SleepArea();
        String sql="select * from t_sleep where uId = 1";
        SQLiteDatabase db=openDB();
        Cursor cursor=db.rawQuery(sql,null);
        // Relies on the uId 1 row seeded by saveSleep. With no row, the column reads throw.
        cursor.moveToFirst();
        sleepArea.setSleepIn(cursor.getString(cursor.getColumnIndex("sleepIn")));
        sleepArea.setSleepOut(cursor.getString(cursor.getColumnIndex("sleepOut")));
        sleepArea.setuId(cursor.getInt(cursor.getColumnIndex("uId")));
        sleepArea.setIsOpen(cursor.getInt(cursor.getColumnIndex("isOpen")));
        sleepArea.setInQuarter(cursor.getInt(cursor.getColumnIndex("inQuarter")));
        sleepArea.setOutQuarter(cursor.getInt(cursor.getColumnIndex("outQuarter")));
        return sleepArea;
    }

    //修改用户信息
    public void updateUser(String key,String value){

        // key is spliced in as the column name, so it must name a tUser column; only value is
        // bound. The row is chosen by the preference userid.
        String sql="update tUser set "+key+" = ? where uId=?";
        SQLiteDatabase db=openDB();
        db.execSQL(sql,new Object[]{value,App.getInstance().mySharedPf.getInt("userid")});
    }

    //修改用户信息
    public void updateUser(User u){
        // Writes exactly these seven columns to the row of u.getuId(), not the preference userid.
        // Other fields of u are ignored.
        String sql="update tUser set sex=?,height=?,weight=?,birthday=?,goal=?,heightInch=?,weightInch=? where uId=?";
        SQLiteDatabase db=openDB();
        db.execSQL(sql, new Object[]{u.getSex(),u.getHeight(),u.getWeight(),u.getBirthday(),u.getGoal(),u.getHeightInch(),u.getWeightInch(),u.getuId()});
    }
    //获取用户信息
    public User getUser(int uId){
        String sql="select * from tUser where uId=?";
        SQLiteDatabase db=openDB();
        // The int id is bound as a string parameter. The method returns null when no row matches.
        Cursor cursor=db.rawQuery(sql,new String[]{uId+""});
        User user=null;
        if(cursor.moveToFirst()){
            user=new User();
            user.setuId(cursor.getInt(cursor.getColumnIndex("uId")));
            user.setPhone(cursor.getString(cursor.getColumnIndex("mobiphone")));
            user.setuName(cursor.getString(cursor.getColumnIndex("uName")));
            user.setPhotoUrl(cursor.getString(cursor.getColumnIndex("photoUrl")));
            user.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
            user.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
            user.setWeight(cursor.getInt(cursor.getColumnIndex("weight")));
            user.setHeight(cursor.getString(cursor.getColumnIndex("height")));
            user.setHeightInch(cursor.getString(cursor.getColumnIndex("heightInch")));
            user.setWeightInch(cursor.getInt(cursor.getColumnIndex("weightInch")));
            user.setGoal(cursor.getInt(cursor.getColumnIndex("goal")));
        }
        return user;
    }

    //获取体重,查不到时默认65
    public int getWeight(){
        String sql="select weight from tUser where uId=?";
        SQLiteDatabase db=openDB();
        Cursor cursor=db.rawQuery(sql,new String[]{App.getInstance().mySharedPf.getInt("userid")+""});
        // Falls back to 65 when no tUser row matches the preference userid.
        return cursor.moveToFirst()?cursor.getInt(cursor.getColumnIndex("weight")):65;
    }


    /**
     * 依据openid获取用户信息.
     */
    public User getUser(String openid){
        // Fills fewer fields than getUser(int): uId, goal, heightInch and weightInch stay unset.
        // If several rows share the openid, the first one is used.
        String sql="select * from tUser where openid=?";
        SQLiteDatabase db=openDB();
        Cursor cursor=db.rawQuery(sql,new String []{openid});
        User user=null;
        if(cursor.moveToFirst()){
            user=new User();
            user.setPhone(cursor.getString(cursor.getColumnIndex("mobiphone")));
            user.setuName(cursor.getString(cursor.getColumnIndex("uName")));
            user.setPhotoUrl(cursor.getString(cursor.getColumnIndex("photoUrl")));
            user.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
            user.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
            user.setWeight(cursor.getInt(cursor.getColumnIndex("weight")));
            user.setHeight(cursor.getString(cursor.getColumnIndex("height")));
        }
        return user;
    }
    //判断该用户是否存在
    public boolean isExistUser(int uId){
        // uId is an int, so the concatenated text can only be a number.
        String sql="select * from tUser where uId="+uId;
        SQLiteDatabase db=openDB();
        Cursor cursor=db.rawQuery(sql,null);
        return cursor.moveToFirst();
    }

    public boolean isExistUser(String openid){
        String sql="select * from tUser where openid=?";
        SQLiteDatabase db=openDB();
        // String.valueOf turns a null openid into the text "null", which then matches only rows
        // storing that text.
        Cursor cursor=db.rawQuery(sql,new String[]{String.valueOf(openid)});
        return cursor.moveToFirst();
    }

    public boolean isExistUser(){
        // True as soon as any user row exists.
        String sql="select * from tUser";
        SQLiteDatabase db=openDB();
        Cursor cursor=db.rawQuery(sql,null);
        return cursor.moveToFirst();
    }
    //----------------久坐提醒begin-------------------
    public boolean addSitClock(SitClock sc){
        boolean boo = true;
        // The reminder row belongs to the currently connected device id from preferences, not to a
        // field of sc.
        int deviceid = MySharedPf.getInstance(ctx).getInt("connectDeviceId");
        if (isSitClock(deviceid)){
            boo = updateSitClock(sc,deviceid);
        } else {
            // The day flags are summed to derive isOpen. For example, mon=1 with the others 0
            // gives sum 1 and isOpen 1, while all zeros give isOpen 0.
            int sum = sc.getSunday() + sc.getMonday()
                    +sc.getTuesday() + sc.getWednesday()
                    +sc.getThursday()+sc.getFriday() + sc.getSaturday();
            ContentValues cv=new ContentValues();
            cv.put("deviceid",deviceid);
            cv.put("startHour",sc.getStartHour());
            cv.put("endHour",sc.getEndHour());
            cv.put("sun",sc.getSunday());
            cv.put("mon",sc.getMonday());
            cv.put("tue",sc.getTuesday());
            cv.put("wed",sc.getWednesday());
            cv.put("thu",sc.getThursday());
            cv.put("fri",sc.getFriday());
            cv.put("sat",sc.getSaturday());
            cv.put("circle",sc.getCircle());
            cv.put("isOpen", sum == 0 ? 0 : 1);//有一天开启就是开启
            // insert returns -1 on failure, which makes the result false.
            long id=openDB().insert("t_sit", null, cv);
            boo = id > 0;
        }
        return boo;
    }

    public SitClock getSitClock(int deviceId){
        SitClock sc = null;
        // Reads the first row for the device and returns null when there is none.
        String sql="select * from t_sit where deviceid=" + deviceId;
        SQLiteDatabase db=openDB();
        Cursor cursor=db.rawQuery(sql,null);
        if(cursor.moveToNext()) {
            sc = new SitClock();
            sc.setDeviceId(cursor.getInt(cursor.getColumnIndex("deviceid")));
            sc.setStartHour(cursor.getInt(cursor.getColumnIndex("startHour")));
            sc.setEndHour(cursor.getInt(cursor.getColumnIndex("endHour")));
            sc.setSunday(cursor.getInt(cursor.getColumnIndex("sun")));
            sc.setMonday(cursor.getInt(cursor.getColumnIndex("mon")));
            sc.setTuesday(cursor.getInt(cursor.getColumnIndex("tue")));
            sc.setWednesday(cursor.getInt(cursor.getColumnIndex("wed")));
            sc.setThursday(cursor.getInt(cursor.getColumnIndex("thu")));
            sc.setFriday(cursor.getInt(cursor.getColumnIndex("fri")));
            sc.setSaturday(cursor.getInt(cursor.getColumnIndex("sat")));
            sc.setCircle(cursor.getInt(cursor.getColumnIndex("circle")));
            sc.setIsOpen(cursor.getInt(cursor.getColumnIndex("isOpen")));
        }

        return sc;
    }

    /**
     * isOpen is recomputed from the day flags with the same rule as addSitClock, so any isOpen
     * value on sc is not written.
     */
    public boolean updateSitClock(SitClock sc,int deviceid){
        boolean boo = true;
        ContentValues cv=new ContentValues();
        cv.put("startHour",sc.getStartHour());
        cv.put("endHour",sc.getEndHour());
        cv.put("sun",sc.getSunday());
        cv.put("mon",sc.getMonday());
        cv.put("tue",sc.getTuesday());
        cv.put("wed",sc.getWednesday());
        cv.put("thu",sc.getThursday());
        cv.put("fri",sc.getFriday());
        cv.put("sat",sc.getSaturday());
        cv.put("circle",sc.getCircle());
        cv.put("isOpen", (sc.getSunday() + sc.getMonday()
                +sc.getTuesday() + sc.getWednesday()
                +sc.getThursday()+sc.getFriday() + sc.getSaturday()) == 0 ? 0 : 1);

        SQLiteDatabase db=openDB();

        // The affected-row count is stored in a long, and the method returns false when no row
        // exists for deviceid.
        long id=db.update("t_sit", cv, " deviceid=?", new String[]{deviceid+""});
        boo = id > 0;
        return boo;
    }

    /**
     * Sets isOpen directly and leaves the day flags untouched, so the flag can differ from what
     * the day-sum rule would give.
     */
    public void updateSitClock(int isOpen,int deviceid){
        String sql="update t_sit set isOpen = " + isOpen
                   + " where deviceid=" + deviceid;
        SQLiteDatabase db=openDB();
        db.execSQL(sql);
    }

    public boolean isSitClock(int deviceId){
        // Selects only deviceid, which is enough to test whether a row exists for this device.
        String sql="select deviceid from t_sit where deviceid=" + deviceId;
        SQLiteDatabase db=openDB();
        Cursor cursor=db.rawQuery(sql,null);
        return cursor.moveToNext();
    }
    //---------------久坐提醒end--------------------
}
