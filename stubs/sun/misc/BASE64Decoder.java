/*
 * Stand-in for sun.misc.BASE64Decoder, which JDK 8 had and JDK 9 and later do not.
 * Only the member that com.sydevo calls; the coding is handed on to java.util.Base64,
 * which skips line separators.
 */
package sun.misc;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

  public byte[] decodeBuffer(String data) throws IOException {
    try {
      return Base64.getMimeDecoder().decode(data);
    } catch (IllegalArgumentException e) {
      throw new IOException(e.getMessage());
    }
  }
}
