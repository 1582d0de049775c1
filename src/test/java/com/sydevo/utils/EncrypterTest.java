/*
 * Checks Encrypter's console main and its instance and static helpers. The first test swaps
 * System.in and System.out for in-memory streams, restores them in finally so that later tests see
 * the real ones, and splits the captured output into lines.
 */
package com.sydevo.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class EncrypterTest {

  @Test
  void mainDecryptsSampleThenShowsEachLineEncryptedAndDecrypted() throws Exception {
    InputStream in = System.in;
    PrintStream out = System.out;
    ByteArrayOutputStream shown = new ByteArrayOutputStream();
    // main is expected to stop at the empty third line, so "not read" is never encrypted.
    System.setIn(new ByteArrayInputStream("first line\nsecond\n\nnot read\n".getBytes()));
    System.setOut(new PrintStream(shown, true));
    try {
      Encrypter.main(new String[0]);
    } finally {
      System.setIn(in);
      System.setOut(out);
    }
    // Six lines are expected: the sample decryption, a prompt-plus-ciphertext line and a decrypted
    // line for each of the two input lines, then the last prompt, answered by the empty line.
    String[] lines = shown.toString().split("\n");
    assertEquals("Dencrypted: sydevo", lines[0]);
    assertTrue(lines[1].startsWith("Enter clear text: Encrypted: "));
    assertEquals("Dencrypted: first line", lines[2]);
    assertEquals("Dencrypted: second", lines[4]);
    assertEquals(6, lines.length);
  }

  @Test
  void ownKeyRoundTripHexHelpersAndBadInput() {
    Encrypter encrypter = new Encrypter("short key");
    assertEquals("09171234567", encrypter.decryptString(encrypter.encryptString("09171234567")));
    // hexize writes each byte as two lowercase hex digits, with -1 as ff, and dehexize turns the
    // text back into the same bytes.
    assertEquals("00ff10", Encrypter.hexize(new byte[] {0, -1, 16}));
    assertArrayEquals(new byte[] {0, -1, 16}, Encrypter.dehexize("00ff10"));
    // three bytes are no whole cipher block
    assertThrows(IllegalStateException.class, () -> encrypter.decryptString("AAAA"));
  }
}
