package com.zallador.installer.utils;

/**
 * String helpers for passwords held as character arrays.
 */
public class StringUtil {

	public static boolean isNullOrEmpty(char[] value) {
		// Null and zero length both count as empty, so callers need no separate null check.
		return value == null || value.length == 0;
	}
}
