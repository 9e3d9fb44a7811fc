/*
 * Process-wide singleton that turns typed API calls into Intents for PoCService, tracks each
 * pending request by a random id, and passes results on to registered listeners. Helper methods
 * build a Bundle of string parameters, adding id, token and kid from UserInfo where the route
 * needs them, and call request with a PoCService type constant. request starts the service with
 * EvalReceiver attached as an extra. Results that reach EvalReceiver go to handleResult, which
 * drops the pending entry and calls every live listener. Listeners are held through weak
 * references and pruned once collected.
 */
package com.drarivel.xinhuape.http;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.SparseArray;

import com.llkj.cm.restfull.network.NetworkConnection;
import com.llkj.cm.restfull.requestmanager.RequestManager;
import com.drarivel.xinhuape.bean.UserInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Random;

public class PoCRequestManager extends RequestManager {

    /**
     * Request ids are drawn from 0 to 999999.
     */
    private static final int MAX_RANDOM_REQUEST_ID = 1000000;
    /**
     * Created on the first from() call and reused for the rest of the process.
     */
    private static PoCRequestManager sInstance;
    private static Random sRandom = new Random();

    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so EvalReceiver
     * callbacks, and thus listener calls, run on that thread; construction on a thread without a
     * Looper throws.
     */
    private Handler mHandler = new Handler(); // *** 用户创建Eval接收对象 ***

    /**
     * Only the first call builds the instance and generates the default user agent; later calls
     * ignore their context argument.
     */
    public static PoCRequestManager from(Context context) {
        if (sInstance == null) {
            sInstance = new PoCRequestManager(context);

            // Se we generate the user agent string only once at startup
            NetworkConnection.generateDefaultUserAgent(context);
        }

        return sInstance;
    }

    private Context mContext;
    /**
     * Maps request id to the Intent sent for it; an entry lives from request() until handleResult,
     * and is used for duplicate detection and isRequestInProgress.
     */
    private SparseArray<Intent> mRequestSparseArray;
    /**
     * Field initializers run in declaration order, so this must stay below mHandler; moved above
     * it, the receiver would be built with a null Handler.
     */
    private EvalReceiver mEvalReceiver = new EvalReceiver(mHandler); // *** 创建
                                                                     // Eval接收器
    private ArrayList<WeakReference<OnRequestFinishedListener>> mListenerList;

    private PoCRequestManager(Context context) {
        // Keeps the application context, so no Activity passed in is retained by the singleton.
        mContext = context.getApplicationContext();
        mRequestSparseArray = new SparseArray<Intent>();
        mListenerList = new ArrayList<WeakReference<OnRequestFinishedListener>>();
    }

    /**
     * Registration is idempotent: a listener equal to a live entry is not added twice, and cleared
     * entries are skipped by the check rather than removed.
     */
    public void addOnRequestFinishedListener(OnRequestFinishedListener listener) {
        synchronized (mListenerList) {
            // We check if the listener is already in the array
            if (!mListenerList.isEmpty()) {
                for (WeakReference<OnRequestFinishedListener> weakRef : mListenerList) {
                    if (weakRef.get() != null && weakRef.get().equals(listener)) {
                        return;
                    }
                }
            }

            mListenerList.add(new WeakReference<OnRequestFinishedListener>(listener));
        }
    }

    /**
     * Removes only the first matching entry; the break also keeps the loop from reading past the
     * shortened list after the removal.
     */
    public void removeOnRequestFinishedListener(OnRequestFinishedListener listener) {
        synchronized (mListenerList) {
            final int listenerListSize = mListenerList.size();
            for (int i = 0; i < listenerListSize; i++) {
                // We check if the listener is in the array
                if (mListenerList.get(i).get() != null && mListenerList.get(i).get().equals(listener)) {
                    mListenerList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * True from the moment request() returns an id until the result for that id has been handled.
     */
    public boolean isRequestInProgress(int requestId) {
        return mRequestSparseArray.indexOfKey(requestId) >= 0;
    }

    /**
     * The request id is read back from resultData, so the service must echo the requestId extra;
     * the pending entry is removed before listeners run, so a listener can reissue the same
     * request and get a new id.
     */
    protected void handleResult(int resultCode, Bundle resultData) {
        final int requestId = resultData.getInt("com.foxykeep.datadroid.extras.requestId");
        mRequestSparseArray.remove(requestId);

        // Update the listeners
        synchronized (mListenerList) {
            // Index loop because cleared references are removed in place; for [A, cleared, B],
            // removal at i=1 shifts B to 1 and i-- makes the next pass visit it.
            for (int i = 0; i < mListenerList.size(); i++) {
                WeakReference<OnRequestFinishedListener> weakRef = mListenerList.get(i);
                OnRequestFinishedListener listener = weakRef.get();
                if (listener != null) {
                    listener.onRequestFinished(requestId, resultCode, resultData);
                } else {
                    mListenerList.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Defaults isShow to true, so the prepare callback fires.
     */
    public int request(int type, Bundle params) {
        return request(type, params, true);
    }

    // === Public methods ======================================================

    /**
     * Submit a new request. Do not block.
     * 
     * @param type
     * @param params
     * @return
     */
    public int request(int type, Bundle params,boolean isShow) {
        // 全局加载化控制
        
        int listLength = mListenerList.size();
        // Only the most recently added listener receives onRequestPrepareListener, and only when
        // isShow is true; it fires before the duplicate check, so a request merged with a pending
        // one still triggers it.
        if (mListenerList != null && listLength > 0) {
            WeakReference<OnRequestFinishedListener> weakRef = mListenerList.get(listLength-1);
            OnRequestFinishedListener lst = weakRef.get();
            if (lst != null&&isShow) {
                lst.onRequestPrepareListener();
            }
        }
        // Is this request, with these parameters, already in the queue?
        int i = 0, n = mRequestSparseArray.size();
        // A pending request of the same worker type with matching parameters is not resent; its
        // existing id is returned, and the caller receives the result when that earlier request
        // finishes.
        for (; i < n; i++) {
            if (mRequestSparseArray.valueAt(i).getIntExtra("com.foxykeep.datadroid.extras.workerType", -1) == type
                    && sameParams(mRequestSparseArray.valueAt(i), params)) {
                return mRequestSparseArray.keyAt(i);
            }
        }

        // Load a new random request id
        final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

        // Create and start the service
        final Intent intent = new Intent(mContext, PoCService.class);
        // These extra keys are shared with the service and handleResult; the same strings must be
        // used on both sides, or the type and id will not match.
        intent.putExtra("com.foxykeep.datadroid.extras.workerType", type);
        intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver); // *** 将eval接收器传递给WorkerService
        intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);

        if (params != null) {
            // Params are merged after the control extras, so a params key with the same name would
            // overwrite the worker type, receiver or id.
            intent.putExtras(params);
        }

        mContext.startService(intent);
        // When request runs on the Handler's thread, handleResult cannot run before this append,
        // because results are queued behind the current call on the same Looper.
        mRequestSparseArray.append(requestId, intent);

        return requestId;
    }

    /**
     * Compares only the keys present in the new params, as strings; extra keys on the queued
     * Intent are ignored, and null params match any queued request of the same type, e.g.
     * {page:"1"} matches a queued {id, token, kid, page:"1"}.
     */
    private static boolean sameParams(Intent queued, Bundle params) {
        if (params != null) {
            for (String key : params.keySet()) {
                if (!TextUtils.equals(params.getString(key), queued.getStringExtra(key))) {
                    return false;
                }
            }
        }
        return true;
    }

    // ===/家校互联===================================================================================

    /**
     * 用户登录
     * 
     * @param phone
     * @param password
     * @return
     */
    public int userLogin(String phone, String password) {
        // Each helper returns the id from request, which listeners later compare against the
        // requestId passed to onRequestFinished.
        Bundle params = new Bundle();
        params.putString("phone", phone);
        params.putString("password", password);
        return request(PoCService.TYPE_USER_LOGIN, params);
    }

    /**
     * 用户信息动态发布
     * 
     * @param pic_ids
     * @param content
     * @return
     */
    public int publish(String pic_ids, String content) {
        Bundle params = new Bundle();
        // UserInfo is read at call time, so whatever id, token and kid it holds at that moment are
        // sent.
        params.putString("id", UserInfo.getId());
        params.putString("token", UserInfo.getToken());
        params.putString("pic_ids", pic_ids);
        params.putString("content", content);
        params.putString("kid", UserInfo.getKid());
        return request(PoCService.TYPE_CIRCLE_RELEASECIRCLE, params);
    }

    /**
     * 获取密码
     * 
     * @param pwd
     * @param code
     * @param phone
     * @return
     */
    public int getPwd(String pwd, String code, String phone) {
        // Keys must match those HTTPWorker.getPsw reads from the Intent: pwd, code, phone.
        Bundle params = new Bundle();
        params.putString("pwd", pwd);
        params.putString("code", code);
        params.putString("phone", phone);
        return request(PoCService.TYPE_GET_PWD, params);
    }

    /**
     * 获取验证码
     * 
     * @param phone
     * @return
     */
    public int getCheckCode(String phone) {
        Bundle params = new Bundle();
        params.putString("phone", phone);
        return request(PoCService.TYPE_GET_CHECKCODE, params);
    }

    /**
     * 获取朋友圈列表
     * 
     * @param page
     * @return
     */
    public int shareList(String page) {
        // Because page is one of the compared keys, different pages are separate requests, while
        // the same page that is still pending is merged with the earlier request.
        Bundle params = new Bundle();
        params.putString("id", UserInfo.getId());
        params.putString("token", UserInfo.getToken());
        params.putString("kid", UserInfo.getKid());
        params.putString("page", page);
        return request(PoCService.TYPE_CIRCLE_SHARElIST, params);
    }

    /**
     * 获取朋友圈列表头
     * 
     * @return
     */
    public int shareHead() {
        // Only id and token are sent, so a pending shareHead always matches a new one while
        // UserInfo is unchanged.
        Bundle params = new Bundle();
        params.putString("id", UserInfo.getId());
        params.putString("token", UserInfo.getToken());
        return request(PoCService.TYPE_CIRCLE_SHARElISTINFO, params);
    }

    /**
     * 获取成长记录
     * 
     * @param uid
     * @param page
     * @return
     */
    public int growthRecord(String uid, String page) {
        Bundle params = new Bundle();
        params.putString("id", UserInfo.getId());
        params.putString("token", UserInfo.getToken());
        params.putString("uid", uid);
        params.putString("page", page);
        return request(PoCService.TYPE_CIRCLE_GROWTHRECORD, params);
    }

    /**
     * 信息列表
     * 
     * @param pid
     * @param page
     * @return
     */
    public int otherList(String pid, String page) {
        Bundle params = new Bundle();
        params.putString("id", UserInfo.getId());
        params.putString("token", UserInfo.getToken());
        params.putString("pid", pid);
        params.putString("page", page);
        return request(PoCService.TYPE_CIRCLE_OTHERSHARELIST, params);
    }

    public int setLove(String circle_id) {
        // Same parameters as unSetLove, but the worker type differs, so the duplicate check never
        // merges a setLove with an unSetLove.
        Bundle params = new Bundle();
        params.putString("id", UserInfo.getId());
        params.putString("token", UserInfo.getToken());
        params.putString("circle_id", circle_id);
        params.putString("kid", UserInfo.getKid());
        return request(PoCService.TYPE_CIRCLE_SETLOVE, params);
    }

    public int unSetLove(String circle_id) {
        Bundle params = new Bundle();
        params.putString("id", UserInfo.getId());
        params.putString("token", UserInfo.getToken());
        params.putString("circle_id", circle_id);
        params.putString("kid", UserInfo.getKid());
        return request(PoCService.TYPE_CIRCLE_UNSETLOVE, params);
    }

    public int otherShareHead(String pid, String type) {
        // pid and type are taken from the caller; id and token come from UserInfo.
        Bundle params = new Bundle();
        params.putString("id", UserInfo.getId());
        params.putString("token", UserInfo.getToken());
        params.putString("pid", pid);
        params.putString("type", type);
        return request(PoCService.TYPE_CIRCLE_TITLEINFO, params);
    }

    /**
     * Interface definition for a callback to be invoked when a request is
     * finished.
     */
    public interface OnRequestFinishedListener extends EventListener {
        /**
         * Called when the request is finished
         * 
         * @param resultCode The result code specified by the service
         * @param resultData The Bundle containing the result data from the
         *            service.
         */
        public void onRequestFinished(int requestId, int resultCode, Bundle resultData);

        /**
         * Called before a request is queued, and only on the last-registered listener, when isShow
         * is true.
         */
        public void onRequestPrepareListener();
    }

    /**
     * A {@link ResultReceiver} to get the results from the service.
     */
    private class EvalReceiver extends ResultReceiver { // *** 创建一个Eval接收器  接收来自Service的数据 ***

        EvalReceiver(Handler h) {
            super(h);
        }

        /**
         * Runs on mHandler's thread and forwards to the outer manager's handleResult, which
         * updates the pending map and notifies listeners.
         */
        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            handleResult(resultCode, resultData); // *** 处理请求方法 ***
        }

    }

}
