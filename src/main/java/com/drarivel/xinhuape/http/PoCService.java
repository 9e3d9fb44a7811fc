/*
 * Worker service that takes each Intent built by PoCRequestManager and dispatches on its
 * workerType extra to the matching HTTPWorker method. On success, the parsed Bundle is reported
 * via sendSuccess. If any exception is thrown, the stack trace is printed and sendFailure is
 * called with no result Bundle. Unknown types hit the default branch and send nothing from here.
 * The constructor passes MAX_THREADS to WorkerService.
 */
package com.drarivel.xinhuape.http;

import android.content.Intent;

import com.llkj.cm.restfull.service.WorkerService;

public class PoCService extends WorkerService //*** 服务用于将耗时的工作放在单独线程 ***
{

    /**
     * These values must equal the type constants PoCRequestManager passes to request; the sequence
     * jumps from 9 to 16 and 17, so new types need unused numbers.
     */
    public static final int TYPE_USER_LOGIN = 1;
    public static final int TYPE_CIRCLE_RELEASECIRCLE = 2;
    public static final int TYPE_GET_PWD = 3;
    public static final int TYPE_GET_CHECKCODE = 4;
    public static final int TYPE_CIRCLE_SHARElIST = 5;
    public static final int TYPE_CIRCLE_SHARElISTINFO = 6;
    public static final int TYPE_CIRCLE_GROWTHRECORD = 7;
    public static final int TYPE_CIRCLE_OTHERSHARELIST = 8;
    public static final int TYPE_CIRCLE_SETLOVE = 9;
    public static final int TYPE_CIRCLE_UNSETLOVE = 16;
    public static final int TYPE_CIRCLE_TITLEINFO = 17;

    public static final int ADD_CONTROL_TYPE_COMMODITY = 1;

    public static final int ADD_CONTROL_TYPE_PT = 2;

    public static final int ADD_CONTROL_TYPE_PHOTO = 3;

    public static final int ADD_CONTROL_TYPE_TEXT = 4;

    public static final int ADD_CONTROL_TYPE_VOICE = 5;

    public static final int ADD_CONTROL_TYPE_CURRENT_PAGE = 6;

    public static final int ADD_CONTROL_TYPE_ROUTE = 7;

    public static final int ADD_CONTROL_TYPE_ADDRESS_WALL = 8;

    public static final int ADD_CONTROL_TYPE_GROUP = 9;
    public static final int ADD_CONTROL_TYPE_WEBPAGE = 10;
    /**
     * Passed to the WorkerService constructor.
     */
    private static final int MAX_THREADS = 5;

    private static final String LOG_TAG = PoCService.class.getSimpleName();

    public PoCService() {
        super(MAX_THREADS);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // -1 when the extra is absent, which matches no case and falls through to default.
        final int workerType = intent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);

        switch (workerType) {
            case TYPE_USER_LOGIN:
                // Every case has the same shape: catching Exception turns network, URI, parser and
                // JSON errors alike into a failure for this request.
                try {
                    sendSuccess(intent, HTTPWorker.login(intent)); // *** sendSuccess 相当于 onSuccess ***
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failure carries a null Bundle, so no result data is available for failed
                    // requests.
                    sendFailure(intent, null);
                }
                break;
            case TYPE_CIRCLE_RELEASECIRCLE:
                try {
                    sendSuccess(intent, HTTPWorker.publish(intent));
                } catch (Exception e) {
                    e.printStackTrace();
                    sendFailure(intent, null);
                }
                break;
            case TYPE_GET_PWD:
                try {
                    sendSuccess(intent, HTTPWorker.getPsw(intent));
                } catch (Exception e) {
                    e.printStackTrace();
                    sendFailure(intent, null);
                }
                break;
            case TYPE_GET_CHECKCODE:
                try {
                    sendSuccess(intent, HTTPWorker.getCheckCode(intent));
                } catch (Exception e) {
                    e.printStackTrace();
                    sendFailure(intent, null);
                }
                break;

            case TYPE_CIRCLE_SHARElIST:
                try {
                    sendSuccess(intent, HTTPWorker.shareList(intent));
                } catch (Exception e) {
                    e.printStackTrace();
                    sendFailure(intent, null);
                }
                break;

            case TYPE_CIRCLE_SHARElISTINFO:
                try {
                    sendSuccess(intent, HTTPWorker.shareHead(intent));
                } catch (Exception e) {
                    e.printStackTrace();
                    sendFailure(intent, null);
                }
                break;

            case TYPE_CIRCLE_GROWTHRECORD:
                try {
                    sendSuccess(intent, HTTPWorker.growthRecord(intent));
                } catch (Exception e) {
                    e.printStackTrace();
                    sendFailure(intent, null);
                }
                break;

            case TYPE_CIRCLE_OTHERSHARELIST:
                try {
                    sendSuccess(intent, HTTPWorker.otherShareList(intent));
                } catch (Exception e) {
                    e.printStackTrace();
                    sendFailure(intent, null);
                }
                break;

            case TYPE_CIRCLE_SETLOVE:
                try {
                    sendSuccess(intent, HTTPWorker.setLove(intent));
                } catch (Exception e) {
                    e.printStackTrace();
                    sendFailure(intent, null);
                }
                break;

            case TYPE_CIRCLE_UNSETLOVE:
                try {
                    sendSuccess(intent, HTTPWorker.unSetLove(intent));
                } catch (Exception e) {
                    e.printStackTrace();
                    sendFailure(intent, null);
                }
                break;

            case TYPE_CIRCLE_TITLEINFO:
                try {
                    sendSuccess(intent, HTTPWorker.otherShareHead(intent));
                } catch (Exception e) {
                    e.printStackTrace();
                    sendFailure(intent, null);
                }
                break;

            // Types not listed above, including -1, produce neither sendSuccess nor sendFailure
            // here.
            default:
                break;
        }
    }
}
