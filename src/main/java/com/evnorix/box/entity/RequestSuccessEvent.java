/*
 * Immutable message whose msg is fixed at construction, so a receiver tells requests apart only by
 * comparing it.
 */
package com.evnorix.box.entity;

/**
 * The EventBus message screens send each other after a request succeeded; msg says which one.
 */
public class RequestSuccessEvent {

    private String msg;

    public RequestSuccessEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
