/*
 * Encrypts and decrypts byte arrays with DES in CBC mode with PKCS5 padding. It uses one fixed
 * key, built from a constant text, and one fixed 8-byte IV, and it can wrap or unwrap the
 * ciphertext in Base64. Each public call builds its own key and Cipher, so calls share no mutable
 * state. Data from encrypt(..., true) is read back by decrypt(..., true).
 */
package gov.obvovik.note.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import vendor.common.codec.core.text.Base64;

public class DesCipher {

    /**
     * DES in CBC mode needs an IV of exactly 8 bytes, and decryption recovers only data that was
     * encrypted with these same bytes.
     */
    private static final byte[] ivBytes = {18, 52, 86, 120, -112, -85, -51, -17};
    /**
     * DESKeySpec takes the first 8 bytes of this text's UTF-8 form, so the text must supply at
     * least 8 bytes. Changing it makes files written earlier unreadable.
     */
    private static final  String secretKeyText = "YOUR_DES_KEY";

    /**
     * 加密
     * @param data
     *      字节数组，待加密的数据
     * @param base64Output
     *      是否对加密后的字节数组进行Base64处理
     * @return
     *      DES加密后的字节数组
     */
    public static byte[] encrypt(byte[] data, boolean base64Output) {

        byte [] result = null;

        try {
            Key key = getDesKey();
            Cipher cipher = getCipher();
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(ivBytes));
            // PKCS5 padding rounds the output up to the next multiple of 8 bytes: 5 input bytes
            // give 8, and 8 give 16.
            result = cipher.doFinal(data);

            if(base64Output) {
                result = Base64.encode(result);
            }

        } catch (Exception e) {
            // Any failure is only printed. The caller gets null, or the unencoded ciphertext if
            // only the Base64 step failed.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解密
     * @param data
     *      字节数组，待解密数据
     * @param base64Input
     *      是否对加密后的字节数组进行Base64处理
     * @return
     *      DES解密后的字节数组
     */
    public static byte[] decrypt(byte [] data, boolean base64Input) {

        byte [] result = null;

        try {
            Key key = getDesKey();
            Cipher cipher = getCipher();
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ivBytes));//必须设定加密数据偏移量字符序列
            if(base64Input) {
                // Base64 is undone before decryption, which reverses the order used in encrypt.
                result = cipher.doFinal(Base64.decode(data));
            } else {
                result = cipher.doFinal(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null if the transformation can't be obtained. The public methods then fail inside
     * their own try block and return null.
     */
    private static Cipher getCipher() {
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipher;
    }

    private static Key getDesKey() {
        Key key= null;
        try {
            DESKeySpec desKeySpec = new DESKeySpec(secretKeyText.getBytes("UTF-8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            key = keyFactory.generateSecret(desKeySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

}
