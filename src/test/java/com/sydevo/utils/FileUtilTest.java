/*
 * Checks FileUtil's padding and cutting helpers, the FormatSMS split, and its folder and file
 * helpers together with FileDump. The last test shows FileDump appending to an existing file
 * rather than overwriting it.
 */
package com.sydevo.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {

  @Test
  void padsAndCuts() {
    // CRight pads on the left up to the width and, when the text is longer, keeps its rightmost
    // characters; CLeft pads on the right and keeps the leftmost characters.
    assertEquals("000ab", FileUtil.CRight("ab", '0', 5));
    assertEquals("   42", FileUtil.CRight(42L, 5));
    assertEquals("def", FileUtil.CRight("abcdef", 3));
    assertEquals("ab**", FileUtil.CLeft("ab", '*', 4));
    assertEquals("abc", FileUtil.CLeft("abcdef", 3));
  }

  @Test
  void formatSMSSplitsIntoNumberedPartsWithinTheLimit() {
    StringBuffer words = new StringBuffer("word");
    for (int i = 1; i < 40; i++) {
      words.append(" word").append(i);
    }
    String msg = words.toString();
    // The message is 268 characters: "word" is 4, words 1 to 9 add 6 each and words 10 to 39 add 7
    // each. With 30 per part including the "i/n " prefix, it needs at least ten parts.
    ArrayList parts = FileUtil.FormatSMS(msg, 30);
    assertTrue(parts.size() >= 10);
    List<String> text = new ArrayList<>();
    for (int i = 0; i < parts.size(); i++) {
      String part = (String) parts.get(i);
      String prefix = (i + 1) + "/" + parts.size() + " ";
      assertTrue(part.startsWith(prefix) && part.length() <= 30, part);
      text.add(part.substring(prefix.length()));
    }
    // Joining the bodies with single spaces must give the message back, so parts break only at
    // spaces and no word is lost or cut.
    assertEquals(msg, String.join(" ", text));

    assertEquals(List.of("short text"), FileUtil.FormatSMS("short text", 30));
    // When a word cannot fit within the limit, the result is an empty list rather than a cut word.
    assertTrue(FileUtil.FormatSMS("a_single_word_far_longer_than_the_limit x", 30).isEmpty());
  }

  @Test
  void fileHelpersAndFileDumpAppends(@TempDir Path dir) throws Exception {
    String folder = dir + "/a/b";
    FileUtil.CreateFolder(folder);
    assertTrue(FileUtil.FileExist(folder));
    // Each pass opens a new FileDump on the same path; the expected "one two" shows that the
    // second pass appended.
    for (String text : new String[] {"one ", "two"}) {
      FileDump dump = new FileDump(folder + "/dump.txt");
      dump.writeString(text);
      dump.close();
    }
    assertEquals("one two", Files.readString(Path.of(folder, "dump.txt")));
    assertTrue(FileUtil.RenameFile(folder + "/dump.txt", folder + "/moved.txt"));
    assertFalse(FileUtil.FileExist(folder + "/dump.txt"));
    FileUtil.DeleteFile(folder + "/moved.txt");
    assertFalse(FileUtil.FileExist(folder + "/moved.txt"));
  }
}
