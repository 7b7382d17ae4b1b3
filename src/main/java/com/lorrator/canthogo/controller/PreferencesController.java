package com.lorrator.canthogo.controller;

/**
 * App-wide flags kept across launches.
 */
public interface PreferencesController {
    boolean isFirstTimeOpenApp();

    void setFirstTimeOpenApp();
}
