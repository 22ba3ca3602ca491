package com.zallador.installer.security;

import com.zallador.installer.security.exception.EncryptionException;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * AES/GCM encryption with a new 256-bit key per instance. The cipher text carries its random
 * 12-byte IV in front and a 128-bit authentication tag at the end.
 */
public class AESGCMEncrypt {

	private static final int IV_LENGTH = 12;
	private static final int TAG_LENGTH_BITS = 128;

	private final SecretKey key;
	private final SecureRandom random = new SecureRandom();

	public AESGCMEncrypt() throws NoSuchAlgorithmException {
		KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
		// The key is 256 bits. The same key serves every call on this instance.
		keyGenerator.init(256);
		key = keyGenerator.generateKey();
	}

	public DataWrapper encryptDataWithPrefixIV(byte[] data) throws EncryptionException {
		byte[] iv = new byte[IV_LENGTH];
		// A fresh random IV on every call, since GCM must never reuse an IV with the same key.
		random.nextBytes(iv);
		try {
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_LENGTH_BITS, iv));
			byte[] encrypted = cipher.doFinal(data);
			// The layout is the 12-byte IV, then the cipher text with its 16-byte tag. For
			// example, 10 data bytes give 12 + 10 + 16 = 38 bytes.
			byte[] ciphered = ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
			// The key is returned with the data, because decrypting needs both.
			return new DataWrapper(ciphered, Base64.getEncoder().encodeToString(key.getEncoded()));
		} catch (GeneralSecurityException e) {
			throw new EncryptionException("Cannot encrypt data", e);
		}
	}

	/**
	 * The cipher text (IV first) and the key that decrypts it, in Base64.
	 */
	public static class DataWrapper {
		private final byte[] cipheredData;
		private final String encodedKey;

		public DataWrapper(byte[] cipheredData, String encodedKey) {
			this.cipheredData = cipheredData;
			this.encodedKey = encodedKey;
		}

		public byte[] getCipheredData() {
			return cipheredData;
		}

		public String getEncodedKey() {
			return encodedKey;
		}
	}
}
