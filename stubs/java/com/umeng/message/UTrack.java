/*
 * Stand-in for Umeng push (com.umeng.message), which no registry serves, written from the app's
 * calls: holds the answer to PushAgent.addAlias.
 */
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
