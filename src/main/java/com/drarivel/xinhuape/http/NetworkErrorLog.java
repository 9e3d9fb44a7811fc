/*
 * Shows a short "check network" toast for every error type except 2 through 6, which are silently
 * ignored.
 */
package com.drarivel.xinhuape.http;

import android.content.Context;

import com.drarivel.xinhuape.utils.ToastUtil;

public class NetworkErrorLog {

    /**
     * 仅对网络类错误提示用户，其余错误类型（2-6）不提示
     */
    public static void networkErrorOperate(Context context, int errorType){
        switch (errorType) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                
                break;
            // Any other value, including 0 or negatives, reaches this branch and shows the toast.
            default:
                ToastUtil.makeShortText(context, "请检查网络连接");
                break;
        }
    }
    
}
