/*
 * Adds, reads and removes a timed header on cached values, and converts between Drawable, Bitmap
 * and PNG bytes. A header is a 13-digit zero-padded millisecond timestamp, a hyphen, the lifetime
 * in seconds and a space. hasHeader recognises it by position, splitHeader parses it, isExpired
 * compares it with the current time, and unwrap or stripHeader remove it. Both the string and byte
 * forms are built through buildPrefix.
 */
package com.hn.cache.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * 缓存工具类
 *
 */
class CacheUtil {

    /**
     * The first space in the data is taken as the end of the header, so the value after it may
     * itself contain spaces.
     */
    private static final char SEPARATOR = ' ';

    private CacheUtil() {

    }

    /**
     * 返回指定字符的在byte数组的位置
     */
    private static int indexOf(byte[] b, char c) {
        // Compares each byte to the char by numeric value, so only single-byte characters such as
        // the space and the hyphen can match.
        for (int i = 0; i < b.length; i++) {
            if (b[i] == c) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 生成头部：13位时间戳-有效秒数加分隔符
     */
    private static String buildPrefix(int second) {
        String timestamp = System.currentTimeMillis() + "";
        // Padding keeps the hyphen at index 13, where hasHeader looks for it; with second=60 the
        // prefix is 13 digits followed by "-60 ".
        while(timestamp.length() < 13)
            timestamp = "0" + timestamp;
        return timestamp + "-" + second + SEPARATOR;
    }

    /**
     * 设置value头部，内部包含有效期等信息
     */
    private static String withHeader(int second, String value) {
        return buildPrefix(second) + value;
    }

    /**
     * 是否过期
     */
    private static boolean isExpired(String value) {
        return isExpired(value.getBytes());
    }

    /**
     * 是否过期
     */
    private static boolean isExpired(byte[] bytes) {
        String[] split = splitHeader(bytes);

        if(split != null && split.length == 2) {
            String timestampStr = split[0];
            while(timestampStr.startsWith("0"))
                timestampStr = timestampStr.substring(1, timestampStr.length());

            long timestamp = Long.valueOf(timestampStr);
            long second = Long.valueOf(split[1]);

            // Expired once now passes the stored time plus the lifetime in milliseconds; a value
            // stored at 1000 ms with 5 seconds expires after 6000 ms. Data without a header is
            // never reported as expired.
            if (System.currentTimeMillis() > timestamp + second * 1000)
                return true;
        }

        return false;
    }

    /**
     * 去掉头部，返回原始数据
     */
    static byte[] unwrap(byte[] data) {
        // Data without a recognised header is returned as the same array.
        if (hasHeader(data)) {
            int index = indexOf(data, SEPARATOR);
            data = subBytes(data, index + 1, data.length);
        }
        return data;
    }

    private static byte[] subBytes(byte[] src, int start, int end) {
        int len = end - start;
        if(len < 0)
            throw new IllegalArgumentException(start + " > " + end);

        byte[] dest = new byte[len];
        // Copies at most what remains in src; any shortfall stays as zero bytes at the end of
        // dest.
        System.arraycopy(src, start, dest, 0, Math.min(src.length - start, len));
        return dest;
    }

    static Bitmap drawableToBitmap(Drawable drawable) {
        if(drawable == null)
            return null;
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // Drawables that are not opaque get an ARGB_8888 bitmap, which keeps alpha; opaque ones
        // use the smaller RGB_565.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        drawable.draw(canvas);
        return bitmap;
    }

    private static byte[]  prependHeader(int second, byte[] value) {
        byte[] head = buildPrefix(second).getBytes();
        byte[] result = new byte[head.length + value.length];

        System.arraycopy(head, 0, result, 0, head.length);
        System.arraycopy(value, 0, result, head.length, value.length);

        return result;
    }

    private static byte[] bitmapToBytes(Bitmap bitmap) {
        if(bitmap == null)
            return null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    private static Drawable bitmapToDrawable(Bitmap bitmap) {
        if(bitmap == null)
            return null;
        return new BitmapDrawable(bitmap);
    }

    /**
     * 去掉字符串的头部
     */
    private static String stripHeader(String value) {
        if(value != null && hasHeader(value.getBytes())) {
            int start = value.indexOf(SEPARATOR);
            int end = value.length();
            value = value.substring(start + 1, end);
        }

        return value;
    }

    /**
     * 判断数据是否带有时间头部
     */
    private static boolean hasHeader(byte[] value) {
        // A header needs more than 15 bytes, a hyphen at index 13 and its first space after index
        // 14, which leaves room for at least one seconds digit.
        return value != null && value.length > 15
                && value[13] == '-' && indexOf(value, SEPARATOR) > 14;
    }

    /**
     * 拆分出头部中的时间戳和有效秒数
     */
    private static String[] splitHeader(byte[] bytes) {
        if (hasHeader(bytes)) {
            String timestamp = new String(subBytes(bytes, 0, 13));
            // The seconds text lies between the hyphen and the separator, so "-60 " yields "60".
            String second = new String(subBytes(bytes, 14, indexOf(bytes, SEPARATOR)));
            return new String[]{timestamp, second};
        }
        return null;
    }

    static Bitmap decodeBitmap(byte[] bytes) {
        if (bytes.length == 0)
            return null;

        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
