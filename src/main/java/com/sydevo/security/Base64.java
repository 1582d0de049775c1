package com.sydevo.security;

/**
 * Base64 coder with the standard alphabet and padding. When the line length
 * is above 0, the line separator goes in after every that many characters.
 */
public class Base64 {

  private int lineLength = 76;
  private String lineSeparator = "\r\n";

  public void setLineLength(int lineLength) {
    this.lineLength = lineLength;
  }

  public void setLineSeparator(String lineSeparator) {
    this.lineSeparator = lineSeparator;
  }

  public String encode(byte[] data) {
    String encoded = java.util.Base64.getEncoder().encodeToString(data);
    if (lineLength <= 0) {
      return encoded;
    }
    StringBuffer wrapped = new StringBuffer();
    for (int i = 0; i < encoded.length(); i += lineLength) {
      if (i > 0) {
        wrapped.append(lineSeparator);
      }
      wrapped.append(encoded, i, Math.min(i + lineLength, encoded.length()));
    }
    return wrapped.toString();
  }

  /**
   * Decodes, skipping line separators.
   */
  public byte[] decode(String data) {
    return java.util.Base64.getMimeDecoder().decode(data);
  }
}
