/*
 * Stand-in for Umeng push (com.umeng.message), which no registry serves, written from the app's
 * calls: the answer to PushAgent.register.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
