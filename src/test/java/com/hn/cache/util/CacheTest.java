/*
 * Robolectric tests for the cache helpers: CacheStore measuring a folder in the background,
 * CacheSizeTask on a folder that does not exist, the header stripping in CacheUtil.unwrap, and
 * CacheUtil's round trip from drawable to bitmap and back through decoding.
 */
package com.hn.cache.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/**
 * NATIVE graphics mode makes Robolectric draw real pixels, which the bitmap test compresses and
 * reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CacheTest {
    /**
     * Gives each test a fresh temporary directory that JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void cacheStoreMeasuresItsFolderInTheBackground() throws Exception {
        File dir = folder.newFolder();
        // Three files of 3, 5 and 10 bytes, modified one second apart. The store should count 3
        // files and 18 bytes, and record 1_600_000_002_000 for entry2 (the base plus 2 * 1000).
        int[] sizes = {3, 5, 10};
        for (int i = 0; i < sizes.length; i++) {
            File file = new File(dir, "entry" + i);
            Files.write(file.toPath(), new byte[sizes[i]]);
            file.setLastModified(1_600_000_000_000L + i * 1000);
        }

        CacheStore store = new CacheStore(dir);
        // Measuring runs on the thread the constructor starts, so the test polls every 10 ms until
        // three files are counted. After 5 seconds it gives up and lets the asserts fail.
        long deadline = System.currentTimeMillis() + 5000;
        while (store.fileCount.get() < 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }

        assertEquals(3, store.fileCount.get());
        assertEquals(18, store.totalSize.get());
        assertEquals(1_600_000_002_000L, (long) store.lastModifiedMap.get(new File(dir, "entry2")));
        assertEquals(3, store.lastModifiedMap.size());
    }

    @Test
    public void missingFolderLeavesTheTotalsAsTheyWere() {
        CacheStore store = new CacheStore(new File(folder.getRoot(), "missing"));
        // The preset totals of 7 and 2 show that running the task synchronously on a missing
        // directory leaves them as they were, rather than resetting them.
        store.totalSize.set(7);
        store.fileCount.set(2);

        new CacheSizeTask(store).run();

        assertEquals(7, store.totalSize.get());
        assertEquals(2, store.fileCount.get());
    }

    @Test
    public void unwrapStripsOnlyAValidHeader() {
        // A leading "<millis>-<seconds> " header is removed. Input with no header, or with the
        // seconds missing, must come back as the same array instance, which is why assertSame is
        // used.
        assertArrayEquals("hello world".getBytes(),
                CacheUtil.unwrap("1700000000000-60 hello world".getBytes()));
        byte[] plain = "no header at all".getBytes();
        assertSame(plain, CacheUtil.unwrap(plain));
        byte[] noSeconds = "1700000000000- hello world".getBytes();
        assertSame(noSeconds, CacheUtil.unwrap(noSeconds));
    }

    @Test
    public void drawableIsDrawnIntoABitmapThatDecodesBack() {
        // A 4 by 3 shape. The opaque red fill is expected as RGB_565, and the same shape with
        // alpha 0x80 as ARGB_8888, because RGB_565 cannot hold transparency.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(4, 3);
        drawable.setColor(Color.RED);
        Bitmap opaque = CacheUtil.drawableToBitmap(drawable);
        drawable.setColor(0x80FF0000);
        Bitmap translucent = CacheUtil.drawableToBitmap(drawable);

        assertEquals(Bitmap.Config.RGB_565, opaque.getConfig());
        assertEquals(Bitmap.Config.ARGB_8888, translucent.getConfig());
        // The opaque bitmap goes through PNG and back. Its width and the red pixel at (1, 1) must
        // survive, and empty input must decode to null.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        opaque.compress(Bitmap.CompressFormat.PNG, 100, png);
        Bitmap decoded = CacheUtil.decodeBitmap(png.toByteArray());
        assertEquals(4, decoded.getWidth());
        assertEquals(Color.RED, decoded.getPixel(1, 1));
        assertNull(CacheUtil.decodeBitmap(new byte[0]));
    }
}
