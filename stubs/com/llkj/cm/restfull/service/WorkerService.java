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
    private static final String EXTRA_ERROR = "com.foxykeep.datadroid.extras.error";
    private static final int SUCCESS_CODE = 0;
    private static final int ERROR_CODE = -1;
    private static final int ERROR_TYPE_CONNEXION = 1;

    private final ExecutorService mExecutor;
    private final ThreadLocal<Boolean> mSent = new ThreadLocal<Boolean>();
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
                mSent.set(false);
                try {
                    onHandleIntent(intent);
                } finally {
                    // A worker that ends without a result would block its type for ever
                    if (!mSent.get()) {
                        Bundle data = new Bundle();
                        data.putInt(EXTRA_ERROR, ERROR_TYPE_CONNEXION);
                        sendResult(intent, data, ERROR_CODE);
                    }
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

    private void sendResult(Intent intent, Bundle data, int code) {
        mSent.set(true);
        ResultReceiver receiver = (ResultReceiver) intent.getParcelableExtra(EXTRA_RECEIVER);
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
