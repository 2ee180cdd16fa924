package com.ralvabex.loader.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang.StringUtils;

/**
 * Opens an input file, decrypting it when a key is configured.
 */
public class EncryptionUtils {

	/**
	 * @param algorithm a javax.crypto transformation such as AES; the key's bytes are the algorithm's key
	 */
	public static Reader decryptAsReader(Path path, String key, String algorithm) throws IOException {
		if (StringUtils.isBlank(key)) {
			return Files.newBufferedReader(path, StandardCharsets.UTF_8);
		}
		try {
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm.split("/")[0]));
			return new InputStreamReader(new CipherInputStream(Files.newInputStream(path), cipher), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IOException("cannot decrypt " + path + ": " + e.getMessage(), e);
		}
	}
}
