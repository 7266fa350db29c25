package vendor.common.codec.core.text;

/**
 * Stand-in for the outside codec library's Base64, which no registry serves: the two calls
 * DesCipher makes, handed on to java.util.Base64 (standard alphabet, with padding).
 */
public class Base64 {

    public static byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }

    public static byte[] decode(byte[] data) {
        return java.util.Base64.getDecoder().decode(data);
    }
}
