package com.sydevo.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public abstract class DBBase
{
	protected String dbDriver;

	protected String dbUrl;

	protected String dbUser;

	protected String dbPassword;

	protected Connection conn;

	protected PreparedStatement psCheck;

	protected String SQL_CHECK = "";

	protected boolean oracle_db = true;

	/**
	 * Creates a new <code>DBBase</code> instance.
	 * 
	 * @param dbDriver
	 *            a <code>String</code> value containing the Driver name to use
	 *            to access the DB
	 * @param dbUrl
	 *            a <code>String</code> value containing the jdbc connect string
	 *            to use to access the DB
	 * @param dbUser
	 *            a <code>String</code> value containing the user name to use to
	 *            login to the DB
	 * @param dbPassword
	 *            a <code>String</code> value containing the password name to use
	 *            to login to the DB
	 */
	public DBBase(String dbDriver, String dbUrl, String dbUser, String dbPassword)
	{
		if (dbDriver.equals("oracle.jdbc.driver.OracleDriver"))
			SQL_CHECK = "SELECT 1 FROM DUAL";
		else if (dbDriver.equals("org.gjt.mm.mysql.Driver"))
		{
			SQL_CHECK = "SELECT 1";
			oracle_db = false;
		}
		else
			SQL_CHECK = "SELECT 1 FROM DUAL";
		this.dbDriver = dbDriver;
		this.dbUrl = dbUrl;
		this.dbUser = dbUser;
		this.dbPassword = dbPassword;
		try
		{
			Class.forName(this.dbDriver);
			connect();
		}
		catch (ClassNotFoundException cnfe)
		{
			cnfe.printStackTrace();
		}
	}

	/**
	 * Method checkConnection.
	 * 
	 * @return boolean
	 */
	public boolean checkConnection()
	{
		if (!isConnected())
			connect();
		return (conn != null ? true : false);
	}

	/**
	 * Method isConnected.
	 */
	private boolean isConnected()
	{
		boolean connected = false;
		try
		{
			ResultSet rs = psCheck.executeQuery();
			connected = true;
			rs.close();
			rs = null;
		}
		catch (Exception e)
		{
			try
			{
				if (psCheck != null)
					psCheck.close();
			}
			catch (Exception efd)
			{
				// Do nothing on exit.
			}
			finally
			{
				psCheck = null;
			}
			// Any exception implies the connection is no longer valid.
			disconnect();

			try
			{
				if (conn != null)
					conn.close();
			}
			catch (Exception efd)
			{
				// Do nothing on exit.
			}
			finally
			{
				conn = null;
			}
		}
		return connected;
	}

	/**
	 * Method connect.
	 */
	private void connect()
	{
		try
		{
			conn = DriverManager.getConnection(dbUrl, dbUser, dbPassword);
			if (conn != null)
				psCheck = conn.prepareStatement(SQL_CHECK);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			conn = null;
			psCheck = null;
		}
		if (conn != null)
			prepare();
	}

	/**
	 * Method needed to preparestatements. This is called by connect(). Called
	 * elsewhere when needed.
	 */
	public abstract void prepare();

	/**
	 * Method disconnect must be called before exiting.
	 */
	public abstract void disconnect();

}
