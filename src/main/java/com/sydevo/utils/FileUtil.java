package com.sydevo.utils;

import java.io.File;
import java.util.ArrayList;

/**
 *  Functions for files and buffering
 */
public class FileUtil {
  /**
   * Rename a file (same as file move)
   *
   * @param oldFilename The source file
   * @param newFilename The destination file
   * @return True if success, False if otherwise
   */
  public static boolean RenameFile(String oldFilename, String newFilename) {
    File temp = new File(oldFilename);
    File newFile = new File(newFilename);
    // renameTo reports failure only through its return value and never throws; whether a move
    // across file systems works depends on the platform.
    boolean retFlag = temp.renameTo(newFile);
    newFile = null;
    temp = null;
    return retFlag;
  }

  /**
   * Checks if a file, folder exists.
   *
   * @param filename File to check
   * @return True if exist, False if otherwise
   */
  public static boolean FileExist(String filename) {
    File temp = new File(filename);
    boolean retFlag = temp.exists();
    temp = null;
    return retFlag;
  }

	/**
	 * Delete a file in file system
	 */
  public static void DeleteFile(String filename) {
    File temp = new File(filename);
    // The result of delete is discarded, so a file that could not be deleted goes unnoticed.
    temp.delete();
    temp = null;
  }


  /**
   * Creates a folder including any missing parent folders
   *
   * @param foldername Folder to create
   */
  public static void CreateFolder(String foldername) {
    File temp = new File(foldername);
    // mkdirs returns false both when the folder already exists and when it cannot be made; neither
    // case is reported.
    temp.mkdirs();
    temp = null;
  }


  /**
   * Right aligns a number, padding with spaces
   *
   * @param value   value to be aligned
   * @param nSpace Total length of the result
   * @return Properly aligned value
   */
  public static String CRight(double value, int nSpace) {
    return CRight(value, ' ', nSpace);
  }


  /**
   * Right aligns a number
   *
   * @param value     value to be aligned
   * @param ch   Character to be used for padding
   * @param nSpace Total length of the result
   * @return Properly aligned value
   */
  public static String CRight(double value, char ch, int nSpace) {
    // String.valueOf gives Java's own text form, so 1.5 becomes "1.5" and 1e10 becomes "1.0E10"
    // before padding.
    String str = String.valueOf(value);
    return CRight(str, ch, nSpace);
  }

  /**
   * Right aligns a number, padding with spaces
   *
   * @param value   value to be aligned
   * @param nSpace Total length of the result
   * @return Properly aligned value
   */
  public static String CRight(long value, int nSpace) {
    return CRight(value, ' ', nSpace);
  }


  /**
   * Right aligns a number
   *
   * @param value     value to be aligned
   * @param ch   Character to be used for padding
   * @param nSpace Total length of the result
   * @return Properly aligned value
   */
  public static String CRight(long value, char ch, int nSpace) {
    String str = String.valueOf(value);
    return CRight(str, ch, nSpace);
  }


  /**
   * Right aligns a string
   *
   * @param strVal     String to be aligned
   * @param nSpace Total length of the result
   * @return Properly aligned strVal
   */
  public static String CRight(String strVal, int nSpace) {
    return CRight(strVal, ' ', nSpace);
  }


  /**
   * Right aligns a string
   *
   * @param strVal     String to be aligned
   * @param ch   Character to be used for padding
   * @param nSpace Total length of the result
   * @return Properly aligned strVal
   */
  public static String CRight(String strVal, char ch, int nSpace) {
    String str = "";
    int len = 0;

    // check for null value
    if (strVal == null) strVal = "";

    len = strVal.length();

    // A longer string keeps its rightmost nSpace characters: "12345" with nSpace 3 gives "345". A
    // negative nSpace makes substring throw.
    if (len > nSpace) {
      str = strVal.substring(len - nSpace);
    } else {
      StringBuffer sb = new StringBuffer();
      // setLength fills the new slots with '\0', which the replace turns into ch, along with any
      // '\0' already in strVal. Example: "42", '0', 5 gives "00042".
      sb.setLength(nSpace - len);
      sb.append(strVal);
      str = sb.toString().replace('\0', ch);

      sb = null;
    }
    return str;
  }


  /**
   * Left aligns a string, padding with spaces
   *
   * @param strVal   String to be aligned
   * @param nSpace Total length of the result
   * @return Properly aligned strVal
   */
  public static String CLeft(String strVal, int nSpace) {
    return CLeft(strVal, ' ', nSpace);
  }


  /**
   * Left aligns a string
   *
   * @param strVal     String to be aligned
   * @param ch   Character to be used for padding
   * @param nSpace Total length of the result
   * @return Properly aligned strVal
   */
  public static String CLeft(String strVal, char ch, int nSpace) {
    StringBuffer sb = new StringBuffer();

    // A null strVal is appended as the text "null", whereas CRight treats null as empty.
    sb.append(strVal);
    // Cuts from the right when longer and pads with '\0' when shorter: "abcdef" with 3 gives
    // "abc", and "ab" with '.' and 5 gives "ab...". A negative nSpace throws.
    sb.setLength(nSpace);

    String str = sb.toString().replace('\0', ch);
    sb = null;

    return str;
  }


  public static ArrayList FormatSMS(String msg) {
    return FormatSMS(msg, 160);
  }

  /**
   * Splits a message into numbered parts ("index/total ") of at most nCharacter
   * characters, breaking at spaces. A second pass with one character less is made
   * when ten or more parts result.
   */
  public static ArrayList FormatSMS(String msg, int nCharacter) {
    ArrayList parts = new ArrayList();
    int nChar = nCharacter;
    int n = 0;
    int len = nChar - n;

    // Null or empty input gives an empty list.
    if (msg == null || msg.equals("")) return parts;

    StringBuffer sbMsg2 = new StringBuffer(msg);
    StringBuffer sbExtra = new StringBuffer();

    for (int loop = 1; loop <= 2; loop++) {
      len = nChar - n;
      n++;

      // A message that fits in one part is returned as is, without the "index/total " prefix.
      if (sbMsg2.length() > len) {
        int index = 0;

        while (sbMsg2.length() > 0) {
          int ctr = len;
          sbExtra.setLength(0);
          sbExtra.append(sbMsg2);
          sbMsg2.setLength(0);
          // æ holds the place of the part count, which is unknown until splitting ends. It is one
          // character wide.
          sbMsg2.append(String.valueOf(++index) + "/æ ");
          int p = sbMsg2.length();
          sbMsg2.append(sbExtra);

          if (sbMsg2.length() > len) {
            // Scans back from the limit to the last space after the prefix. The space at the cut
            // belongs to neither part.
            while (sbMsg2.toString().charAt(ctr) != ' ' && ctr > p) {
              ctr--;
            }

            // No space within the limit means a word too long for one part, and the whole result
            // is then an empty list.
            if (ctr <= p) {
              return new ArrayList();
            }

            String str = sbMsg2.substring(0, ctr);
            parts.add(str);
            sbExtra.setLength(0);
            sbExtra.append(sbMsg2.substring(ctr + 1));
            sbMsg2.setLength(0);
            sbMsg2.append(sbExtra);
          } else {
            parts.add(sbMsg2.toString());
            sbMsg2.setLength(0);
            break;
          }
        }
      } else {
        parts.add(sbMsg2.toString());
      }

      // Replacing the one-character æ with a two-digit count makes each part one character longer,
      // so with ten or more parts the split is redone with a limit one lower. sbMsg2 is already
      // empty here.
      if (parts.size() >= 10 && loop < 2) {
        parts.clear();
        sbMsg2.append(msg);
      } else {
        break;
      }
    }

    for (int i = 0; i < parts.size(); i++) {
      String str2 = parts.get(i) + "";
      // Every æ, including any in the message text, becomes the number of parts.
      str2 = str2.replaceAll("æ", parts.size() + "");
      parts.set(i, str2);
    }

    return parts;
  }


  public static void main(String[] args) {
    String str = "the quick brown fox jumps over the lazy dog. " +
                  "Sorry you have entered an invalid recipient. " +
                  "Pls try again later because you dont have enough prepaids creditston for this transactions";

    ArrayList parts = FileUtil.FormatSMS(str, 160);

    for (int i = 0; i < parts.size(); i++) {
      System.out.println(parts.get(i));
    }
  }

}
