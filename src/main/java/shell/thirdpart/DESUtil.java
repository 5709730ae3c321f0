/*
 * Builds a hex-encoded DES signature over game, token and room ids plus a timestamp and a random
 * UUID. getSign assembles the text and the 8-byte key, encrypt runs the cipher, and byte2String
 * turns the ciphertext into lowercase hex.
 */
package shell.thirdpart;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESUtil {

    private static final String DES = "DES";

    /**
     * The seconds timestamp and a fresh UUID make two calls with equal arguments give different
     * signatures.
     */
    public static String getSign(String key, String gameId, String token, String roomId) {
        String idStr = gameId + "/" + token + "/" + roomId + "/"
                + System.currentTimeMillis() / 1000 + "/" + UUID.randomUUID().toString();
        // Arrays.copyOf cuts or pads the key bytes to exactly 8, the length DESKeySpec reads: a
        // 5-byte key such as "10356" keeps its 5 bytes and takes the suffix's first 3.
        return encrypt(Arrays.copyOf((key + "HelloWorld").getBytes(), 8), idStr);
    }

    /**
     * des加密
     * @param keyBytes
     *            经过处理后长度为8的字符数组
     * @param message
     * @return
     */
    private static String encrypt(byte[] keyBytes, String message) {
        // Any failure, such as a rejected key or a missing cipher provider, is swallowed and
        // becomes a null return, which getSign passes on unchanged.
        try {
            SecureRandom random = new SecureRandom();
            DESKeySpec spec = new DESKeySpec(keyBytes);
            SecretKeyFactory factory = SecretKeyFactory.getInstance(DES);
            SecretKey key = factory.generateSecret(spec);
            Cipher cipher = Cipher.getInstance(DES);
            cipher.init(Cipher.ENCRYPT_MODE, key, random);
            // getBytes uses the platform default charset, so ids with non-ASCII characters encrypt
            // to charset-dependent bytes.
            byte[] res = cipher.doFinal(message.getBytes());
            return byte2String(res);
        } catch (Exception e) {
            return null;
        }
    }

    private static String byte2String(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        String digits = "";
        // A null array skips the loop and yields an empty string.
        for (int n = 0; bytes != null && n < bytes.length; n++) {
            // Masking with 0xFF maps a signed byte to 0–255: -1 becomes "ff", and 10 becomes "a",
            // which the next step pads to "0a".
            digits = Integer.toHexString(bytes[n] & 0XFF);
            if (digits.length() == 1) {
                hex.append('0');
            }
            hex.append(digits);
        }
        return hex.toString();
    }
}
