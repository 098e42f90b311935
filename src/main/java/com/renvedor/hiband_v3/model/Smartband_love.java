/*
 * Holds one day's emotion-measurement summary for a user and device: how many times it was
 * measured, the maximum, average and minimum values, five further counters, and the individual
 * readings as a JSON string. The values are stored as given; nothing here computes, validates or
 * parses them.
 */
package com.renvedor.hiband_v3.model;

import java.io.Serializable;
import java.util.Calendar;

public class Smartband_love implements Serializable
{
	private String id;
	private String uid;
	private Calendar date;
	private int deviceid;

	private int syncState;

	// 当天的情绪测量次数
	private int timesMeasure;

	// 最高情绪
	private int loveMax;
	// 平均的情绪
	private int loveAvg;
	// 最低的情绪
	private int loveMin;
	
	/**
	 * These five counters are stored and returned unchanged; this class never derives or relates
	 * them to the other values.
	 */
	private int jxs;
	private int jixs;
	private int xfs;
	private int zfs;
	private int rss;
	

	public int getJxs() {
		return jxs;
	}

	public void setJxs(int jxs) {
		this.jxs = jxs;
	}

	public int getXfs() {
		return xfs;
	}

	public void setXfs(int xfs) {
		this.xfs = xfs;
	}

	public int getZfs() {
		return zfs;
	}

	public void setZfs(int zfs) {
		this.zfs = zfs;
	}

	public int getRss() {
		return rss;
	}

	public void setRss(int rss) {
		this.rss = rss;
	}

	public int getJixs() {
		return jixs;
	}

	public void setJixs(int jixs) {
		this.jixs = jixs;
	}

	// 各次测量的情绪List数据
	private String itemsJsonArray;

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

	public int getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(int deviceid) {
		this.deviceid = deviceid;
	}

	public int getSyncState()
	{
		return syncState;
	}

	public void setSyncState(int syncState)
	{
		this.syncState = syncState;
	}

	public int getTimesMeasure()
	{
		return timesMeasure;
	}

	public void setTimesMeasure(int timesMeasure)
	{
		this.timesMeasure = timesMeasure;
	}

	public int getLoveMax()
	{
		return loveMax;
	}

	public void setLoveMax(int loveMax)
	{
		this.loveMax = loveMax;
	}

	public int getLoveAvg()
	{
		return loveAvg;
	}

	public void setLoveAvg(int loveAvg)
	{
		this.loveAvg = loveAvg;
	}

	public int getLoveMin()
	{
		return loveMin;
	}

	public void setLoveMin(int loveMin)
	{
		this.loveMin = loveMin;
	}

	/**
	 * Returns the raw JSON text of the individual readings; this class never parses it.
	 */
	public String getItemsJsonArray()
	{
		return itemsJsonArray;
	}

	public void setItemsJsonArray(String itemsJsonArray)
	{
		this.itemsJsonArray = itemsJsonArray;
	}

}
