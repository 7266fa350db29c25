package gov.obvovik.note.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 便签内容由\032分隔的片段组成，图片片段的格式为img={图片路径}。
 */
public class NoteTextUtil {

    private static final String SEPARATOR = "\032";

    /**
     * 列表显示的文本：图片片段显示为[图片]，片段间换行
     */
    public static String toDisplayText(String content) {
        return join(content, "[图片]");
    }

    /**
     * 纯文本：去掉图片片段，片段间换行
     */
    public static String toPlainText(String content) {
        return join(content, null);
    }

    private static String join(String content, String imageText) {
        if (content == null) {
            return "";
        }
        List<String> parts = new ArrayList<>();
        for (String segment : content.split(SEPARATOR)) {
            if (!isImage(segment)) {
                parts.add(segment);
            } else if (imageText != null) {
                parts.add(imageText);
            }
        }
        return TextUtils.join("\n", parts);
    }

    public static boolean isImage(String segment) {
        return segment.startsWith("img={") && segment.endsWith("}");
    }
}
