package com.sydevo.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

/**
 * To encrypt and decrypt a string so that the file values do not appear in
 * clear text.
 */
public class Encrypter
{
	/**
	 * Triple-DES encrypter whose key comes from a string. Each Cipher is reused for every call,
	 * and Cipher objects are not thread-safe.
	 */
	private final DESedeKeySpec dks;

	private final Cipher decipher;

	private final Cipher encipher;

	/**
	 * Default constructor.
	 */
	public Encrypter()
	{
		try
		{
			dks = new DESedeKeySpec("ENCRYPTION_KEY_PLACEHOLDER".getBytes());
			SecretKey sk = new SecretKeySpec(dks.getKey(), "TripleDES");

			decipher = Cipher.getInstance(sk.getAlgorithm());
			decipher.init(Cipher.DECRYPT_MODE, sk);

			encipher = Cipher.getInstance(sk.getAlgorithm());
			encipher.init(Cipher.ENCRYPT_MODE, sk);

		}
		catch (Exception ex)
		{
			throw new IllegalStateException("Error initializing Encrypter: " + ex.getMessage());
		}
	}

	/**
	 * To understand instantiation with a new crypt-key.
	 *
	 * @param key unique crypt-key.
	 */
	public Encrypter(String key)
	{
		// DESedeKeySpec needs at least 24 key bytes. Shorter keys are padded with spaces, so "abc"
		// becomes "abc" followed by 21 spaces; only the first 24 bytes of a longer key are used.
		if (key.length() < 24)
		{
			StringBuffer sb = new StringBuffer(key);
			sb.append("                        ");
			sb.setLength(24);
			key = sb.toString();
		}
		try
		{
			// The key bytes come from the platform default charset.
			dks = new DESedeKeySpec(key.getBytes());
			SecretKey sk = new SecretKeySpec(dks.getKey(), "TripleDES");

			decipher = Cipher.getInstance(sk.getAlgorithm());
			decipher.init(Cipher.DECRYPT_MODE, sk);

			encipher = Cipher.getInstance(sk.getAlgorithm());
			encipher.init(Cipher.ENCRYPT_MODE, sk);

		}
		catch (Exception ex)
		{
			throw new IllegalStateException("Error initializing Encrypter: " + ex.getMessage());
		}
	}

	/**
	 * To encrypt the value returned into an encoded string value.
	 *
	 * @param clearText the value to be encrypted
	 * @return encrypted value of the clearText returned as a string.
	 */
	public String encryptString(String clearText)
	{
		// One random char (0–127) is prefixed, so equal inputs usually give different ciphertexts;
		// decryptString strips it.
		char randomCharSeed = (char) (Math.random() * 128);
		return (new BASE64Encoder()).encode(encrypt((randomCharSeed + clearText).getBytes()));
	}

	/**
	 * Description:
	 * <P>
	 * Method to take the encrypted param [provided by encrypt module] and after
	 * dencryption return the clear text.
	 *
	 * @param hexedCipheredText text provided by encrypted module.
	 * @return clear text of the encrypted value.
	 */
	public String decryptString(String hexedCipheredText)
	{
		try
		{
			// substring(1) removes the one-char prefix added by encryptString. Input not produced
			// by encryptString loses its first char.
			return new String(decrypt(new BASE64Decoder().decodeBuffer(hexedCipheredText))).substring(1);
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			throw new IllegalStateException("Decoding error: " + ioe.getMessage());
		}
	}

	/**
	 * Description:
	 * <P>
	 * To take the byte[] and return a consolidated string value, where each
	 * byte is written as two hex digits, values below 0x10 padded with a
	 * leading "0".
	 *
	 * @param buffer
	 * @return hexized String form of the byte[] values.
	 */
	public static final String hexize(byte[] buffer)
	{
		// Lowercase output: {0x0A, 0xFF} gives "0aff".
		StringBuffer hexized = new StringBuffer();
		for (int i = 0; i < buffer.length; ++i)
		{
			int nextByte = (buffer[i] & 0xff);
			if (nextByte < 16)
				hexized.append("0");
			hexized.append(Integer.toHexString(nextByte));
		}
		return hexized.toString();
	}

	/**
	 * Description:
	 * <P>
	 * TO take the String and convert it to the byte[].
	 *
	 * @param hexized hex form of the bytes
	 * @return the byte[]
	 */
	public static final byte[] dehexize(String hexized)
	{
		// An odd trailing character is ignored; "0aff" gives {10, -1}.
		byte[] dehexed = new byte[hexized.length() / 2];
		for (int i = 0; i < dehexed.length; ++i)
		{
			dehexed[i] = (byte) Integer.parseInt(hexized.substring(i * 2, (i * 2) + 2), 16);
		}
		return dehexed;
	}

	/**
	 * The actual method to encrypt a byte[]
	 *
	 * @param message byte array of the message to be encrypted.
	 * @return encrypted byte array of the message.
	 */
	public byte[] encrypt(byte[] message)
	{
		try
		{
			return encipher.doFinal(message);
		}
		catch (Exception ex)
		{
			throw new IllegalStateException("Encryption error: " + ex.getMessage());
		}
	}

	/**
	 * The actual method to decrypt a byte[]
	 *
	 * @param message encoded byte array of the message to be decrypted.
	 * @return clear text byte array of the message.
	 */
	public byte[] decrypt(byte[] message)
	{
		try
		{
			return decipher.doFinal(message);
		}
		catch (Exception ex)
		{
			throw new IllegalStateException("Encryption error: " + ex.getMessage());
		}
	}

	/**
	 * main
	 *
	 * @param args String[]
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception
	{
		Encrypter encrypter = new Encrypter();

		String sample = "2/Fnyqc2I/Q=";
		System.out.println("Dencrypted: " + encrypter.decryptString(sample));

		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		while (true)
		{
			System.out.print("Enter clear text: ");
			String clearText = br.readLine();
			if ("".equals(clearText) || clearText == null)
				break;
			String cipherText = encrypter.encryptString(clearText);

			System.out.println("Encrypted: " + cipherText);
			System.out.println("Dencrypted: " + encrypter.decryptString(cipherText));
		}
	}
}
