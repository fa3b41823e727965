package com.elvotix.mytool.EncryptTool;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class DESCoder {

	/**
	 * ECB加密,不要IV
	 */
	@SuppressWarnings("unused")
	public static String des3EncodeECB(String key_base64, String data)
			throws Exception {
		byte[] key_byte = (new BASE64Decoder()).decodeBuffer(key_base64);
		DESedeKeySpec dks = new DESedeKeySpec(key_byte);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
		SecretKey key = keyFactory.generateSecret(dks);
		Cipher cipher = Cipher.getInstance("desede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] data_byte = data.getBytes("UTF-8");
		byte[] result_byte = cipher.doFinal(data_byte);
		return (new BASE64Encoder()).encode(result_byte);
	}

	/**
	 * ECB解密，不要IV
	 */
	@SuppressWarnings("unused")
	public static String des3DecodeECB(String key_base64, String data)
			throws Exception {
		byte[] key_byte = (new BASE64Decoder()).decodeBuffer(key_base64);
		DESedeKeySpec dks = new DESedeKeySpec(key_byte);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
		SecretKey key = keyFactory.generateSecret(dks);
		Cipher cipher = Cipher.getInstance("desede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] result_byte = cipher.doFinal(((new BASE64Decoder())
				.decodeBuffer(data)));
		return new String(result_byte, "UTF-8");
	}
}
