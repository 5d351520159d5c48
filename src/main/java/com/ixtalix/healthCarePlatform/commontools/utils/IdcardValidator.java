/*
 * Validates ID numbers by length. A 15-character number must be all digits with a valid date from
 * "19" plus characters 7 to 12. An 18-character number needs a valid date in characters 7 to 14
 * and a check character equal to the table entry for its weighted digit sum mod 11.
 */
package com.ixtalix.healthCarePlatform.commontools.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号校验：18 位（含出生日期和 ISO 7064 MOD 11-2 校验码）和 15 位旧号码
 */
public class IdcardValidator {
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	public boolean isValidatedAllIdcard(String idcard) {
		if (idcard == null) {
			return false;
		}
		if (idcard.length() == 15) {
			return idcard.matches("\\d{15}") && isValidDate("19" + idcard.substring(6, 12));
		}
		if (idcard.length() != 18 || !idcard.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		if (!isValidDate(idcard.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idcard.charAt(i) - '0') * WEIGHTS[i];
		}
		// The remainder indexes CHECK_CODES, so a remainder of 2 requires X; a lowercase x passes
		// through toUpperCase.
		return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idcard.charAt(17));
	}

	/**
	 * yyyyMMdd 是否为 1900 年以后、不晚于今天的真实日期
	 */
	private boolean isValidDate(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			Date date = format.parse(yyyyMMdd);
			// Strict parsing rejects impossible days such as the 30th of February; the year must
			// also be 1900 or later and the date not in the future.
			return Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900 && !date.after(new Date());
		} catch (ParseException e) {
			return false;
		}
	}
}
