/*
 * One quarter-hour sleep record: a quarter index plus eight integer readings, FF through MM.
 * CalculateSleep parses JSON arrays of these, turns each quarter into a clock time, and grades the
 * quarter by the sum of its nonzero readings.
 */
package com.renvedor.hiband_v3.model;

import java.io.Serializable;

public class Smartband_sleepitem implements Serializable
{

	private static final long serialVersionUID = -977324640952747570L;

	private int FF;
	private int GG;
	private int HH;
	private int II;
	private int JJ;
	private int KK;
	private int LL;
	private int MM;
	/**
	 * CalculateSleep reads quarter q as hour q/4 and minute (q%4)*15, so 81 gives 20:15.
	 */
	private int quarter;

	public int getQuarter()
	{
		return quarter;
	}

	public void setQuarter(int quarter)
	{
		this.quarter = quarter;
	}

	public int getFF()
	{
		return FF;
	}

	public void setFF(int fF)
	{
		FF = fF;
	}

	public int getGG()
	{
		return GG;
	}

	public void setGG(int gG)
	{
		GG = gG;
	}

	public int getHH()
	{
		return HH;
	}

	public void setHH(int hH)
	{
		HH = hH;
	}

	public int getII()
	{
		return II;
	}

	public void setII(int iI)
	{
		II = iI;
	}

	public int getJJ()
	{
		return JJ;
	}

	public void setJJ(int jJ)
	{
		JJ = jJ;
	}

	public int getKK()
	{
		return KK;
	}

	public void setKK(int kK)
	{
		KK = kK;
	}

	public int getLL()
	{
		return LL;
	}

	public void setLL(int lL)
	{
		LL = lL;
	}

	public int getMM()
	{
		return MM;
	}

	public void setMM(int mM)
	{
		MM = mM;
	}

}
