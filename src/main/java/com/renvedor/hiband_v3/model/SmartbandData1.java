/*
 * Holds one day's band summary for a user and device: activity totals, a sports JSON string, sleep
 * figures and a sync state. It also provides CalculateSleep, which derives a night's sleep from
 * quarter-hour records. CalculateSleep reads records from the previous day and the current day,
 * grades each quarter as deep, light or awake from its summed readings, and merges runs of equal
 * grade into time segments. It then writes the minute totals, the start and end times and the
 * segment list as JSON onto the current day's record. The previous day's records are processed
 * first because one open segment carries across midnight into the current day.
 */
package com.renvedor.hiband_v3.model;

import com.renvedor.hiband_v3.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.JavaType;

public class SmartbandData1
{
	/**
	 * Sync-state values for syncState; this class stores syncState as a plain int and never checks
	 * it against them.
	 */
	public static final int sync_wait = 1;
	public static final int sync_finish = 2;

	private String id;
	private String uid;
	private Calendar date;

	private int syncState;

	// 活动相关数据
	private int stepsTotle;
	private int distanceTotle;
	private int calorieTotle;

	// 运动相关的数据
	private String sportsJsonArray;

	// 睡眠相关的数据
	// 总的睡眠时间
	private int sleepMinutes;
	// 深睡眠时间
	private int sleepDeepMinutes;
	// 浅睡眠时间
	private int sleepLightMinutes;
	// 清醒明
	private int sleepWakeMinures;
	// 开始睡眠时间
	private String sleepStartTime;
	// 结束睡眠时间
	private String sleepEndTime;
	// 睡眠质量的List 代表您的睡眠状态 1：深睡，2：浅睡，3：清醒
	private String sleepCalJsonArray;

	// 睡眠的数据
	private String sleepJsonArray;

	private int deviceid;
	private String dataDate;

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

	/**
	 * Only dataToday is written; dataYesday is only read. endQuarter is an exclusive cutoff for
	 * today's quarters, and -1 stands for 40 (10:00). Any exception is caught and printed, so the
	 * caller gets no signal, and dataToday may be left unchanged or only partly updated.
	 */
	public static void CalculateSleep(SmartbandData dataToday,
                                      SmartbandData dataYesday, int endQuarter)
	{

		try
		{
			ObjectMapper mapper = new ObjectMapper();

			// Builds the ArrayList<Smartband_sleepitem> type so that Jackson yields typed items
			// rather than generic maps.
			JavaType javatype = mapper.getTypeFactory()
					.constructParametricType(ArrayList.class,
							Smartband_sleepitem.class);

			List<Smartband_sleepitem> listYesday = mapper
					.readValue(dataYesday.getSleepJsonArray(), javatype);
			List<Smartband_sleepitem> listToday = mapper
					.readValue(dataToday.getSleepJsonArray(), javatype);
			// 单位是分钟
			Calendar sleepStartTime = null;
			Calendar sleepEndTime = null;
			int sleepMinutes = 0;
			int sleepDeepMinutes = 0;
			int sleepLightMinutes = 0;
			int sleepWakeMinures = 0;
			// list_cals collects finished segments and calitem is the open one. Both loops share
			// calitem, so a run of equal grade that crosses midnight stays a single segment.
			List<Smartband_sleepCalitem> list_cals = new ArrayList<Smartband_sleepCalitem>();
			Smartband_sleepCalitem calitem = null;

			if (listYesday != null && listYesday.size() > 0)
			{
				for (Smartband_sleepitem item : listYesday)
				{
					// Only quarters from 20:00 on the previous day count: quarter 80 gives 80/4 =
					// 20 h and (80%4)*15 = 0 min, and quarter 81 gives 20:15.
					if (item.getQuarter() >= 80)//20:00
					{
						int quality = 0;

						// The date is cloned so that setting the hour and minute leaves the
						// record's own Calendar untouched.
						Calendar timeT = (Calendar) dataYesday.getDate()
								.clone();
						timeT.set(Calendar.HOUR_OF_DAY, item.getQuarter() / 4);
						timeT.set(Calendar.MINUTE, (item.getQuarter() % 4) * 15);

						// The grade comes from the sum of the quarter's eight readings; readings
						// of zero add nothing.
						int sum = 0;
						int count = 0;
						if (item.getFF() != 0)
						{
							sum += item.getFF();
							count++;
						}
						if (item.getGG() != 0)
						{
							sum += item.getGG();
							count++;
						}
						if (item.getHH() != 0)
						{
							sum += item.getHH();
							count++;
						}
						if (item.getII() != 0)
						{
							sum += item.getII();
							count++;
						}
						if (item.getJJ() != 0)
						{
							sum += item.getJJ();
							count++;
						}
						if (item.getKK() != 0)
						{
							sum += item.getKK();
							count++;
						}
						if (item.getLL() != 0)
						{
							sum += item.getLL();
							count++;
						}
						if (item.getMM() != 0)
						{
							sum += item.getMM();
							count++;
						}
						// 按15分钟内的活动量之和划分睡眠质量
						if (sum <= 8)
						{
							// A sum of 8 or less is deep (1), for example readings 3 and 5. A sum
							// of 9 to 24 is light (2), and 25 or more is awake (3). Each quarter
							// adds 15 minutes to exactly one of the three totals.
							quality = 1;

							sleepDeepMinutes += 15;

						} else if (sum < 25)
						{
							quality = 2;

							sleepLightMinutes += 15;
						} else
						{
							quality = 3;

							sleepWakeMinures += 15;
						}

						{

							// With no open segment, start one spanning this quarter, from its
							// start to 15 minutes later.
							if (calitem == null)
							{
								calitem = new Smartband_sleepCalitem();
								calitem.setSleepQualityAvg(quality);
								calitem.setTimeStart(TimeUtil
										.format((Calendar) timeT.clone()));
								Calendar timeEnd = (Calendar) timeT.clone();
								timeEnd.add(Calendar.MINUTE, 15);

								calitem.setTimeEnd(TimeUtil.format(timeEnd));
							} else
							{

								// The same grade only moves the open segment's end to this
								// quarter's end. Adjacency is not checked, so quarters skipped
								// between two equal grades fall inside the segment.
								if (calitem.getSleepQualityAvg() == quality)
								{
									Calendar timeEnd = (Calendar) timeT.clone();
									TimeUtil.format(timeEnd);
									timeEnd.add(Calendar.MINUTE, 15);
									calitem.setTimeEnd(TimeUtil
											.format(timeEnd));
								} else if (calitem.getSleepQualityAvg() != quality)
								{
									// When the grade changes, the open segment is stored and a new
									// one starts at this quarter.
									list_cals.add(calitem);

									calitem = new Smartband_sleepCalitem();
									calitem.setSleepQualityAvg(quality);
									calitem.setTimeStart(TimeUtil
											.format((Calendar) timeT.clone()));
									Calendar timeEnd = (Calendar) timeT.clone();
									TimeUtil.format(timeEnd);
									timeEnd.add(Calendar.MINUTE, 15);
									calitem.setTimeEnd(TimeUtil
											.format(timeEnd));
								}
							}
						}
					}
				}
			}

			if (listToday != null && listToday.size() > 0)
			{
				for (Smartband_sleepitem item : listToday)
				{
					// -1 becomes 40, so only today's quarters before 10:00 count.
					if(endQuarter==-1)
					{
						endQuarter = 10*4;
					}
					
					boolean canOk = false;
					
					
					// The cutoff is exclusive: with endQuarter 40, quarter 39 (09:45) counts and
					// quarter 40 does not.
					if (item.getQuarter() < endQuarter )
					{
						canOk = true;
					}
					
					if (canOk)
					{
						int quality = 0;

						int quarter = item.getQuarter();
						TimeUtil.format(dataToday.getDate());
						Calendar timeT = (Calendar) dataToday.getDate()
								.clone();
						TimeUtil.format(timeT);
						// Same conversion as for yesterday, applied to today's date: quarter 37
						// gives 9 h and 15 min.
						timeT.set(Calendar.HOUR_OF_DAY, quarter / 4);
						TimeUtil.format(timeT);
						timeT.set(Calendar.MINUTE, (quarter % 4) * 15);
						TimeUtil.format(timeT);
						
						

						int sum = 0;
						int count = 0;
						if (item.getFF() != 0)
						{
							sum += item.getFF();
							count++;
						}
						if (item.getGG() != 0)
						{
							sum += item.getGG();
							count++;
						}
						if (item.getHH() != 0)
						{
							sum += item.getHH();
							count++;
						}
						if (item.getII() != 0)
						{
							sum += item.getII();
							count++;
						}
						if (item.getJJ() != 0)
						{
							sum += item.getJJ();
							count++;
						}
						if (item.getKK() != 0)
						{
							sum += item.getKK();
							count++;
						}
						if (item.getLL() != 0)
						{
							sum += item.getLL();
							count++;
						}
						if (item.getMM() != 0)
						{
							sum += item.getMM();
							count++;
						}
						// 按15分钟内的活动量之和划分睡眠质量
						if (sum <= 8)
						{
							quality = 1;

							sleepDeepMinutes += 15;

						} else if (sum < 25)
						{
							quality = 2;

							sleepLightMinutes += 15;
						} else
						{
							quality = 3;

							sleepWakeMinures += 15;
						}

						{

							// Merging works as in the first loop, but calitem may still be open
							// from yesterday's last quarter.
							if (calitem == null)
							{
								calitem = new Smartband_sleepCalitem();
								calitem.setSleepQualityAvg(quality);
								calitem.setTimeStart(TimeUtil
										.format((Calendar) timeT.clone()));
								Calendar timeEnd = (Calendar) timeT.clone();
								timeEnd.add(Calendar.MINUTE, 15);
								calitem.setTimeEnd(TimeUtil.format(timeEnd));
							} else
							{

								if (calitem.getSleepQualityAvg() == quality)
								{
									Calendar timeEnd = (Calendar) timeT.clone();
									TimeUtil.format(timeEnd);
									timeEnd.add(Calendar.MINUTE, 15);
									calitem.setTimeEnd(TimeUtil
											.format(timeEnd));
								} else if (calitem.getSleepQualityAvg() != quality)
								{
									list_cals.add(calitem);

									calitem = new Smartband_sleepCalitem();
									calitem.setSleepQualityAvg(quality);
									calitem.setTimeStart(TimeUtil
											.format((Calendar) timeT.clone()));
									Calendar timeEnd = (Calendar) timeT.clone();
									TimeUtil.format(timeEnd);
									timeEnd.add(Calendar.MINUTE, 15);
									calitem.setTimeEnd(TimeUtil
											.format(timeEnd));
								}
							}
						}

					}
				}
			}

			// The loops never add the segment that is still open, so it is added here.
			if (calitem != null)
			{
				list_cals.add(calitem);
			}

			{

				if (list_cals.size() > 0)
				{
					// Segments are kept in input order, so sleep start is the first segment's
					// start and sleep end is the last segment's end. This relies on both JSON
					// arrays being ordered by quarter.
					sleepStartTime = TimeUtil.prease(list_cals
							.get(0).getTimeStart());

					Smartband_sleepCalitem last = list_cals.get(list_cals
							.size() - 1);

					sleepEndTime = TimeUtil.prease(last.getTimeEnd());
				}
			}

			if (sleepStartTime != null && sleepEndTime != null)
			{
				// The span from first start to last end comes from TimeUtil.compareMinutes. It
				// includes wake segments, while the three totals count 15 minutes per graded
				// quarter, so the two figures can differ.
				sleepMinutes = TimeUtil.compareMinutes(sleepEndTime,
						sleepStartTime);

			}

			// The totals are always written, even when they are 0 with no records. Start and end
			// are written only when segments exist, so on an empty night they keep their earlier
			// values.
			dataToday.setSleepMinutes(sleepMinutes);
			dataToday.setSleepDeepMinutes(sleepDeepMinutes);
			dataToday.setSleepLightMinutes(sleepLightMinutes);
			dataToday.setSleepWakeMinures(sleepWakeMinures);
			if (sleepStartTime != null)
			{
				dataToday.setSleepStartTime(TimeUtil.format(sleepStartTime));
			}
			if (sleepEndTime != null)
			{
				dataToday.setSleepEndTime(TimeUtil.format(sleepEndTime));
			}

			// An empty segment list serializes as [].
			String sleepCalJsonArray = mapper.writeValueAsString(list_cals);

			dataToday.setSleepCalJsonArray(sleepCalJsonArray);

		} catch (Exception e)
		{

			// Fields already set on dataToday before the failure stay set.
			e.printStackTrace();
		}
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getUid()
	{
		return uid;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	public Calendar getDate()
	{
		return date;
	}

	public void setDate(Calendar date)
	{
		this.date = date;
	}

	public int getSyncState()
	{
		return syncState;
	}

	public void setSyncState(int syncState)
	{
		this.syncState = syncState;
	}

	public int getStepsTotle()
	{
		return stepsTotle;
	}

	public void setStepsTotle(int stepsTotle)
	{
		this.stepsTotle = stepsTotle;
	}

	public int getDistanceTotle()
	{
		return distanceTotle;
	}

	public void setDistanceTotle(int distanceTotle)
	{
		this.distanceTotle = distanceTotle;
	}

	public int getCalorieTotle()
	{
		return calorieTotle;
	}

	public void setCalorieTotle(int calorieTotle)
	{
		this.calorieTotle = calorieTotle;
	}

	public String getSportsJsonArray()
	{
		return sportsJsonArray;
	}

	public void setSportsJsonArray(String sportsJsonArray)
	{
		this.sportsJsonArray = sportsJsonArray;
	}

	public int getSleepMinutes()
	{
		return sleepMinutes;
	}

	public void setSleepMinutes(int sleepMinutes)
	{
		this.sleepMinutes = sleepMinutes;
	}

	public int getSleepDeepMinutes()
	{
		return sleepDeepMinutes;
	}

	public void setSleepDeepMinutes(int sleepDeepMinutes)
	{
		this.sleepDeepMinutes = sleepDeepMinutes;
	}

	public int getSleepLightMinutes()
	{
		return sleepLightMinutes;
	}

	public void setSleepLightMinutes(int sleepLightMinutes)
	{
		this.sleepLightMinutes = sleepLightMinutes;
	}

	public int getSleepWakeMinures()
	{
		return sleepWakeMinures;
	}

	public void setSleepWakeMinures(int sleepWakeMinures)
	{
		this.sleepWakeMinures = sleepWakeMinures;
	}

	public String getSleepStartTime()
	{
		return sleepStartTime;
	}

	public void setSleepStartTime(String sleepStartTime)
	{
		this.sleepStartTime = sleepStartTime;
	}

	public String getSleepEndTime()
	{
		return sleepEndTime;
	}

	public void setSleepEndTime(String sleepEndTime)
	{
		this.sleepEndTime = sleepEndTime;
	}

	/**
	 * JSON list of merged segments graded 1 deep, 2 light, 3 awake, in the shape CalculateSleep
	 * writes.
	 */
	public String getSleepCalJsonArray()
	{
		return sleepCalJsonArray;
	}

	public void setSleepCalJsonArray(String sleepCalJsonArray)
	{
		this.sleepCalJsonArray = sleepCalJsonArray;
	}

	/**
	 * Raw quarter-hour sleep records, the same form that CalculateSleep parses into
	 * Smartband_sleepitem lists.
	 */
	public String getSleepJsonArray()
	{
		return sleepJsonArray;
	}

	public void setSleepJsonArray(String sleepJsonArray)
	{
		this.sleepJsonArray = sleepJsonArray;
	}

}
