/*
 * Removes unwanted characters from text input with regular expressions and tests what a string is
 * made of. Every method works on the whole string, and calling one with null throws.
 */
package com.ixnomex.iVMS.ui.control.common;

/**
 * 输入内容的规则：过滤不允许的字符，检查组成
 */
public class InputRules {

	/** 只保留可见的ASCII字符（不含空格） */
	public static String filterInput(String input) {
		return input.replaceAll("[^\\x21-\\x7E]", "");
	}

	/** 密码：只保留可见的ASCII字符 */
	public static String filterPassword(String input) {
		return filterInput(input);
	}

	/** 用户名：只保留字母、数字和下划线 */
	public static String filterUsername(String input) {
		return input.replaceAll("[^A-Za-z0-9_]", "");
	}

	/** 全部是同一个字符 */
	public static boolean hasAllSameChars(String text) {
		// Removes every copy of the first character and checks what is left. "aaa" leaves "" and
		// gives true, "aab" leaves "b" and gives false, and "" gives false because of the length
		// check.
		return text.length() > 0 && text.replace(text.substring(0, 1), "").length() == 0;
	}

	public static boolean isAllSameChar(String text) {
		return hasAllSameChars(text);
	}

	public static boolean isLettersOnly(String text) {
		// matches must cover the whole string, and the + makes an empty string false; the same
		// holds for the two checks below.
		return text.matches("[A-Za-z]+");
	}

	public static boolean isDigitsOnly(String text) {
		return text.matches("[0-9]+");
	}

	public static boolean isUnderlineOnly(String text) {
		return text.matches("_+");
	}
}
