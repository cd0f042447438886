/*
 * Callback contract for passing a received UMessage push message to whoever implements it.
 */
package com.evnorix.box.callback;

import com.umeng.message.entity.UMessage;

/**
 * 推送消息接收监听
 */
public interface PushMessageListener {
    void onMessageReceived(UMessage uMessage);
}
