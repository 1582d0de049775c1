/*
 * Keeps a properties file in memory after reading it once in the constructor. getValue returns
 * trimmed values, and setValue changes one entry and then writes every entry back to the same
 * file.
 */
package com.sydevo.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class Props {
	//the loaded properties
	private Properties properties;
	private String propertiesFile;

	public Props(String propertiesFile) throws java.io.IOException {
		this.loadProperties(propertiesFile);
		this.propertiesFile = propertiesFile;

	}


	private void loadProperties(String filename) throws java.io.IOException{
		//load the properties
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filename);
			properties = new Properties();
			properties.load(fis);
	                fis.close();

		}catch(IOException ie){
                         ie.printStackTrace(System.out);
			 throw ie;

		}finally{
			try{
				fis.close();
			}catch(Exception e){}

		}
	}

	public String getValue(String field){
		// A missing key yields an empty string rather than null, so callers cannot tell absent
		// keys from blank ones.
		String temp = properties.getProperty(field);
		if (temp != null)
			temp = temp.trim();
		else
			temp = "";

		return temp;
	}

	public void setValue(String field, String value){
		properties.setProperty(field,value);
		try{
			// Write failures are printed but not thrown, so the in-memory value stays changed even
			// when the file is not.
			properties.store( new FileOutputStream(propertiesFile),"");
		} catch (FileNotFoundException fnfe){
                         fnfe.printStackTrace(System.out);

		} catch (IOException ie){
                         ie.printStackTrace(System.out);
		}
	}


}
