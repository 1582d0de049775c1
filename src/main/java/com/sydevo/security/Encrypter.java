/*
 * Encrypts and decrypts text with a Triple DES key built from a string and carries the cipher
 * bytes as Base64 text. The constructor prepares one encrypting and one decrypting Cipher that
 * every later call reuses. The string methods add and strip a random leading character around
 * encrypt and decrypt, and the Base64String pair adds a second Base64 layer through the base64
 * field.
 */
package com.sydevo.security;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class Encrypter {

  private final DESedeKeySpec dks;
  private final Cipher decipher;
  private final Cipher encipher;
  
  private Base64 base64 = new Base64();


  public Encrypter() {
    this("ENCRYPTION_KEY_PLACEHOLDER");
  }
  
  
  public Encrypter(String key) {
    try {
    
      // Short keys are padded with spaces to 24 characters, so a 10-character key gets 14 spaces;
      // longer keys pass unchanged and the key spec reads their first 24 bytes.
      if(key.length() < 24) {
        StringBuffer sb = new StringBuffer(key);
        sb.append("                        ").setLength(24);
        key = sb.toString();
      }
      dks = new DESedeKeySpec(key.getBytes());
      SecretKey sk = new SecretKeySpec(dks.getKey(), "TripleDES");

      // Only the algorithm name is given, so mode and padding are the provider's defaults.
      decipher = Cipher.getInstance(sk.getAlgorithm());
      decipher.init(Cipher.DECRYPT_MODE, sk);
      
      encipher = Cipher.getInstance(sk.getAlgorithm());
      encipher.init(Cipher.ENCRYPT_MODE, sk);
     
      base64.setLineLength(0);
      base64.setLineSeparator("");

    } catch(Exception ex) {
      ex.printStackTrace();
      throw new IllegalStateException("Error initializing Encrypter: " + ex.getMessage());
    }    
  }
  
  
  public String encryptString(String clearText) {
    // A random character from 0 to 127 goes in front so equal clear texts can give different
    // cipher texts; decryption drops it with substring(1).
    char randomCharSeed = (char)(Math.random() * 128);
    return (new BASE64Encoder()).encode(encrypt((randomCharSeed + clearText).getBytes()));
  }
  
  
  public String decryptString(String hexedCipheredText) {
    try {
		  return new String(decrypt((new BASE64Decoder()).decodeBuffer(hexedCipheredText))).substring(1);
			
		} catch(IOException ioe) {
		  ioe.printStackTrace();
		  throw new IllegalStateException("Decoding error: " + ioe.getMessage());
		}
	}
  
  public String encryptBase64String(String clearText) {
    char randomCharSeed = (char)(Math.random() * 128);
    String encryptedSunData = (new BASE64Encoder()).encode(encrypt((randomCharSeed + clearText).getBytes()));
    // The first Base64 text is encoded again, and decryptBase64String undoes both layers in
    // reverse order.
    String encryptedData = base64.encode(encryptedSunData.getBytes());

    return encryptedData;
  }

  public String decryptBase64String(String hexedCipheredText) {
    try {
  		// Each byte becomes one char of the same value, which suits the ASCII Base64 text of the
  		// outer layer.
  		String origSunEncryptedData = this.getString(base64.decode(hexedCipheredText));
	      return new String(decrypt((new BASE64Decoder()).decodeBuffer(origSunEncryptedData))).substring(1);

    } catch(IOException ioe) {
      ioe.printStackTrace();
      throw new IllegalStateException("Decoding error: " + ioe.getMessage());
    }
	}

  public static final String hexize(byte[] buffer) {
    StringBuffer hexized = new StringBuffer();
    for (int i = 0; i < buffer.length; i++) {
      // Masking makes bytes unsigned, so -1 becomes 255 and prints as "ff", while 10 gets a
      // leading zero and prints as "0a".
      int nextByte = buffer[i] & 0xff;
      if (nextByte < 16) {
        hexized.append("0");
      }
      hexized.append(Integer.toHexString(nextByte));
    }

    return hexized.toString();
  }

  public static final byte[] dehexize(String hexized) {
    // Each pair of characters is one byte, so "0aff" gives {10, -1}, and an odd final character is
    // ignored.
    byte[] dehexed = new byte[hexized.length() / 2];
    for (int i = 0; i < dehexed.length; i++) {
      dehexed[i] =
          (byte)Integer.parseInt(hexized.substring(i*2, i*2 + 2), 16);
    }

    return dehexed;
  }


  public byte[] encrypt(byte[] message) {
		try {
		  // doFinal leaves the cipher ready for the next message; checked crypto exceptions are
		  // rethrown as IllegalStateException.
		  return encipher.doFinal(message);

		} catch(Exception ex) {
		  throw new IllegalStateException("Encryption error: " + ex.getMessage());
		}
	}
	
	
	public byte[] decrypt(byte[] message) {
		try {
		  return decipher.doFinal(message);
			
		} catch(Exception ex) {
		  throw new IllegalStateException("Decryption error: " + ex.getMessage());
		}
	}

	private static String getString(byte[] arr) {
		StringBuffer buf = new StringBuffer();
		for (int i=0; i<arr.length; i++) {
			buf.append((char)arr[i]);
		}
		return buf.toString();
	}

	public static void main(String[] args) throws Exception {

		Encrypter encrypter = new Encrypter();
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		String operation = null;

		String clearText = null;
		String cipherText = null;

		// Any choice other than E or D asks again, and an empty line at a text prompt ends the
		// loop.
		while(true) {
		  System.out.print("Choose mode of operation [E]ncrypt/[D]ecrypt: ");
		  operation = stdin.readLine();
		  if(operation.toUpperCase().equals("E")) {
		    System.out.print("Enter clear text: ");
        clearText = br.readLine();
        if(!"".equals(clearText) && clearText != null) {
          System.out.println("Encrypted data: " + encrypter.encryptString(clearText));
		    } else {
		      break;
		    }

		  } else if(operation.toUpperCase().equals("D")) {
		    System.out.print("Enter encrypted text: ");
        cipherText = br.readLine();
        if(!"".equals(cipherText) && cipherText != null) {
          System.out.println("Decrypted data: " + encrypter.decryptString(cipherText));
		    } else {
		      break;
		    }
		  }
		}
	}
}
