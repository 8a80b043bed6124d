/*
 * Encodes the text as UTF-8, digests it with MD5 and returns the 16-byte result as padded
 * 24-character Base64 without line breaks. If no MD5 provider exists, the method throws
 * IllegalStateException.
 */
package net.lorbetro.h5box.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 生成游戏登录令牌: 文本(UTF-8)的MD5摘要, 以Base64编码
 */
public class HashUtil {

	public static String hash(String text) throws UnsupportedEncodingException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		return Base64.encodeToString(digest.digest(text.getBytes("utf-8")), Base64.NO_WRAP);
	}
}
