/*
 * Declares one callback, stopRefresh, that implementing screens must provide.
 */
package com.zalvitia.isyblock.ui.activities;

public interface RefreshActivity {
    void stopRefresh();
}
