/*
 * Keeps a cache directory with its total size, file count and a map of each file's last-modified
 * time. The constructor starts a background thread that runs CacheSizeTask on this store, so these
 * values may still be filling in after it returns. The map is synchronized and the counters are
 * atomic so another thread can update them.
 */
package com.hn.cache.util;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 本地缓存目录，创建时在后台计算缓存大小
 */
class CacheStore {
    final File cacheDir;
    final Map<File, Long> lastModifiedMap = Collections.synchronizedMap(new HashMap<>());
    final AtomicLong totalSize = new AtomicLong();
    final AtomicInteger fileCount = new AtomicInteger();

    CacheStore(File cacheDir) {
        this.cacheDir = cacheDir;
        new Thread(new CacheSizeTask(this)).start();
    }

    long calculateSize(File file) {
        return file.length();
    }
}
