/*
 * Checks MD5Util's lower-case hex digests.
 */
package com.lanmerix.wxpay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5UtilTest {

	@Test
	public void digestIsLowerCaseHexInTheGivenCharsetOrTheDefaultOne() {
		// The same text gives a different digest in each charset, because it is encoded in the
		// named charset before hashing; a null charset falls back to the default.
		assertEquals("012abcbed413a514151500d312cc6c83", MD5Util.MD5Encode("勋章", "UTF-8"));
		assertEquals("05cea42542df514f72b47a9a49064e3a", MD5Util.MD5Encode("勋章", "GBK"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.MD5Encode("abc", null));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.MD5Encode("abc", ""));
	}
}
