package com.meizu.datamigration.share.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.meizu.datamigration.util.MigrationLog;

/**
 * Holds the recommendation screen's Messenger (extra "messenger_intent_key"); once the job runs,
 * that is once a network is available, it sends message 2, which makes the screen fetch its apps.
 */
public class CompleteRecommendService extends JobService {
    private static final String TAG = "CompleteRecommendService";

    private static Messenger messenger;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            messenger = intent.getParcelableExtra("messenger_intent_key");
        }
        return START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        if (messenger != null) {
            try {
                messenger.send(Message.obtain(null, 2));
            } catch (RemoteException e) {
                MigrationLog.logErrorTagged(TAG, "send failed: " + e);
            }
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
