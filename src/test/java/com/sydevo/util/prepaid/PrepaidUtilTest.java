/*
 * Checks that GlobeUtil reads prepaid ranges as start=end pairs from a properties stream and
 * matches numbers against them, with or without a prefix.
 */
package com.sydevo.util.prepaid;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class PrepaidUtilTest {

  @Test
  void rangesFromPropertiesStreamWithPrefixes() throws Exception {
    PrepaidUtil globe = new GlobeUtil(new ByteArrayInputStream(
        "9160000100=9160000124\n9162000000=9162099999\n".getBytes()));
    // Both ends of a range count: 100 and 124 match, while 099 and 125, just outside, do not.
    assertTrue(globe.isPrepaidNumber("9160000100"));
    assertTrue(globe.isPrepaidNumber("9160000124"));
    assertFalse(globe.isPrepaidNumber("9160000099"));
    assertFalse(globe.isPrepaidNumber("9160000125"));
    assertFalse(globe.isPrepaidNumber("9000000000"));
    // A number with +63 or 0 in front is expected to match as its bare ten-digit form, and
    // 09162100000 is one past the second range's end.
    assertTrue(globe.isPrepaidNumber("+639162000000"));
    assertTrue(globe.isPrepaidNumber("09162099999"));
    assertFalse(globe.isPrepaidNumber("09162100000"));
  }
}
