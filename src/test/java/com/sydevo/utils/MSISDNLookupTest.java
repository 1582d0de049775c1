/*
 * Checks MSISDNLookup's two lookups: Check against its fixed number ranges, and CheckDB against
 * rows of the prepaid_bin table. That table lives in an H2 in-memory database built from the
 * schema script on the classpath.
 */
package com.sydevo.utils;

import static com.sydevo.utils.MSISDNLookup.GLOBE_POSTPAID;
import static com.sydevo.utils.MSISDNLookup.GLOBE_PREPAID;
import static com.sydevo.utils.MSISDNLookup.INVALID;
import static com.sydevo.utils.MSISDNLookup.TOUCH_MOBILE;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Statement;

import org.junit.jupiter.api.Test;

class MSISDNLookupTest {

  @Test
  void checkByFixedRanges() {
    assertEquals(GLOBE_PREPAID, MSISDNLookup.Check("9172000000"));
    assertEquals(GLOBE_POSTPAID, MSISDNLookup.Check("639175550123"));
    assertEquals(TOUCH_MOBILE, MSISDNLookup.Check("09168200000"));
    assertEquals(INVALID, MSISDNLookup.Check("9000000000"));
    assertEquals(INVALID, MSISDNLookup.Check("notanumber"));
  }

  @Test
  void checkDBOnShippedSchema() throws Exception {
    // H2 in MySQL mode stands in for MariaDB
    MySqlConnection db = new MySqlConnection(
        "jdbc:h2:mem:msisdn;MODE=MySQL;INIT=RUNSCRIPT FROM 'classpath:prepaid_bin.sql'", "sa", "");
    Statement st = db.conn.createStatement();
    // Each row gives a start, an end and a type code; the test expects GHP to map to
    // GLOBE_POSTPAID and TM to TOUCH_MOBILE.
    st.executeUpdate("INSERT INTO prepaid_bin VALUES ('9175000000', '9175999999', 'GHP'), "
        + "('9168200000', '9169999999', 'TM')");
    st.close();
    MSISDNLookup lookup = new MSISDNLookup(db.conn);
    // A leading 0 or +63 is expected to resolve to the same result as the bare ten-digit number.
    assertEquals(GLOBE_POSTPAID, lookup.CheckDB("09175550123"));
    assertEquals(GLOBE_POSTPAID, lookup.CheckDB("+639175550123"));
    assertEquals(TOUCH_MOBILE, lookup.CheckDB("9168300000"));
    // A number that lies in none of the inserted ranges gives INVALID.
    assertEquals(INVALID, lookup.CheckDB("9000000000"));
    db.disconnect();
  }
}
