/*
 * Walks the cache directory once, summing each entry's size through the store and recording its
 * last-modified time, then publishes the total size and file count to the store's shared counters.
 */
package com.hn.cache.util;

import java.io.File;

/**
 * 计算本地缓存大小的异步任务
 */
class CacheSizeTask implements Runnable {
    final CacheStore cache;

    CacheSizeTask(CacheStore cache) {
        this.cache = cache;
    }

    @Override public void run() {
        File dir = cache.cacheDir;
        File[] files = dir.listFiles();
        if (files != null) {
            int size = 0;
            int count = 0;
            for (File file : files) {
                size += cache.calculateSize(file);
                count++;
                cache.lastModifiedMap.put(file, file.lastModified());
            }

            // The counters are set only after the loop, and stay untouched if listFiles returns
            // null.
            cache.totalSize.set(size);
            cache.fileCount.set(count);
        }
    }
}
