/*
 * Immutable holder of one string, set at construction and read back with getMessage.
 */
package com.norbero.xiuzhen.utils;

/**
 * 微信授权回调通过EventBus传给MainActivity的消息
 */
public class MessageEvent {

    private final String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
