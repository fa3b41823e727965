/*
 * Computes the MD5 digest of a byte array and returns it as a 32-character lowercase hex string,
 * or an empty string if MD5 is unavailable.
 */
package com.elvotix.mytool.EncryptTool;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Coder {

	/**
	 * MD5加密
	 */
	public static String encryptionMD5(byte[] data) {
		StringBuffer md5StrBuff = new StringBuffer();
		try {
			MessageDigest alga = MessageDigest.getInstance("MD5");
			alga.reset();
			alga.update(data);
			byte[] digesta = alga.digest();
			for (int i = 0; i < digesta.length; i++) {
				// Masking with 0xFF keeps the byte unsigned; values below 0x10, such as 0x0a, give
				// one hex digit and get a leading zero.
				if (Integer.toHexString(0xFF & digesta[i]).length() == 1) {
					md5StrBuff.append("0").append(
							Integer.toHexString(0xFF & digesta[i]));
				} else {
					md5StrBuff.append(Integer.toHexString(0xFF & digesta[i]));
				}
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5StrBuff.toString();
	}

}
