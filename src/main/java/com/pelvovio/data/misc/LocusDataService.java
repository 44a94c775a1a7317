/*
 * Singleton that tracks stored locus files by id in an LRU cache named locus_files holding up to
 * 50 entries, and starts background loads of LocusData. When the cache evicts an entry, that file
 * and its index files are deleted from disk, and get drops entries whose file has vanished. store
 * and release forward to the cache, and release closes it at most once.
 */
package com.pelvovio.data.misc;

import android.text.TextUtils;
import android.util.Log;

import com.pelvovio.data.bean.match.IMatchRecord;
import com.pelvovio.player.SourceIndexer;
import com.torletor.data.LRUStoreCache;
import com.torletor.data.http.ICallback;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

public class LocusDataService {
    private static LocusDataService INSTANCE;

    private LRUStoreCache mLruCache;
    private LocusLoader mLoader;
    private boolean mReleased = false;

    /**
     * Deletes files only on eviction, not on explicit remove or replacement. get therefore calls
     * deleteLocus itself after its remove.
     */
    private class MyCache extends LRUStoreCache {
        public MyCache(String name, int count) {
            super(name, count);
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, String oldValue, String newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            if (evicted) {
                deleteLocus(oldValue);
            }
        }
    }

    private LocusDataService() {
        mLruCache = new MyCache("locus_files", 50);
    }

    public static LocusDataService getInstance() {
        if (INSTANCE == null) {
            synchronized (LocusDataService.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LocusDataService();
                }
            }
        }

        return INSTANCE;
    }

    public void cache(String id, String file) {
        mLruCache.put(id, file);
    }

    /**
     * An empty path does nothing. Otherwise it deletes the file, then every file in the same
     * directory whose absolute path starts with the index prefix that SourceIndexer derives from
     * the path. Results of the deletes are ignored.
     */
    public void deleteLocus(String filePath) {
        Log.i("LocusLoader", "Delete file: " + filePath);
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        File file = new File(filePath);
        file.delete();

        File parent = file.getParentFile();
        if (parent != null) {
            final String prefix = SourceIndexer.getIndexFilePrefix(filePath);
            File[] indexFiles = parent.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.getAbsolutePath().startsWith(prefix);
                }
            });

            if (indexFiles != null) {
                for (File indexFile : indexFiles) {
                    indexFile.delete();
                }
            }
        }
    }

    public File get(String id) {
        String path = mLruCache.get(id);
        if (path == null) {
            return null;
        }

        File file = new File(path);
        // A stale entry is removed from the cache and any leftover index files are cleaned up, so
        // the caller sees null, the same as a miss.
        if (!file.exists()) {
            mLruCache.remove(id);
            deleteLocus(file.getAbsolutePath());

            return null;
        }

        return file;
    }

    public LocusLoader loadLocusData(List<IMatchRecord> records, String selfTeamId, ICallback<LocusData> cb) {
        // LocusData.create returns null when there are no records, and the loader receives that
        // null as is. Only the latest loader is kept in mLoader. load runs on a new thread while
        // the loader is returned at once.
        final LocusLoader loader = new LocusLoader(LocusData.create(records, selfTeamId), cb);
        mLoader = loader;

        new Thread(new Runnable() {
            @Override
            public void run() {
                loader.load();
            }
        }).start();

        return loader;
    }

    public void release() {
        if (mReleased) {
            return;
        }

        mReleased = true;

        if (mLruCache != null) {
            mLruCache.close();
        }
    }

    public void store() {
        if (mLruCache != null) {
            mLruCache.store();
        }
    }
}
