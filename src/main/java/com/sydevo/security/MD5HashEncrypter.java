package com.sydevo.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5HashEncrypter computes the MD5 checksum of a code.
 */
public final class MD5HashEncrypter {

  private MD5HashEncrypter() {}

  /**
   * @param code String containing the code
   * @return String containing the MD5 digest as 32 lowercase hex digits
   */
  public static final String computeMD5Digest(String code) throws NoSuchAlgorithmException {
    MessageDigest md = MessageDigest.getInstance("MD5");
    return Encrypter.hexize(md.digest(code.getBytes()));
  }

}
