/*
 * Sorts a mobile number into one of four line-type constants, either through a database table of
 * number ranges (CheckDB) or through a fixed list of ranges (Check). Both methods compare only the
 * last ten characters of the number. main runs Check on a sample number and prints the matching
 * label.
 */
package com.sydevo.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MSISDNLookup {
  /**
   * INVALID is the result whenever a number matches no known range or cannot be parsed.
   */
  public static final int INVALID = 0;
  public static final int GLOBE_POSTPAID = 1;
  public static final int GLOBE_PREPAID = 2;
  public static final int TOUCH_MOBILE = 3;

  /**
   * May be null, and then CheckDB returns INVALID without running a query.
   */
  public Connection conn = null;

  public static void main(String[] args) {
    int line = MSISDNLookup.Check("09175550123");
    String msg = "";

    switch (line) {
      case MSISDNLookup.INVALID:
        msg = "Invalid";
        break;
      case MSISDNLookup.GLOBE_POSTPAID:
        msg = "Postpaid";
        break;
      case MSISDNLookup.GLOBE_PREPAID:
        msg = "Prepaid";
        break;
      case MSISDNLookup.TOUCH_MOBILE:
        msg = "touchMobile";
        break;
    }
    System.out.println(msg);
  }

  public MSISDNLookup(Connection conn) {
    this.conn = conn;
  }

  /**
   * Only the first matching row is read. Brand "GHP" maps to GLOBE_POSTPAID and "TM" maps to
   * TOUCH_MOBILE; any other brand, or no row at all, leaves INVALID, so this method never returns
   * GLOBE_PREPAID. An SQLException is passed on to the caller.
   */
  public int CheckDB(String mobileNumber) throws SQLException {
    int line = MSISDNLookup.INVALID;

    if (conn != null) {
      // RIGHT(?,10) drops a leading 0 or country code, so "09175550123" and "639175550123" are
      // both compared as "9175550123".
      String sqlString = "SELECT brand FROM prepaid_bin " +
                          "WHERE RIGHT(?,10) BETWEEN " +
                          "mobileno_low AND mobileno_high";

      PreparedStatement sqlStatement = conn.prepareStatement(sqlString);
      sqlStatement.setString(1, mobileNumber);

      ResultSet sqlResults = sqlStatement.executeQuery();

      if (sqlResults.next()) {
        String brand = sqlResults.getString("brand");

        // A row whose brand is NULL makes compareTo throw a NullPointerException.
        if (brand.compareTo("GHP") == 0)
          line = MSISDNLookup.GLOBE_POSTPAID;
        else if (brand.compareTo("TM") == 0)
          line = MSISDNLookup.TOUCH_MOBILE;

        brand = null;
      }

      sqlResults.close();
      sqlStatement.close();

      sqlResults = null;
      sqlStatement = null;
      sqlString = null;
    }
    return line;
  }

  /**
   * A null argument throws a NullPointerException at length(). Any input whose last ten characters
   * are not a valid long leaves m at 0, which matches no range.
   */
  public static int Check(String mobileNumber) {
    long m = 0;
    int length = mobileNumber.length();

    if (length  > 10) {
      mobileNumber = mobileNumber.substring(length - 10);
    }

    try {
      m = Long.parseLong(mobileNumber);
    } catch (Exception e) {
    }

    int line = MSISDNLookup.INVALID;

    // Ranges are tested in order, and the first one that contains m decides the result. For
    // example, "09175550123" becomes 9175550123, which falls in 9175000000–9175999999 and gives
    // GLOBE_POSTPAID.
    if ((m >= 9172000000L) && (m <= 9172999999L)) {
      line = MSISDNLookup.GLOBE_PREPAID;
    } else if ((m >= 9173300000L) && (m <= 9174999999L)) {
      line = MSISDNLookup.GLOBE_PREPAID;
    } else if ((m >= 9176000000L) && (m <= 9176199999L)) {
      line = MSISDNLookup.GLOBE_PREPAID;
    } else if ((m >= 9176400000L) && (m <= 9176499999L)) {
      line = MSISDNLookup.GLOBE_PREPAID;
    } else if ((m >= 9176600000L) && (m <= 9176699999L)) {
      line = MSISDNLookup.GLOBE_PREPAID;
    } else if ((m >= 9176900000L) && (m <= 9176999999L)) {
      line = MSISDNLookup.GLOBE_PREPAID;
    } else if ((m >= 9177300000L) && (m <= 9177699999L)) {
      line = MSISDNLookup.GLOBE_PREPAID;
    } else if ((m >= 9177800000L) && (m <= 9177899999L)) {
      line = MSISDNLookup.GLOBE_PREPAID;
    } else if ((m >= 9179000000L) && (m <= 9179999999L)) {
      line = MSISDNLookup.GLOBE_PREPAID;
    } else if ((m >= 9162000000L) && (m <= 9167999999L)) {
      line = MSISDNLookup.GLOBE_PREPAID;
    } else if ((m >= 9272000000L) && (m <= 9279999999L)) {
      line = MSISDNLookup.GLOBE_PREPAID;
    } else if ((m >= 9152000000L) && (m <= 9159999999L)) {
      line = MSISDNLookup.GLOBE_PREPAID;
    } else if ((m >= 9266100000L) && (m <= 9267599999L)) {
      line = MSISDNLookup.GLOBE_PREPAID;
    } else if ((m >= 9168200000L) && (m <= 9169999999L)) {
      line = MSISDNLookup.TOUCH_MOBILE;
    } else if ((m >= 9262000000L) && (m <= 9266099999L)) {
      line = MSISDNLookup.TOUCH_MOBILE;
    } else if ((m >= 9267600000L) && (m <= 9269999999L)) {
      line = MSISDNLookup.TOUCH_MOBILE;
    } else if ((m >= 9173000000L) && (m <= 9173299999L)) {
      line = MSISDNLookup.GLOBE_POSTPAID;
    } else if ((m >= 9175000000L) && (m <= 9175999999L)) {
      line = MSISDNLookup.GLOBE_POSTPAID;
    } else if ((m >= 9176200000L) && (m <= 9176399999L)) {
      line = MSISDNLookup.GLOBE_POSTPAID;
    } else if ((m >= 9176500000L) && (m <= 9176599999L)) {
      line = MSISDNLookup.GLOBE_POSTPAID;
    } else if ((m >= 9176700000L) && (m <= 9176899999L)) {
      line = MSISDNLookup.GLOBE_POSTPAID;
    } else if ((m >= 9177000000L) && (m <= 9177299999L)) {
      line = MSISDNLookup.GLOBE_POSTPAID;
    } else if ((m >= 9177700000L) && (m <= 9177799999L)) {
      line = MSISDNLookup.GLOBE_POSTPAID;
    } else if ((m >= 9177900000L) && (m <= 9177999999L)) {
      line = MSISDNLookup.GLOBE_POSTPAID;
    } else if ((m >= 9178000000L) && (m <= 9178999999L)) {
      line = MSISDNLookup.GLOBE_POSTPAID;
    }
    return line;
  }
}

//9178000000 - 9178999999 Globe Postpaid
