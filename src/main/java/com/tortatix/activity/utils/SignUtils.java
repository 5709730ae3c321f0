/*
 * Builds a request signature. generateSign joins a map's values in sorted key order, appends a
 * secret and hashes the result with md5, which returns the lowercase hex MD5 of the UTF-8 bytes.
 */
package com.tortatix.activity.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;

public class SignUtils {

    /**
     * 计算字符串 (UTF-8) 的 MD5, 返回小写十六进制字符串
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
        // Each byte becomes exactly two hex digits, with a leading zero below 0x10, so 0x0a is
        // written as 0a and the 16-byte digest gives 32 characters.
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * 生成签名: 首先将参数按照 key 的字母顺序排列,
     * 然后使用 value 值拼接生成 value1value2value3... 字符串,
     * 最后在这个结果后加上签名密钥,
     * 结果值进行md5计算后最终得到签名字段
     */
    public static String generateSign(Map<String, String> map,String secret) {
        int size = map.size();
        //string array of keys
        String[] keys = new String[size];
        //get all keys to the array
        map.keySet().toArray(keys);
        LogUtils.logVerbose("before sort: " + Arrays.toString(keys));
        // Keys sort in String natural order, which is case-sensitive, so upper-case keys come
        // before lower-case ones.
        Arrays.sort(keys);
        LogUtils.logVerbose("after sort: " + Arrays.toString(keys));
        StringBuilder sb = new StringBuilder();
        // Only values are joined, with no separators or key names, and a null value appends the
        // text "null". Example: {b=2, a=1} with secret s signs the text 12s.
        for (int i = 0; i < size; i++) {
            sb.append(map.get(keys[i]));
        }
        sb.append(secret);
        String signText = sb.toString();
        String sign = SignUtils.md5(signText);
        LogUtils.logVerbose("sign = " + sign);
        return sign;
    }
}
