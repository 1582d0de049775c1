/*
 * Checks that PS2CDEncrypter appends a weighted check digit and that MD5HashEncrypter gives the
 * lowercase hex digest of the result.
 */
package com.sydevo.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PS2CDEncrypterTest {

  @Test
  void checkDigitThenMD5Digest() throws Exception {
    // 1*6 + 2*7 + 3*8 + 4*9 + 5*10 = 130, 130 % 9 = 4
    String withCD = PS2CDEncrypter.encryptString("12345");
    assertEquals("123454", withCD);
    // md5sum of "123454"
    assertEquals("268e27056a3e52cf3755d193cbeb0594", MD5HashEncrypter.computeMD5Digest(withCD));
  }
}
