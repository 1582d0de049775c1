/*
 * Holds an inclusive pair of number strings and tests membership by String comparison; instances
 * sort by their lower bound only.
 */
package com.sydevo.util.prepaid;

public final class MobileNumberRange implements Comparable {

  private final String upperRange;
  private final String lowerRange;

  public MobileNumberRange(String lowerRange, String upperRange) {
    this.lowerRange = lowerRange;
    this.upperRange = upperRange;
  }

  public final boolean isWithinRange(String mobileNumber) {
    // Both ends are inclusive, so a number equal to either bound counts as inside.
    if(lowerRange.compareTo(mobileNumber) <= 0 && upperRange.compareTo(mobileNumber) >= 0) {
      return true;
    } else {
      return false;
    }
  }

  public final int compareTo(Object compareWith) {
    return this.lowerRange.compareTo(((MobileNumberRange)compareWith).lowerRange);
  }

}
