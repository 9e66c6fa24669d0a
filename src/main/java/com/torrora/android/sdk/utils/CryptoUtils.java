/*
 * Prepares request parameters. encrypt turns text into Base64 AES ciphertext under a
 * caller-supplied key. sign hashes the sorted parameters plus the product key from KeyProvider, so
 * init must run before sign.
 */
package com.torrora.android.sdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求参数的加密与签名
 */
public class CryptoUtils {

  /**
   * AES/ECB/PKCS5Padding 加密, 返回 Base64 (无换行)
   */
  public static String encrypt(String plain, String key) throws Exception {
    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    // The key's UTF-8 bytes are used as the raw AES key, so the key must be 16, 24 or 32 bytes
    // long or cipher init throws.
    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
    byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
    return Base64.encodeToString(encrypted, Base64.NO_WRAP);
  }

  /**
   * 按键名排序, 跳过空值, 拼成 k1=v1&k2=v2&...key=产品密钥, 取 MD5 (小写十六进制)
   */
  public static String sign(Map<String, Object> params) throws Exception {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
      // Null and empty values are skipped. For example, {b=2, a=1, c=""} with product key K hashes
      // "a=1&b=2&key=K".
      if (entry.getValue() != null && !String.valueOf(entry.getValue()).isEmpty()) {
        sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
      }
    }
    sb.append("key=").append(new KeyProvider().getKey());
    byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
    StringBuilder hex = new StringBuilder();
    for (byte b : digest) {
      hex.append(String.format("%02x", b));
    }
    return hex.toString();
  }
}
