/*
 * One-method callback interface that hands the listener a single untyped Object.
 */
package com.zalvitia.isyblock.background.utils;

public interface CallbackListener {
    void call(Object param);
}
