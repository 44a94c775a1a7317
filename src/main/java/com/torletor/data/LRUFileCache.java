package com.torletor.data;

import java.io.File;

/**
 * Maps keys to local file paths; a file leaves the disk when its entry is evicted or replaced by
 * another path.
 */
public class LRUFileCache extends LRUStoreCache {
    public LRUFileCache(String name, int count) {
        super(name, count);
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, String oldValue, String newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        if ((evicted || newValue != null) && oldValue != null && !oldValue.equals(newValue)) {
            new File(oldValue).delete();
        }
    }
}
