/*
 * Makes sure the directory for a log4j file appender exists before logging starts. Each configure
 * overload loads the given properties file, reads the appender's File setting, cuts it back to the
 * part before the last separator and creates that directory tree when it is absent. Read failures
 * are printed rather than thrown, so callers never get an exception.
 */
package com.sydevo.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class Log4jHelper {

    /**
     * To assure path existence for log files
     */
    public static void configure(String filename) {
        Properties prop = null;

        try {
            prop = LoadFile(filename);
            // Only appender R is checked here; the two-argument overload takes the appender name
            // instead.
            String path = prop.getProperty("log4j.appender.R.File");

            if (path != null) {
                StringBuffer sb = new StringBuffer(path);
                // The search uses the platform separator, so a forward slash is not found on
                // Windows; on Unix, logs/app/smsc.log keeps the directory logs/app.
                int idx = sb.lastIndexOf(File.separator);

                // A bare file name has no directory part and leaves an empty path.
                if (idx != -1) {
                    sb.setLength(idx);
                    path = sb.toString();
                } else path = "";

                sb.setLength(0);
                sb = null;

                if (!FileExist(path)) CreateFolder(path);
            }
        } catch (IOException e) {
            System.out.println(e);
        } finally {
            prop = null;
        }
    }

    /**
     * To assure path existence for log files
     */
    public static void configure(String filename, String name) {
        Properties prop = null;

        try {
            prop = LoadFile(filename);
            // With name A1 the key read is log4j.appender.A1.File.
            String path = prop.getProperty("log4j.appender." + name + ".File");

            if (path != null) {
                StringBuffer sb = new StringBuffer(path);
                int idx = sb.lastIndexOf(File.separator);

                if (idx != -1) {
                    sb.setLength(idx);
                    path = sb.toString();
                } else path = "";

                sb.setLength(0);
                sb = null;

                if (!FileExist(path)) CreateFolder(path);
            }
        } catch (IOException e) {
            System.out.println(e);
        } finally {
            prop = null;
        }
    }


    private Log4jHelper() {
    }


    private static boolean FileExist(String filename) {
        File temp = new File(filename);
        boolean retFlag = temp.exists();
        temp = null;
        return retFlag;
    }


    private static void CreateFolder(String foldername) {
        File temp = new File(foldername);
        temp.mkdirs();
        temp = null;
    }


    /**
     * Throws IOException when the file cannot be opened or parsed; both configure methods catch
     * it.
     */
    private static Properties LoadFile(String filename) throws IOException {
        FileInputStream fis = null;
        Properties prop = new Properties();

        fis = new FileInputStream(filename);
        prop.load(fis);

        fis = null;

        return prop;
    }

    public static void main(String[] args) {
        Log4jHelper.configure("smsc_log.properties");
    }

}
