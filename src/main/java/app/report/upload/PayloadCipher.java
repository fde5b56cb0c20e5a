/*
 * Encrypts report bytes with AES under a 256-bit key derived from the app key, and returns them
 * with a fresh random IV in a CipherBox. encrypt uses CBC with padding and encryptAlt uses GCM;
 * the CipherBox type byte records which one was used.
 */
package app.report.upload;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a report with AES; the key is the SHA-256 of the app key.
 */
public class PayloadCipher {
  /**
   * One shared generator supplies the IV for every call, so each report gets a new one.
   */
  private static final SecureRandom RANDOM = new SecureRandom();

  public static CipherBox encrypt(Context context, String appKey, byte[] plain)
      throws GeneralSecurityException {
    byte[] iv = randomBytes(16);
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, secretKey(appKey), new IvParameterSpec(iv));
    return new CipherBox(CipherBox.AES_CBC, iv, cipher.doFinal(plain));
  }

  public static CipherBox encryptAlt(Context context, String appKey, byte[] plain)
      throws GeneralSecurityException {
    byte[] iv = randomBytes(12);
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    cipher.init(Cipher.ENCRYPT_MODE, secretKey(appKey), new GCMParameterSpec(128, iv));
    // doFinal appends the 16-byte tag to the ciphertext, so the data in the box is 16 bytes longer
    // than plain.
    return new CipherBox(CipherBox.AES_GCM, iv, cipher.doFinal(plain));
  }

  private static SecretKeySpec secretKey(String appKey) throws GeneralSecurityException {
    // SHA-256 always yields 32 bytes, so the key is AES-256 whatever the length of the app key.
    byte[] hash = MessageDigest.getInstance("SHA-256").digest(appKey.getBytes(StandardCharsets.UTF_8));
    return new SecretKeySpec(hash, "AES");
  }

  private static byte[] randomBytes(int n) {
    byte[] bytes = new byte[n];
    RANDOM.nextBytes(bytes);
    return bytes;
  }
}
