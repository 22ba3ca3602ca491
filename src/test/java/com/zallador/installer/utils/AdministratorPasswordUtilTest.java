/*
 * Checks that validatePassword rejects null and empty input, then each case that breaks one rule:
 * seven characters, or no upper-case letter, lower-case letter or digit. The message must name
 * that rule, and Abcdefg1 must pass.
 */
package com.zallador.installer.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.zallador.installer.exception.InvalidPasswordException;

import org.junit.jupiter.api.Test;

class AdministratorPasswordUtilTest {

	@Test
	void validatePasswordNamesTheFirstBrokenRule() {
		String[][] cases = {{null, "Enter"}, {"", "Enter"}, {"Abcdef1", "at least 8"}, {"abcdefg1", "upper-case"},
				{"ABCDEFG1", "lower-case"}, {"Abcdefgh", "digit"}};
		for (String[] c : cases) {
			InvalidPasswordException e = assertThrows(InvalidPasswordException.class,
					() -> AdministratorPasswordUtil.validatePassword(c[0] == null ? null : c[0].toCharArray()));
			assertTrue(e.getMessage().contains(c[1]), e.getMessage());
		}
		assertDoesNotThrow(() -> AdministratorPasswordUtil.validatePassword("Abcdefg1".toCharArray()));
	}
}
