/*
 * Base for settings classes whose fields are filled by name from a properties file. Setting a file
 * name loads it, then copies each key that matches a subclass field name into that field;
 * getString and getLong read keys directly with defaults.
 */
package com.sydevo.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Properties;

public abstract class Property {
	protected Properties prop = null;
	protected String filename = "";

	public Property() {
		prop = new Properties();
	}

	/**
	 * This runs before subclass field initializers, so a subclass field that has an initializer
	 * keeps the initializer's value.
	 */
	public Property(String filename) throws Exception {
		setFilename(filename);
	}

	public String getString(String key) {
		String str = "";
		str = prop.getProperty(key);
		if (str == null)
			str = "";

		return str;
	}	

	public long getLong(String key) {
		String str = getString(key);
		// Missing or non-numeric values yield 0.
		long val = 0;
		
		try {
			val = Long.parseLong(str);
		} catch(NumberFormatException e) { }
		
		return val;
	}
	
	protected void ReadData() throws Exception {
		Field[] fields = getClass().getDeclaredFields();
		Field field = null;

		for(int i = 0; i < fields.length; i++) {
			field = getClass().getDeclaredField(fields[i].getName());

			try {
				// A missing key sets the field to null; fields of other types and inaccessible
				// ones are skipped silently.
				field.set(this, prop.getProperty(fields[i].getName()));
			} catch (IllegalArgumentException ex) {
			} catch (IllegalAccessException ex2) {
			}
		}
	}

	private void LoadFile() throws Exception {
		java.io.FileInputStream fis = null;

		prop = new Properties();

		try {
			fis = new FileInputStream(filename);
			prop.load(fis);
			fis = null;
		}catch(IOException e) {
			throw new Exception(e);
		} finally {
			fis = null;
		}
	}

	public void setFilename(String filename) throws Exception {
		this.filename = filename;
		LoadFile();
		ReadData();
	}
}
