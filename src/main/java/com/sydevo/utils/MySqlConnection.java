/*
 * Database connection set up with a fixed MySQL JDBC driver class name.
 */
package com.sydevo.utils;

public class MySqlConnection extends DBConnect {
	public MySqlConnection(String dbUrl, String dbUser, String dbPassword) {
    	super("org.gjt.mm.mysql.Driver", dbUrl, dbUser, dbPassword);
	}
}
