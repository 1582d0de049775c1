package com.sydevo.utils;

/**
 * A plain connection with its check statement; subclasses name the driver.
 */
public class DBConnect extends DBBase
{
	public DBConnect(String dbDriver, String dbUrl, String dbUser, String dbPassword)
	{
		super(dbDriver, dbUrl, dbUser, dbPassword);
	}

	/**
	 * Nothing to prepare beside the check statement.
	 */
	public void prepare()
	{
	}

	/**
	 * Closes the check statement and the connection.
	 */
	public void disconnect()
	{
		try
		{
			if (psCheck != null)
				psCheck.close();
		}
		catch (Exception e)
		{
			// Do nothing on exit.
		}
		finally
		{
			psCheck = null;
		}
		try
		{
			if (conn != null)
				conn.close();
		}
		catch (Exception e)
		{
			// Do nothing on exit.
		}
		finally
		{
			conn = null;
		}
	}
}
