/*
 * Pairs one seconds value with one love value as a single reading. The public no-argument
 * constructor and setters let bean-style mappers such as Jackson build instances.
 */
package com.renvedor.hiband_v3.model;

import java.io.Serializable;

public class Smartband_loveitem implements Serializable
{

	private static final long serialVersionUID = -977324640952747570L;

	private int seconds;
	private int love;

	public Smartband_loveitem()
	{

	}

	public Smartband_loveitem(int seconds, int love)
	{
		this.seconds = seconds;
		this.love = love;
	}

	public int getSeconds()
	{
		return seconds;
	}

	public void setSeconds(int seconds)
	{
		this.seconds = seconds;
	}

	public int getLove()
	{
		return love;
	}

	public void setLove(int love)
	{
		this.love = love;
	}

}
