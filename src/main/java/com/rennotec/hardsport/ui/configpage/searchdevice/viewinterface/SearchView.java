/*
 * Callbacks from the search presenter to its screen. They cover the search starting, each new
 * band, the search ending with or without results, and the progress and outcome of the connection.
 */
package com.rennotec.hardsport.ui.configpage.searchdevice.viewinterface;

import com.rennotec.hardsport.ProductNeed.entity.Device;

/**
 * The band search screen as its presenter drives it.
 */
public interface SearchView {

    void onSearchStarted();

    /** A band seen for the first time in this search. */
    void onDeviceFound(Device device);

    /** The search ended with {@code count} bands found. */
    void onSearchFinished(int count);

    /** The search ended with none found. */
    void onNoDeviceFound();

    void onConnecting();

    void onConnectSuccess();

    /** The band disconnected or the connection timed out. */
    void onConnectFailed();
}
