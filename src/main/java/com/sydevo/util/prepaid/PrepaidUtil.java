/*
 * Loads number ranges from Properties into a set sorted by lower bound, then classifies a number
 * by testing the range with the greatest lower bound not above it. loadMobileNumberRange must run
 * before isPrepaidNumber; main drives both with sample data.
 */
package com.sydevo.util.prepaid;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;

public class PrepaidUtil {

  /**
   * Sorted by lower bound alone, so a range whose lower bound matches one already held is not
   * added.
   */
  protected final SortedSet prepaidNumberRanges = new TreeSet();

  protected final void loadMobileNumberRange(Properties props) {
    Iterator entries = props.entrySet().iterator();
    while(entries.hasNext()) {
      Map.Entry entry = (Map.Entry)entries.next();
      // Each key is taken as the lower bound and its value as the upper bound.
      this.prepaidNumberRanges.add(new MobileNumberRange((String)entry.getKey(), (String)entry.getValue()));
    }
  }

  public final boolean isPrepaidNumber(String mobileNumber) {
    // A leading "+63" or one "0" is removed so prefixed forms compare like the bare digits.
    if(mobileNumber.startsWith("+63")) {
      mobileNumber = mobileNumber.substring(3);

    } else if(mobileNumber.startsWith("0")){
      mobileNumber = mobileNumber.substring(1);
    }

    // this is for the check with regards alphabetical ordering of numbers from a file
    String successor = mobileNumber + "0";
    MobileNumberRange mnr = new MobileNumberRange(successor, successor);
    // headSet excludes its bound, so the "0" suffix keeps a range whose lower bound equals the
    // number: for 9160000100 the key 91600001000 still keeps lower bound 9160000100.
    SortedSet allLessThanOrEqual = this.prepaidNumberRanges.headSet(mnr);
    // Empty when every lower bound is above the number, as for 9160000099, giving false.
    if(allLessThanOrEqual.size() > 0) {
      MobileNumberRange nextLowestRange = (MobileNumberRange)allLessThanOrEqual.last();
      return nextLowestRange.isWithinRange(mobileNumber);
    } else {
      return false;
    }
  }

  public static void main(String[] args) throws Exception {
    String propsData = "9160000100=9160000124\n" +
                        "9162000000=9162099999\n" +
                        "9162100000=9162199999\n" +
                        "9162200000=9162299999\n" +
                        "9162300000=9162399999\n";

    PrepaidUtil pu = new PrepaidUtil();
    Properties props = new Properties();
    props.load(new ByteArrayInputStream(propsData.getBytes()));
    pu.loadMobileNumberRange(props);
    System.out.println("9160000099: " + pu.isPrepaidNumber("9160000099"));
    System.out.println("9160000100: " + pu.isPrepaidNumber("9160000100"));
    System.out.println("9160000112: " + pu.isPrepaidNumber("9160000112"));
    System.out.println("9160000124: " + pu.isPrepaidNumber("9160000124"));
    System.out.println("9160000125: " + pu.isPrepaidNumber("9160000125"));
    System.out.println("9162299999: " + pu.isPrepaidNumber("9162299999"));
    System.out.println("9162300000: " + pu.isPrepaidNumber("9162300000"));
    System.out.println("9162300001: " + pu.isPrepaidNumber("9162300001"));
    System.out.println("9162399999: " + pu.isPrepaidNumber("9162399999"));
    System.out.println("9162400000: " + pu.isPrepaidNumber("9162400000"));
  }
}
