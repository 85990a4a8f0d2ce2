/*
 * Process-wide singleton map from each task's UUID string to its DownloadTask, held in a
 * ConcurrentHashMap so several threads can read and add.
 */
package com.norberen.downloader.download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of download tasks, keyed by UUID
 */
public class DownloadRegistry {

    private static DownloadRegistry instance = new DownloadRegistry();

    private Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();

    private DownloadRegistry() {
    }

    public static DownloadRegistry getInstance() {
        return instance;
    }

    public DownloadTask getTask(String uuid) {
        // ConcurrentHashMap rejects null keys, so a null uuid returns null here instead of
        // throwing.
        if(uuid==null) {
            return null;
        }
        return tasks.get(uuid);
    }

    public void addTask(DownloadTask pt) {
        if(pt==null) {
            return;
        }
        tasks.put(pt.getUuid(), pt);
    }
}
