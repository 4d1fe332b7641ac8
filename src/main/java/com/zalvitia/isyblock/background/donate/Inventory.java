package com.zalvitia.isyblock.background.donate;

/**
 * Owned items of an inventory query. The app reads none and IabHelper never gets any, so it
 * carries none.
 */
public class Inventory {
}
