/*
 * Binds DBConnect to the Oracle JDBC driver class, passing connection details unchanged.
 */
package com.sydevo.utils;

public class OracleConnection extends DBConnect {
	public OracleConnection(String dbUrl, String dbUser, String dbPassword) {
    	super("oracle.jdbc.driver.OracleDriver", dbUrl, dbUser, dbPassword);
	}
}
