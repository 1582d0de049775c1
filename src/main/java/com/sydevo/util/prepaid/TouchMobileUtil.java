/*
 * Reads mobile number ranges from a properties stream and passes them to the inherited
 * loadMobileNumberRange; the stream is not closed here.
 */
package com.sydevo.util.prepaid;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class TouchMobileUtil extends PrepaidUtil {

  public TouchMobileUtil(InputStream propsStream) throws IOException {

    Properties mobileNumberRangePropsFile = new Properties();
    mobileNumberRangePropsFile.load(propsStream);
    super.loadMobileNumberRange(mobileNumberRangePropsFile);
  }

}
