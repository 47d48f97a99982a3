package com.meizu.datamigration.backup.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * One background worker for the backup's side jobs (record sizes, deleting records, persisting
 * MMS). submit queues a job; commit waits for every job submitted so far.
 */
public class BackupSessionManager {
    private static BackupSessionManager instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<Future<?>> pending = new ArrayList<>();

    public static synchronized BackupSessionManager getInstance() {
        if (instance == null) {
            instance = new BackupSessionManager();
        }
        return instance;
    }

    public synchronized BackupSessionManager submit(Runnable job) {
        pending.add(executor.submit(job));
        return this;
    }

    /** Jobs already run on submit; kept so callers can chain submit(..).start(). */
    public void start() {
    }

    public void commit() {
        List<Future<?>> jobs;
        synchronized (this) {
            jobs = new ArrayList<>(pending);
            pending.clear();
        }
        for (Future<?> job : jobs) {
            try {
                job.get();
            } catch (Exception e) {
                Logger2.logException("BackupSessionManager", e);
            }
        }
    }
}
