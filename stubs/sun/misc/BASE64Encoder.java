/*
 * Stand-in for sun.misc.BASE64Encoder, which JDK 8 had and JDK 9 and later do not.
 * Only the member that com.sydevo calls; the coding is handed on to java.util.Base64.
 * Lines are wrapped after 76 characters, the last line without a separator.
 */
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {

  public String encode(byte[] data) {
    return Base64.getMimeEncoder(76, System.lineSeparator().getBytes()).encodeToString(data);
  }
}
