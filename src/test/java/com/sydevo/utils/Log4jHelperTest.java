/*
 * Checks that Log4jHelper.configure creates the parent folder of an appender's File setting. With
 * no name given it uses the R appender, and with a name given it uses that appender.
 */
package com.sydevo.utils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Log4jHelperTest {

  @Test
  void configureMakesTheFolderOfEachLogFile(@TempDir Path dir) throws Exception {
    Path settings = Files.writeString(dir.resolve("log.properties"),
        "log4j.appender.R.File=" + dir + "/r/smsc.log\nlog4j.appender.A.File=" + dir + "/a/b/app.log\n");
    Log4jHelper.configure(settings.toString());
    assertTrue(Files.isDirectory(dir.resolve("r")));
    Log4jHelper.configure(settings.toString(), "A");
    assertTrue(Files.isDirectory(dir.resolve("a/b")));
  }
}
