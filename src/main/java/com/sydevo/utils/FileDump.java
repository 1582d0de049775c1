package com.sydevo.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileDump
{
	private FileOutputStream fos;

	/**
	 * Creates a new <code>FileDump</code> instance.
	 *
	 * @param pathFile full path of file as string.
	 * @exception IOException if an error occurs
	 */
	public FileDump(String pathFile) throws IOException
	{
		// Opens in append mode, so existing file content is kept.
		fos = new FileOutputStream(pathFile, true);
	}

	/**
	 * writeString
	 *
	 * @param s String
	 */
	public void writeString(String s)
	{
		try
		{
			// No separator is added, so consecutive writes run together on one line. Each write is
			// flushed.
			fos.write(s.getBytes());
			fos.flush();
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace(System.out);
		}
	}

	/**
	 * close
	 */
	public void close()
	{
		// Errors on flush or close are ignored.
		try
		{
			fos.flush();
			fos.close();
		}
		catch(Exception e) {}
	}

	/**
	 * main
	 *
	 * @param args String[]
	 */
	public static void main(String[] args)
	{
		FileDump dump = null;
		try
		{
			dump = new FileDump("c:" + File.separator + "temp2" + File.separator + "test.txt");
		}
		catch(IOException ie)
		{
			ie.printStackTrace();
		}
		dump.writeString("Hello.\t << That is a tab.");
		dump.writeString("This should appear in a new line");
		dump.close();
	}
}
