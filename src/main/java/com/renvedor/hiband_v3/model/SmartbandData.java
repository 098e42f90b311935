/*
 * Holds one day's smartband record (identifiers, base date, sync state, activity totals and sleep
 * fields) and derives that day's sleep summary from raw quarter-hour sleep slices. CalculateSleep
 * reads the sleep JSON of yesterday's and today's records. It walks yesterday's slices from
 * quarter 72 onward, then today's slices before quarter 72, as one continuous night, and groups
 * adjacent slices of equal quality into segments. Segments survive only inside blocks spanning at
 * least two quarters. The kept ones are totalled into quality 1, quality 2 and gap minutes, gaps
 * over ten minutes become inserted wake segments, and everything is written back through today's
 * setters, including the segment list as JSON.
 */
package com.renvedor.hiband_v3.model;

import android.util.Log;

import com.renvedor.hiband_v3.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.JavaType;

public class SmartbandData {
	private String id;
	private String uid;
	private int deviceid;
	/**
	 * Base day for sleep slices: CalculateSleep clones it and sets only hour and minute from each
	 * quarter index, so its other fields, such as seconds, pass into the segment times unchanged.
	 */
	private Calendar date;
	private String dataDate;
	public static final int sync_wait=1;//可同步状态
	public static final int sync_finish=2;//已同步状态
	private int syncState;//同步状态
	
	private int stepsTotle;
	private int distanceTotle;
	private int calorieTotle;
	private String sportsJsonArray;
	
	private int sleepMinutes;//睡眠总时长
	private int sleepDeepMinutes;//深睡眠时长
	private int sleepLightMinutes;//浅睡眠时长
	private int wakeTimes;//醒来次数
	private int sleepWakeMinures;//醒来时长
	private String sleepStartTime;//入睡时间
	private String sleepEndTime;//起床时间
	/**
	 * Written by CalculateSleep as the JSON of the kept segments, with quality 1 and 2 for sleep
	 * segments and 3 for inserted wake gaps.
	 */
	private String sleepCalJsonArray;//list<Smartband_sleepCalitem>
	/**
	 * Input for CalculateSleep: a JSON array of slices, each carrying a quarter index and eight
	 * flag values FF through MM.
	 */
	private String sleepJsonArray;//list<Smartband_sleepitem>
	/**
	 * Results go only to dataToday, which must be non-null; dataYesday may be null, and then only
	 * today's slices before quarter 72 are used. Any exception, such as a parse failure or a null
	 * dataToday, is printed and not rethrown.
	 */
	public static void CalculateSleep(SmartbandData dataToday,SmartbandData dataYesday){
		   try{
			   ObjectMapper m = new ObjectMapper();
		       // Describes ArrayList<Smartband_sleepitem> for Jackson, since a plain class literal
		       // cannot carry the element type.
		       JavaType t = m.getTypeFactory().constructParametricType(ArrayList.class, Smartband_sleepitem.class);
		       List<Smartband_sleepitem> listYesday =null;
		       List<Smartband_sleepitem> listToday =null;
		       if(dataYesday!=null){
		    	   listYesday=m.readValue(dataYesday.getSleepJsonArray(), t);
		       }
		       if(dataToday!=null){
		    	   listToday=m.readValue(dataToday.getSleepJsonArray(), t);
		       }
		       // 睡眠计算
			   int wakeTimes=0;//醒来次数
			   int sleepMinutes=0;//睡眠总时长
			   int sleepDeepMinutes=0;//深睡时长
			   int sleepLightMinutes=0;//浅睡时长
			   int sleepWakeMinures=0;//醒来时长
			   Calendar sleepStartTime=null;//入睡时间
			   Calendar sleepEndTime=null;//醒来时间
			   
			   // list_cals collects segments of kept blocks; list_cals_temp parks the finished
			   // segments of the current block until the block proves long enough to keep.
			   List<Smartband_sleepCalitem> list_cals=new ArrayList<Smartband_sleepCalitem>();
			   List<Smartband_sleepCalitem> list_cals_temp=new ArrayList<Smartband_sleepCalitem>();// 临时存储

			   // The open segment: adjacent slices with the same quality extend its end time
			   // instead of creating new segments.
			   Smartband_sleepCalitem calitem_temp=null;
			   // startQuarter is where the current block began and lastQuarter the last non-break
			   // slice; a span of at least 2 between them keeps a block, and a gap above 1 before
			   // the next slice ends it.
			   int startQuarter=-1;//记录开始时间
			   int lastQuarter=-1;//记录上一次结束时间
			   int startQuarter_temp=-1;//记录开始时间
			   
		       // Slices are handled in list order and gaps are measured between consecutive ones,
		       // so the grouping relies on ascending quarter indexes.
		       if(listYesday!=null&&listYesday.size()>0)
		       for(Smartband_sleepitem sleepitem : listYesday){
		    	   if(sleepitem.getQuarter()<72){
		    		   continue;//忽略18点之前的时间片
		    	   }
		    	   // Clone so the record's own date stays unchanged; quarter q maps to hour q/4
		    	   // and minute (q%4)*15, so 75 gives 18:45.
		    	   Calendar timeT=(Calendar) dataYesday.getDate().clone();
                   timeT.set(Calendar.HOUR_OF_DAY,sleepitem.getQuarter()/4);
       			   timeT.set(Calendar.MINUTE, (sleepitem.getQuarter()%4)*15);
                   // Each of the eight flags adds to count1 when it is 1 and to count2 when it is
                   // 2; other values add to neither.
                   int count1 = 0;//计算深睡标志
                   int count2 = 0;//计算浅睡标志
                   if (sleepitem.getFF() == 1) {
                        count1+=1;
                   } else if (sleepitem.getFF() == 2) {
                        count2+=1;
                   }
                   if (sleepitem.getGG() == 1) {
                        count1+=1;
                   } else if (sleepitem.getGG() == 2) {
                        count2+=1;
                   }
                   if (sleepitem.getHH() == 1) {
                        count1+=1;
                   } else if (sleepitem.getHH() == 2) {
                        count2+=1;
                   }
                   if (sleepitem.getII() == 1) {
                        count1+=1;
                   } else if (sleepitem.getII() == 2) {
                        count2+=1;
                   }
                   if (sleepitem.getJJ() == 1) {
                        count1+=1;
                   } else if (sleepitem.getJJ() == 2) {
                        count2+=1;
                   }
                   if (sleepitem.getKK() == 1) {
                        count1+=1;
                   } else if (sleepitem.getKK() == 2) {
                        count2+=1;
                   }
                   if (sleepitem.getLL() == 1) {
                        count1+=1;
                   } else if (sleepitem.getLL() == 2) {
                        count2+=1;
                   }
                   if (sleepitem.getMM() == 1) {
                        count1+=1;
                   } else if (sleepitem.getMM() == 2) {
                        count2+=1;
                   }
                   // A slice with four or more flags equal to 1 is a break. The open block is kept
                   // only if this slice is more than one quarter after lastQuarter and the block
                   // spans at least two quarters; otherwise it is dropped. Afterwards nothing is
                   // open, and lastQuarter stays at the last non-break slice.
                   if (count1 >= 4) {// 4个以上深睡
                	   //判断占位时间满足两个时间片，否则废弃时间片
        	    	   if(sleepitem.getQuarter()-lastQuarter>1&&lastQuarter-startQuarter>=2){//记录之前的时间片
        	    		   list_cals.addAll(list_cals_temp);
        	    		   if(calitem_temp!=null)
        	    		   list_cals.add(calitem_temp);
        	    	   }
                	   calitem_temp=null;
                	   list_cals_temp.clear();
                       continue;
                   }
                   int quality = 1; //当前时间片质量
                   // Example: count1=0 with count2=1 gives quality 2; count1=0 with count2=2, or
                   // count1 from 1 to 3, gives quality 1.
                   if (count1 <= 0 && count2 < 2) { // 0个深睡,0-1个浅睡
                        quality = 2; // 2-浅睡
                   } else {
                        quality = 1; // 1-深睡
                   }
    	    	   //判断占位时间满足两个时间片，否则废弃时间片
    	    	   if(calitem_temp!=null&&(sleepitem.getQuarter()-lastQuarter<=1||lastQuarter-startQuarter>=2)){//记录之前的时间片
    	    		   // Reachable here only when the block spans at least two quarters, so it is
    	    		   // committed before a new block starts at this slice; e.g. startQuarter 76,
    	    		   // lastQuarter 80 and slice 84 give gap 4, span 4, and the block is saved.
    	    		   if(sleepitem.getQuarter()-lastQuarter>1){//占位时间大于一个时间片时记录，并重新开始
         	    		   list_cals.addAll(list_cals_temp);
         	    		   list_cals.add(calitem_temp);
            			   startQuarter=sleepitem.getQuarter();
            			   startQuarter_temp=startQuarter;
            			   list_cals_temp.clear();
            			   calitem_temp=new Smartband_sleepCalitem();
       				       calitem_temp.setSleepQualityAvg(quality);
        		    	   calitem_temp.setTimeStart(TimeUtil.format((Calendar) timeT.clone()));
        	    		   Calendar timeE=(Calendar) timeT.clone();
        	    		   timeE.add(Calendar.MINUTE, 15);
      					   calitem_temp.setTimeEnd(TimeUtil.format(timeE));
            		   }else if(calitem_temp.getSleepQualityAvg()==quality){
        	    		   Calendar timeE=(Calendar) timeT.clone();
        	    		   timeE.add(Calendar.MINUTE, 15);
        				   calitem_temp.setTimeEnd(TimeUtil.format(timeE));
            		   }else if(calitem_temp.getSleepQualityAvg()!=quality){//质量变化时
          			       list_cals_temp.add(calitem_temp);
          			       startQuarter_temp=sleepitem.getQuarter();
            			   calitem_temp=new Smartband_sleepCalitem();
       				       calitem_temp.setSleepQualityAvg(quality);
        		    	   calitem_temp.setTimeStart(TimeUtil.format((Calendar) timeT.clone()));
        	    		   Calendar timeE=(Calendar) timeT.clone();
        	    		   timeE.add(Calendar.MINUTE, 15);
         				   calitem_temp.setTimeEnd(TimeUtil.format(timeE));
            		   }
    	    	   }else{
    	    	       // No open segment, or a gap after a block too short to keep (e.g.
    	    	       // startQuarter 80, lastQuarter 81, slice 85): the short block and its
    	    	       // parked segments are discarded and a new block starts here.
    	    	       startQuarter=sleepitem.getQuarter();
    	    	       startQuarter_temp=startQuarter;
          			   list_cals_temp.clear();
       				   calitem_temp=new Smartband_sleepCalitem();
       			       calitem_temp.setSleepQualityAvg(quality);
        		       calitem_temp.setTimeStart(TimeUtil.format((Calendar) timeT.clone()));
        	    	   Calendar timeE=(Calendar) timeT.clone();
        	    	   timeE.add(Calendar.MINUTE, 15);
        			   calitem_temp.setTimeEnd(TimeUtil.format(timeE));
    	    	   }
    	    	   // Only non-break slices reach this point, because breaks continue earlier.
    	    	   lastQuarter=sleepitem.getQuarter();
		       }
		       
		       if(listToday!=null&&listToday.size()>0){
		    	   //换算为相对今天的时间片序号
		    	   if(calitem_temp!=null){
		    		   // Rebase onto today's numbering so the night runs on: yesterday's 95
		    		   // becomes -1, and today's quarter 0 then has a gap of 1 and extends the
		    		   // block. This is skipped with no open segment, since the next slice then
		    		   // starts a fresh block anyway.
		    		   startQuarter=startQuarter-96;
		    		   startQuarter_temp=startQuarter_temp-96;
		    		   lastQuarter=lastQuarter-96;
		    	   }
		    	   // Same classification and grouping as the loop over yesterday, applied to
		    	   // today's slices and timed from today's date.
		    	   for(Smartband_sleepitem sleepitem : listToday){
		    	    if(sleepitem.getQuarter()>=72){
		    		   continue;//忽略18点之后的时间片
		    	    }
		    	   Calendar timeT=(Calendar) dataToday.getDate().clone();
                   timeT.set(Calendar.HOUR_OF_DAY,sleepitem.getQuarter()/4);
       			   timeT.set(Calendar.MINUTE, (sleepitem.getQuarter()%4)*15);
                   int count1 = 0;//计算深睡标志
                   int count2 = 0;//计算浅睡标志
                   if (sleepitem.getFF() == 1) {
                        count1+=1;
                   } else if (sleepitem.getFF() == 2) {
                        count2+=1;
                   }
                   if (sleepitem.getGG() == 1) {
                        count1+=1;
                   } else if (sleepitem.getGG() == 2) {
                        count2+=1;
                   }
                   if (sleepitem.getHH() == 1) {
                        count1+=1;
                   } else if (sleepitem.getHH() == 2) {
                        count2+=1;
                   }
                   if (sleepitem.getII() == 1) {
                        count1+=1;
                   } else if (sleepitem.getII() == 2) {
                        count2+=1;
                   }
                   if (sleepitem.getJJ() == 1) {
                        count1+=1;
                   } else if (sleepitem.getJJ() == 2) {
                        count2+=1;
                   }
                   if (sleepitem.getKK() == 1) {
                        count1+=1;
                   } else if (sleepitem.getKK() == 2) {
                        count2+=1;
                   }
                   if (sleepitem.getLL() == 1) {
                        count1+=1;
                   } else if (sleepitem.getLL() == 2) {
                        count2+=1;
                   }
                   if (sleepitem.getMM() == 1) {
                        count1+=1;
                   } else if (sleepitem.getMM() == 2) {
                        count2+=1;
                   }
                   if (count1 >= 4) {// 4个以上深睡
                	   //判断占位时间满足两个时间片，否则废弃时间片
        	    	   if(sleepitem.getQuarter()-lastQuarter>1&&lastQuarter-startQuarter>=2){//记录之前的时间片
        	    		   list_cals.addAll(list_cals_temp);
        	    		   if(calitem_temp!=null)
        	    		   list_cals.add(calitem_temp);
        	    	   }
                	   calitem_temp=null;
                	   list_cals_temp.clear();
                       continue;
                   }
                   int quality = 1; //当前时间片质量
                   if (count1 <= 0 && count2 < 2) { // 0个深睡,0-1个浅睡
                        quality = 2; // 2-浅睡
                   } else {
                        quality = 1; // 1-深睡
                   }
    	    	   //判断占位时间满足两个时间片，否则废弃时间片，并记录当前时间片质量信息
    	    	   if(calitem_temp!=null&&(sleepitem.getQuarter()-lastQuarter<=1||lastQuarter-startQuarter>=2)){//记录之前的时间片
    	    		   if(sleepitem.getQuarter()-lastQuarter>1){//占位时间大于一个时间片时记录，并重新开始
        	    		   list_cals.addAll(list_cals_temp);
        	    		   list_cals.add(calitem_temp);
            			   startQuarter=sleepitem.getQuarter();
            			   list_cals_temp.clear();
            			   calitem_temp=new Smartband_sleepCalitem();
       				       calitem_temp.setSleepQualityAvg(quality);
        		    	   calitem_temp.setTimeStart(TimeUtil.format((Calendar) timeT.clone()));
        	    		   Calendar timeE=(Calendar) timeT.clone();
        	    		   timeE.add(Calendar.MINUTE, 15);
      					   calitem_temp.setTimeEnd(TimeUtil.format(timeE));
            		   }else if(calitem_temp.getSleepQualityAvg()==quality){
        	    		   Calendar timeE=(Calendar) timeT.clone();
        	    		   timeE.add(Calendar.MINUTE, 15);
        				   calitem_temp.setTimeEnd(TimeUtil.format(timeE));
            		   }else if(calitem_temp.getSleepQualityAvg()!=quality){//质量变化时
          			       list_cals_temp.add(calitem_temp);
          			       startQuarter_temp=sleepitem.getQuarter();
            			   calitem_temp=new Smartband_sleepCalitem();
       				       calitem_temp.setSleepQualityAvg(quality);
        		    	   calitem_temp.setTimeStart(TimeUtil.format((Calendar) timeT.clone()));
        	    		   Calendar timeE=(Calendar) timeT.clone();
        	    		   timeE.add(Calendar.MINUTE, 15);
         				   calitem_temp.setTimeEnd(TimeUtil.format(timeE));
            		   }
    	    	   }else{
    	    	       startQuarter=sleepitem.getQuarter();
          			   list_cals_temp.clear();
       				   calitem_temp=new Smartband_sleepCalitem();
       			       calitem_temp.setSleepQualityAvg(quality);
        		       calitem_temp.setTimeStart(TimeUtil.format((Calendar) timeT.clone()));
        	    	   Calendar timeE=(Calendar) timeT.clone();
        	    	   timeE.add(Calendar.MINUTE, 15);
        			   calitem_temp.setTimeEnd(TimeUtil.format(timeE));
    	    	   }
    	    	   lastQuarter=sleepitem.getQuarter();
		         }
		       }
		       
			   // Close the segment still open after both loops under the same length rule: a block
			   // from 88 to 91 is kept, one from 88 to 89 is dropped.
			   if (calitem_temp!=null&&lastQuarter - startQuarter >= 2){//记录最后一个时间片
				   list_cals.addAll(list_cals_temp);
				   list_cals.add(calitem_temp);
			   }  
			   
			   // Set when the first kept segment has quality 1; that segment is left out of the
			   // totals and removed before the start time is taken.
			   boolean deep=false;
			   //判定计算时间，对时间片重新划分
			   if(list_cals.size()>0){
				   for(int i=0;i<list_cals.size();i++){
				      Smartband_sleepCalitem item=list_cals.get(i);
				      if(item.getSleepQualityAvg()==1){
				    	  if(i==0){//可忽略数据
				    		  deep=true;
				    	  }else{
                         	// Segment length in minutes from TimeUtil.compareMinutes of end and
                         	// start; a quality 1 segment of 120 minutes or more after the first
                         	// one aborts before anything is written to dataToday.
                         	int time=TimeUtil.compareMinutes(item.getTimeEnd(), item.getTimeStart());
                         	if(time>=120){//深睡超过2小时数据可疑，返回
                         		Log.i("SmartbandData","深睡超过2小时");
                         		return;
                         	}
                         	sleepDeepMinutes=sleepDeepMinutes+time;
                         }
				      }else if(item.getSleepQualityAvg()==2){
                         	// Quality 2 segments add their length to the light total with no
                         	// length limit.
                         	sleepLightMinutes=sleepLightMinutes+TimeUtil.compareMinutes(item.getTimeEnd(), item.getTimeStart());
				      }   
				   }
				   if(deep)
				     list_cals.remove(0);
				   // Sleep runs from the start of the first kept segment to the end of the last,
				   // after a leading quality 1 segment is removed.
				   sleepStartTime=TimeUtil.prease(list_cals.get(0).getTimeStart());
				   sleepEndTime=TimeUtil.prease(list_cals.get(list_cals.size()-1).getTimeEnd());
			   }
			   // Total sleep counts only segment minutes, not the gaps between segments.
			   sleepMinutes=sleepDeepMinutes+sleepLightMinutes;
			   
			   // Every gap between consecutive segments adds to sleepWakeMinures, but only gaps
			   // over 10 minutes count as wakings and get a quality 3 segment. Example: one
			   // segment ends 01:00 and the next starts 01:30, so tspan is 30, wakeTimes rises by
			   // one and a wake segment from 01:00 to 01:30 is inserted between them.
			   for(int i=1;i<list_cals.size();i++){//判断醒来时间
				   int tspan=TimeUtil.compareMinutes(list_cals.get(i).getTimeStart(),list_cals.get(i-1).getTimeEnd());
				   sleepWakeMinures+=tspan;
				   if(tspan>10){//睡眠时超过10分钟视为醒来
					   wakeTimes++;
					   Smartband_sleepCalitem awakeItem=new Smartband_sleepCalitem();
					   awakeItem.setSleepQualityAvg(3);
					   awakeItem.setTimeStart(list_cals.get(i-1).getTimeEnd());
					   awakeItem.setTimeEnd(list_cals.get(i).getTimeStart());
					   list_cals.add(i,awakeItem);
					   // Insertion shifts the later sleep segment to i+1; this step plus the
					   // loop's i++ moves past it, so the new wake segment is never measured as a
					   // gap.
					   i=i+1;
				   }
			   }
			   // Reached only when no quality 1 segment was rejected; these totals overwrite
			   // dataToday's values, and are zero when no segment was kept.
			   dataToday.setWakeTimes(wakeTimes);
			   dataToday.setSleepMinutes(sleepMinutes);
			   dataToday.setSleepDeepMinutes(sleepDeepMinutes);
			   dataToday.setSleepLightMinutes(sleepLightMinutes);
			   dataToday.setSleepWakeMinures(sleepWakeMinures);
			   // With no kept segment the times stay null, so dataToday keeps its earlier start
			   // and end times.
			   if(sleepStartTime!=null)
			    dataToday.setSleepStartTime(TimeUtil.format(sleepStartTime));
			   if(sleepEndTime!=null)
			    dataToday.setSleepEndTime(TimeUtil.format(sleepEndTime));
			   // The stored list includes the inserted quality 3 wake segments.
			   String json_cals=m.writeValueAsString(list_cals);
			   dataToday.setSleepCalJsonArray(json_cals);
			   
		   }catch(Exception e){
			   // Errors are printed only; fields already set on dataToday before the failure keep
			   // their new values.
			   e.printStackTrace();
		   }
	}
	
	public int getDeviceid() {
		return deviceid;
	}
	public void setDeviceid(int deviceid) {
		this.deviceid = deviceid;
	}
	
	public String getDataDate() {
		return dataDate;
	}

	public void setDataDate(String dataDate) {
		this.dataDate = dataDate;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	/**
	 * Returns the stored Calendar itself; CalculateSleep clones it before changing hour and
	 * minute, but changes made by a caller alter the record.
	 */
	public Calendar getDate() {
		return date;
	}
	public void setDate(Calendar date) {
		this.date = date;
	}
	public int getSyncState() {
		return syncState;
	}
	public void setSyncState(int syncState) {
		this.syncState = syncState;
	}
	public int getStepsTotle() {
		return stepsTotle;
	}
	public void setStepsTotle(int stepsTotle) {
		this.stepsTotle = stepsTotle;
	}
	public int getDistanceTotle() {
		return distanceTotle;
	}
	public void setDistanceTotle(int distanceTotle) {
		this.distanceTotle = distanceTotle;
	}
	public int getCalorieTotle() {
		return calorieTotle;
	}
	public void setCalorieTotle(int calorieTotle) {
		this.calorieTotle = calorieTotle;
	}
	public String getSportsJsonArray() {
		return sportsJsonArray;
	}
	public void setSportsJsonArray(String sportsJsonArray) {
		this.sportsJsonArray = sportsJsonArray;
	}
	public int getSleepMinutes() {
		return sleepMinutes;
	}
	public void setSleepMinutes(int sleepMinutes) {
		this.sleepMinutes = sleepMinutes;
	}
	public int getSleepDeepMinutes() {
		return sleepDeepMinutes;
	}
	public void setSleepDeepMinutes(int sleepDeepMinutes) {
		this.sleepDeepMinutes = sleepDeepMinutes;
	}
	public int getSleepLightMinutes() {
		return sleepLightMinutes;
	}
	public void setSleepLightMinutes(int sleepLightMinutes) {
		this.sleepLightMinutes = sleepLightMinutes;
	}
	public int getSleepWakeMinures() {
		return sleepWakeMinures;
	}
	public void setSleepWakeMinures(int sleepWakeMinures) {
		this.sleepWakeMinures = sleepWakeMinures;
	}
	public String getSleepStartTime() {
		return sleepStartTime;
	}
	public void setSleepStartTime(String sleepStartTime) {
		this.sleepStartTime = sleepStartTime;
	}
	public String getSleepEndTime() {
		return sleepEndTime;
	}
	public void setSleepEndTime(String sleepEndTime) {
		this.sleepEndTime = sleepEndTime;
	}
	public String getSleepCalJsonArray() {
		return sleepCalJsonArray;
	}
	public void setSleepCalJsonArray(String sleepCalJsonArray) {
		this.sleepCalJsonArray = sleepCalJsonArray;
	}
	public String getSleepJsonArray() {
		return sleepJsonArray;
	}
	public void setSleepJsonArray(String sleepJsonArray) {
		this.sleepJsonArray = sleepJsonArray;
	}

	public int getWakeTimes() {
		return wakeTimes;
	}
	public void setWakeTimes(int wakeTimes) {
		this.wakeTimes = wakeTimes;
	}
	
}
