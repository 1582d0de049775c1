/*
 * Checks the two settings readers. Props trims values, gives an empty string for a missing key and
 * writes new values to its file. Property fills a subclass's public String fields from keys of the
 * same name.
 */
package com.sydevo.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sydevo.util.Props;

class SettingsTest {

  /**
   * Public fields named after the keys; after the constructor they hold the file's values.
   */
  public static class Settings extends Property {
    public String host;
    public String port;

    Settings(String filename) throws Exception {
      super(filename);
    }
  }

  @Test
  void propsGivesTrimmedValuesAndTakesNewOnes(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("uploader.properties"), "host =  smsc.local  \n");
    Props props = new Props(file.toString());
    assertEquals("smsc.local", props.getValue("host"));
    assertEquals("", props.getValue("port"));
    props.setValue("port", "2775");
    assertEquals("2775", props.getValue("port"));
    // A fresh Props on the same file sees the value, which shows that setValue wrote it to disk.
    assertEquals("2775", new Props(file.toString()).getValue("port"));
  }

  @Test
  void propertyFillsStringFieldsByKey(@TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("app.properties"), "host=smsc.local\nport=2775\n");
    Settings settings = new Settings(file.toString());
    assertEquals("smsc.local", settings.host);
    assertEquals("2775", settings.port);
    assertEquals(2775, settings.getLong("port"));
    // getLong gives 0 for a value that is not a number.
    assertEquals(0, settings.getLong("host"));
    assertEquals("", settings.getString("missing"));
    // A missing file makes the constructor throw.
    assertThrows(Exception.class, () -> new Settings(dir.resolve("none.properties").toString()));
  }
}
