package com.sydevo.security;

/**
 * PS2CDEncrypter generates a check digit for the MetaHash.
 * It takes a code and appends a check digit that
 * will be passed to the MessageDigest to generate the MD5 checksum.
 */
public final class PS2CDEncrypter {

  public static final int ROOT_KEY = 6;
  public static final int ROOT_DIV = 9;

  private PS2CDEncrypter() {}

  /**
   * Encrypts a string code. It will first multiply each digit by its position
   * (starting at 0) plus the root key, then the modulo 9 of the sum is calculated.
   * The remainder is then appended to the code and is returned.
   * @param code String containing the partner code
   * @return String containing the code + check digit
   */
  public static final String encryptString(String code) {

    StringBuffer encrypted = new StringBuffer(code);
    double sum = 0;
    for (int i=0; i<code.length(); i++) {
      sum += (Integer.parseInt("" + code.charAt(i)) * (ROOT_KEY + i));
    }

    double quotient = (sum % ROOT_DIV);

    int mod = (int) quotient;
    encrypted.append(mod);

    return encrypted.toString();
  }

  /**
   * Main method called for generating check digits
   * @param args String[]
   */
  public static void main(String[] args) {
    String withCD = PS2CDEncrypter.encryptString("00153242");
    System.out.println("ChkDigit: " + withCD);
    try {
	    System.out.println("  Hashed: " + MD5HashEncrypter.computeMD5Digest(withCD));
    } catch (Exception e) {
	    e.printStackTrace();
    }
  }

}
