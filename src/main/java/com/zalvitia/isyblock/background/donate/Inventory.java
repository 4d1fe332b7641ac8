package com.zalvitia.isyblock.background.donate;

/**
 * Result of an inventory query. The owned items are not read by the app, only whether the query
 * succeeded, so it carries none.
 */
public class Inventory {

    Inventory() {
    }
}
