/*
 * Checks that Encrypter gives back the same text from both its Base64 form and its plain form,
 * first with the default key and then with a key passed to the constructor.
 */
package com.sydevo.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class EncrypterTest {

  @Test
  void base64FormAndPlainFormRoundTripWithDefaultAndOwnKey() {
    // over 57 bytes, so that the inner encoding wraps its lines
    String text = "the quick brown fox jumps over the lazy dog, then naps for a long while";
    for (Encrypter encrypter : new Encrypter[] {new Encrypter(), new Encrypter("own key")}) {
      String wrapped = encrypter.encryptBase64String(text);
      // Any line breaks the inner encoding adds must be gone from the returned text.
      assertFalse(wrapped.contains("\n"));
      assertEquals(text, encrypter.decryptBase64String(wrapped));
      assertEquals(text, encrypter.decryptString(encrypter.encryptString(text)));
    }
  }
}
