/*
 * Checks IdcardValidator.isValidatedAllIdcard on 18-digit and 15-digit numbers for check
 * character, calendar date and length.
 */
package com.ixtalix.healthCarePlatform.commontools.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdcardValidatorTest {

	@Test
	public void checksNumberDateAndLength() {
		IdcardValidator validator = new IdcardValidator();
		// The final X is the check character standing for 10, and it is accepted in either case.
		assertTrue(validator.isValidatedAllIdcard("11010519491231002X"));
		assertTrue(validator.isValidatedAllIdcard("11010519491231002x"));
		// The 15-digit form has no check character, so only its date and length count.
		assertTrue(validator.isValidatedAllIdcard("110105491231002"));
		// wrong check digit
		assertFalse(validator.isValidatedAllIdcard("110105194912310021"));
		// 1949-02-30 does not exist (check digit right)
		assertFalse(validator.isValidatedAllIdcard("110105194902300020"));
		assertFalse(validator.isValidatedAllIdcard("110105490230002"));
		// wrong length
		assertFalse(validator.isValidatedAllIdcard("11010519491231002"));
		assertFalse(validator.isValidatedAllIdcard(""));
	}
}
