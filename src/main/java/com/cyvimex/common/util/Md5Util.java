/*
 * Hashes a string with MD5 into lowercase hex, two characters per byte.
 */
package com.cyvimex.common.util;

import java.security.MessageDigest;

public class Md5Util {

	public static String md5(String str) {
		String result = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(str.getBytes());
			byte[] b = md5.digest();
			result = toHexString(b);
		} catch (Exception e) {
			// Any failure, including a null input, is printed and yields null.
			System.out.println("MD5加密失败.");
		}
		return result;
	}

	public static String toHexString(byte[] b) {// byte to hex string
		String result = "";
		for (int i = 0; i < b.length; i++) {
			// The 0xFF mask keeps bytes unsigned (-1 gives "ff"), and one-digit values get a
			// leading zero (10 gives "0a").
			String hex = Integer.toHexString(b[i] & 0xFF);// 取得一个整数的十六进制表示形式（无符号）
			if ((1 == hex.length())) {
				result += "0" + hex;
			} else {
				result += hex;
			}
		}
		return result;
	}
}
