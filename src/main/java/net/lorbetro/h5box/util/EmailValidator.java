package net.lorbetro.h5box.util;

import java.util.regex.Pattern;

/**
 * 邮箱地址格式校验
 */
public class EmailValidator {

	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public static boolean isValid(String email) {
		return EMAIL_PATTERN.matcher(email).matches();
	}
}
