/*
 * Static helpers that encode bitmaps to Base64 JPEG text and decode Base64 back to bitmaps. They
 * also guess text encodings from a leading byte-order mark or by round-tripping a string, and
 * build digest-based keys. decodeBase64Text combines the Base64 decoder with detectCharsetByBom,
 * and toSafeKey builds on md5 and joinBytes.
 */
package gov.obvovik.note.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 编解码工具类
 */
public class CodecUtil {

	@SuppressLint("NewApi")
	public static Bitmap decodeBitmap(String base64data) {
		byte[] bytes = Base64.decode(base64data, Base64.DEFAULT);
		// Returns null when the bytes are not a decodable image; invalid Base64 throws
		// IllegalArgumentException.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	@SuppressLint("NewApi")
	public static String encodeBitmapToBase64(Bitmap bitmap) {
		String bitmapDataStr = null;
		ByteArrayOutputStream baos = null;
		try {
			// A null bitmap yields null; JPEG at quality 100 is still lossy.
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG,
						100, baos);
				baos.flush();
				baos.close();
				byte[] bitmapData = baos.toByteArray();
				bitmapDataStr = Base64.encodeToString(bitmapData,
						Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.flush();
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmapDataStr;
	}

	/**
	 * 根据开头的UTF-8 BOM判断字符编码
	 * 
	 * @param bytes
	 *            字节数组
	 * @return 返回字符编码
	 */
	public static String detectCharset(byte[] bytes) {
		if (bytes[0] == -17 && bytes[1] == -69
				&& bytes[2] == -65) {
			return "utf-8";
		}
		return "GB2312";
	}

	/**
	 * 根据BOM判断字符编码，无法识别时返回GBK
	 */
	public static String detectCharsetByBom(byte[] bytes) {
		// Fewer than two bytes, such as an empty array, fall back to GBK.
		if (bytes.length < 2) {
			return "GBK";
		} else {
			if (bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xFE) {
				return "UNICODE";
			} else if (bytes[0] == (byte) 0xFE && bytes[1] == (byte) 0xFF) {
				return "UTF-16BE";
			} else if (bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB) {
				return "UTF-8";
			} else {
				return "GBK";
			}
		}
	}

	/**
	 * Returns the first charset, tried in this order, that encodes and decodes the text back
	 * unchanged; plain ASCII already passes GB2312, so it returns that. Null text throws inside
	 * each try, so the result is an empty string.
	 */
	public static String detectTextEncoding(String text) {
		try {
			if (text.equals(new String(text.getBytes("GB2312"), "GB2312"))) {
				return "GB2312";
			}
		} catch (Exception exception) {
		}
		try {
			if (text.equals(new String(text.getBytes("ISO-8859-1"),
					"ISO-8859-1"))) {
				return "ISO-8859-1";
			}
		} catch (Exception exception) {
		}
		try {
			if (text.equals(new String(text.getBytes("UTF-8"), "UTF-8"))) {
				return "UTF-8";
			}
		} catch (Exception exception) {
		}
		try {
			if (text.equals(new String(text.getBytes("GBK"), "GBK"))) {
				return "GBK";
			}
		} catch (Exception exception) {
		}
		return "";
	}

	public static String md5(String value) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		digest.update(value.getBytes());
		byte bytes[] = digest.digest();
		return joinBytes(bytes);
	}

	/**
	 * Each byte is appended as a signed decimal with no separator, so {-1, 16} becomes "-116".
	 */
	private static String joinBytes(byte[] bytes) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			b.append(bytes[i]);
		}
		return b.toString();
	}

	public static float toFloat(String val) {
		// Throws NumberFormatException for text that is not a number.
		return Float.valueOf(val);
	}

	/**
	 * 解码 Base64 字串为文本
	 * 
	 * @param text
	 *            Base64编码的文本
	 * @return 解码后的文本
	 */
	@SuppressLint("NewApi")
	public static String decodeBase64Text(String text) {
		String result = "";
		byte[] decodeText = Base64.decode(text, Base64.DEFAULT);
		try {
			Charset charset = Charset
					.forName(detectCharsetByBom(decodeText));
			CharsetDecoder decoder = charset.newDecoder();
			// A decoder made by newDecoder reports malformed input, so undecodable bytes leave the
			// result empty.
			CharBuffer charBuffer = decoder.decode(ByteBuffer
					.wrap(decodeText));
			result = charBuffer.toString();
		} catch (CharacterCodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 去除 . : / \\
	 */
	public static String stripPathChars(String path) {
		// Example: "C:\a/b.txt" becomes "Cabtxt".
		return path.replace(".", "").replace(":", "").replace("/", "")
				.replace("\\", "");
	}

	/**
	 * 根据字符串的MD5生成以a开头的Key。
	 */
	public static String toSafeKey(String urlString) {
		String result = "";
		try {
			result = md5(urlString);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Minus signs from negative bytes become 'a', so a digest string "-116" gives "aa116"; a
		// failed md5 still yields "a".
		result = "a" + result.replaceAll("-", "a");
		return result;
	}
}
