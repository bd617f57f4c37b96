/*
 * Regex checks for form input. Each one uses String.matches, so the whole string must match, and a
 * null argument throws.
 */
package com.meltaza.utils;

import java.util.Random;
import java.util.regex.Pattern;

/**
 * 字符串格式校验
 */
public class StringUtil {

	private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/** 帐号：字母、数字、下划线，4-20位 */
	public static boolean isUserName(String str) {
		return str.matches("[a-zA-Z0-9_]{4,20}");
	}

	/** 邮箱 */
	public static boolean isEmail(String str) {
		return str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** 密码：字母、数字、下划线，6-20位 */
	public static boolean isUserPwd(String str) {
		return str.matches("[a-zA-Z0-9_]{6,20}");
	}

	/** 手机号：1开头的11位数字 */
	public static boolean isMobile(String str) {
		return str.matches("1\\d{10}");
	}

	/** QQ号：5-11位数字，不以0开头 */
	public static boolean isQQ(String str) {
		return str.matches("[1-9]\\d{4,10}");
	}

	/** 快递单号：字母和数字 */
	public static boolean isDF_depot(String str) {
		return str.matches("[a-zA-Z0-9]+");
	}

	/** 仓储保价：0-999的整数 */
	public static boolean isInsured(String str) {
		// Accepts 0 through 999 with no leading zeros: "0" and "120" pass, while "012" and "1000"
		// fail.
		return str.matches("0|[1-9]\\d{0,2}");
	}

	/** 身份证号：15位数字，或17位数字加数字/X */
	public static boolean isUser_Id(String str) {
		return str.matches("\\d{15}|\\d{17}[\\dXx]");
	}

	/** 姓名：字母、汉字和下划线 */
	public static boolean isUSER_name(String str) {
		return str.matches("[a-zA-Z_\\u4e00-\\u9fa5]+");
	}

	/** 是否含有汉字 */
	public static boolean isChineseChar(String str) {
		// find succeeds on one such character anywhere in the string, unlike the full-string
		// matches used elsewhere in this class.
		return Pattern.compile("[\\u4e00-\\u9fa5]").matcher(str).find();
	}

	/** 是否全为汉字 */
	public static boolean checkNameChese(String str) {
		return str.matches("[\\u4e00-\\u9fa5]+");
	}

	/** 密码的每个字符后插入一个随机字符 */
	public static String StringInsert(String pwd) {
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		// The output is twice as long as the input: "ab" becomes a, a random char, b, a random
		// char.
		for (int i = 0; i < pwd.length(); i++) {
			sb.append(pwd.charAt(i));
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
