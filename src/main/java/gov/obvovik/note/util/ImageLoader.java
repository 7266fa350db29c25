/*
 * Static helpers that pass an image from a resource id, URL or byte array to Glide and show it in
 * an ImageView or a custom Target. Every method does nothing when the context is null. Otherwise
 * it builds one Glide request tied to that context. The methods differ only in the options they
 * set: bitmap decoding, an error or placeholder drawable, a disk cache strategy or a fixed decode
 * size.
 */
package gov.obvovik.note.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;

import gov.obvovik.note.R;

/**
 * 图片加载工具类
 */
public class ImageLoader {

    /**
     * 加载本地图片资源
     */
    public static void loadResource(Context context, int resourceId, ImageView imageView) {
        // Only this method catches exceptions thrown while building the request; they are printed
        // and the view is left as it was.
        if (context != null) {
            try {
                // asBitmap decodes to a Bitmap, so an animated source shows as a still frame.
                Glide.with(context)
                        .asBitmap()
                        .load(resourceId)
                        .into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载网络图片
     */
    public static void loadUrl(Context context, String url, ImageView imageView) {
        if (context != null) {
            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .into(imageView);
        }
    }

    /**
     * 加载本地资源图片(无转换)
     */
    public static void loadResourceDirect(Context context, int resourceId, ImageView imageView) {
        // Without asBitmap, Glide uses its default Drawable decoding, unlike loadResource.
        if (context != null) {
            Glide.with(context)
                 .load(resourceId)
                 .into(imageView);
        }
    }

    /**
     * 加载网络图片，加载失败时显示指定图片
     */
    public static void loadUrlWithError(Context context, String url, int errorResId, ImageView imageView) {
        if (context != null) {
            Glide.with(context)
                    .load(url)
                    .error(errorResId)
                    .into(imageView);
        }
    }

    /**
     * 直接加载网络图片，使用默认转换
     */
    public static void loadUrlDirect(Context context, String url, ImageView imageView) {
        if (context != null) {
            Glide.with(context)
                 .load(url)
                 .into(imageView);
        }
    }

    /**
     * 加载网络图片，加载过程中显示占位图
     */
    public static void loadUrlWithPlaceholder(Context context, String url, ImageView imageView, int placeholderResId) {
        if (context != null) {
            Glide.with(context)
                 .load(url)
                 .placeholder(placeholderResId)
                 .into(imageView);
        }
    }

    /**
     * 加载字节数组形式的图片数据
     */
    public static void loadBytes(Context context, byte[] imageBytes, ImageView imageView) {
        // Glide decodes the array in memory, with no file or network step.
        if (context != null) {
            Glide.with(context)
                 .load(imageBytes)
                 .into(imageView);
        }
    }

    /**
     * 加载字节数组到自定义Target
     */
    public static void loadBytesInto(Context context, byte[] imageBytes, Target<Drawable> target) {
        // The target receives the Drawable and Glide's load callbacks; no ImageView is touched.
        if (context != null) {
            Glide.with(context)
                 .load(imageBytes)
                 .into(target);
        }
    }

    /**
     * 加载远程图片，加载过程中显示loading占位图
     */
    public static void loadUrlWithLoading(Context context, String url, ImageView imageView) {
        // Same as loadUrlWithPlaceholder, with the app's loading drawable fixed as the
        // placeholder.
        if (context != null) {
            Glide.with(context)
                 .load(url)
                 .placeholder(R.drawable.loading)
                 .into(imageView);
        }
    }

    /**
     * 加载远程图片，带占位图并指定磁盘缓存策略
     */
    public static void loadUrlWithCacheStrategy(Context context, String url, ImageView imageView,
                                               int placeholderResId, DiskCacheStrategy diskCacheStrategy) {
        // The strategy sets what Glide writes to and reads from its disk cache for this request
        // only; for example, DiskCacheStrategy.NONE skips the disk cache.
        if (context != null) {
            Glide.with(context)
                 .load(url)
                 .placeholder(placeholderResId)
                 .diskCacheStrategy(diskCacheStrategy)
                 .into(imageView);
        }
    }

    /**
     * 调整大小版本 - 使用尺寸限制
     */
    public static void loadUrlResized(Context context, String url, ImageView imageView, int width, int height) {
        // override sets the decode size in pixels instead of taking it from the view's measured
        // size; for example, 200 and 100 decode the image for a 200x100 target.
        if (context != null) {
            Glide.with(context)
                 .load(url)
                 .override(width, height)
                 .into(imageView);
        }
    }
}
