package com.sydevo.utils;

import java.util.Calendar;
import java.util.Date;

public class DateEx
{
	protected Calendar c1 = null;

	protected Calendar c2 = null;

	/**
	 * Creates a new <code>DateEx</code> instance.
	 *
	 */
	private DateEx()
	{
	}

	/**
	 * Factory method getInstance
	 *
	 * @return object of DateEx which will initially point to Today's date.
	 */
	public static DateEx getInstance()
	{
		DateEx dex = new DateEx();
		dex.c1 = Calendar.getInstance();
		dex.c2 = Calendar.getInstance();
		dex.c1.set(Calendar.HOUR_OF_DAY, 0);
		dex.c1.clear(Calendar.MINUTE);
		dex.c1.clear(Calendar.SECOND);
		dex.c2.set(Calendar.HOUR_OF_DAY, 0);
		dex.c2.clear(Calendar.MINUTE);
		dex.c2.clear(Calendar.SECOND);
		return dex;
	}

	/**
	 * To include yesterday's date in the range.
	 */
	public void setYesterday()
	{
		c1.add(Calendar.DATE, -1);
		c2.add(Calendar.SECOND, -1);
	}

	/**
	 * To restrict the range to only today.
	 */
	public void setToday()
	{
		c2.add(Calendar.DATE, 1);
		c2.add(Calendar.SECOND, -1);
	}

	/**
	 * To include the whole date range starting from 1970.
	 */
	public void setAll()
	{
		c1.setTimeInMillis(0);
		c2.setTimeInMillis(Long.MAX_VALUE / 100000);
	}

	/**
	 * Get the starting date of the range.
	 *
	 * @return a Date object.
	 */
	public Date getStartDate()
	{
		return c1.getTime();
	}

	/**
	 * Get the ending date of the range.
	 *
	 * @return a Date object.
	 */
	public Date getEndDate()
	{
		return c2.getTime();
	}
}
