/*
 * Triple-DES encryption and decryption of text with a Base64-encoded key, in ECB mode with PKCS5
 * padding and no IV. Encryption turns UTF-8 text into Base64 ciphertext and decryption reverses
 * it, so both calls need the same key string.
 */
package com.elvotix.mytool.EncryptTool;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import android.util.Base64;

public class DESCoder {

	/**
	 * ECB加密,不要IV
	 */
	@SuppressWarnings("unused")
	public static String des3EncodeECB(String key_base64, String data)
			throws Exception {
		byte[] key_byte = Base64.decode(key_base64, Base64.DEFAULT);
		// DESedeKeySpec uses the first 24 decoded key bytes and throws if fewer are supplied.
		DESedeKeySpec dks = new DESedeKeySpec(key_byte);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
		SecretKey key = keyFactory.generateSecret(dks);
		Cipher cipher = Cipher.getInstance("desede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] data_byte = data.getBytes("UTF-8");
		byte[] result_byte = cipher.doFinal(data_byte);
		// Base64.DEFAULT breaks lines every 76 characters and ends with a newline, which the
		// decoder in des3DecodeECB accepts.
		return Base64.encodeToString(result_byte, Base64.DEFAULT);
	}

	/**
	 * ECB解密，不要IV
	 */
	@SuppressWarnings("unused")
	public static String des3DecodeECB(String key_base64, String data)
			throws Exception {
		byte[] key_byte = Base64.decode(key_base64, Base64.DEFAULT);
		DESedeKeySpec dks = new DESedeKeySpec(key_byte);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
		SecretKey key = keyFactory.generateSecret(dks);
		Cipher cipher = Cipher.getInstance("desede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] result_byte = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
		return new String(result_byte, "UTF-8");
	}
}
