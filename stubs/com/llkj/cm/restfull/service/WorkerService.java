// Stand-in for the DataDroid-style request library (com.llkj.cm.restfull): a service running each intent on a worker pool and sending the result to the intent's ResultReceiver.
package com.llkj.cm.restfull.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class WorkerService extends Service {

    private static final String EXTRA_RECEIVER = "com.foxykeep.datadroid.extras.receiver";
    private static final String EXTRA_REQUEST_ID = "com.foxykeep.datadroid.extras.requestId";
    private static final int SUCCESS_CODE = 0;
    private static final int ERROR_CODE = -1;

    private final ExecutorService mExecutor;
    private int mPending;
    private int mLastStartId;

    public WorkerService(int maxThreads) {
        mExecutor = Executors.newFixedThreadPool(maxThreads);
    }

    protected abstract void onHandleIntent(Intent intent);

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        synchronized (this) {
            mPending++;
            mLastStartId = startId;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    onHandleIntent(intent);
                } finally {
                    synchronized (WorkerService.this) {
                        if (--mPending == 0) {
                            stopSelf(mLastStartId);
                        }
                    }
                }
            }
        });
        return START_NOT_STICKY;
    }

    protected void sendSuccess(Intent intent, Bundle data) {
        sendResult(intent, data, SUCCESS_CODE);
    }

    /** A worker that failed reports it, with the error type in its data when it has one. */
    protected void sendFailure(Intent intent, Bundle data) {
        sendResult(intent, data, ERROR_CODE);
    }

    private void sendResult(Intent intent, Bundle data, int code) {
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
        if (receiver != null) {
            Bundle result = data == null ? new Bundle() : data;
            result.putInt(EXTRA_REQUEST_ID, intent.getIntExtra(EXTRA_REQUEST_ID, -1));
            receiver.send(code, result);
        }
    }

    @Override
    public void onDestroy() {
        mExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
