package com.landenia.parent.util;

import static org.junit.Assert.assertEquals;

import android.frame.util.ParamUtil;

import org.junit.Test;

import java.util.TimeZone;

/** The lenient parsing the value objects rest on. */
public class ParamUtilTest {

	@Test
	public void parseDateTimeGivesFullTimeOrEmpty() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			// the value objects append "000" to the server's unix seconds
			assertEquals("2025-11-13 02:00:00", ParamUtil.parseDateTime("1762999200" + "000"));
			assertEquals("", ParamUtil.parseDateTime("null000"));
			assertEquals("", ParamUtil.parseDateTime(null));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void parseIntegerFallsBack() {
		assertEquals(Integer.valueOf(200), ParamUtil.parseInteger("200", 0));
		assertEquals(Integer.valueOf(0), ParamUtil.parseInteger("null", 0));
		assertEquals(Integer.valueOf(-1), ParamUtil.parseInteger("", -1));
		assertEquals(Integer.valueOf(-1), ParamUtil.parseInteger(null, -1));
		assertEquals("", ParamUtil.parseString(null));
	}
}
