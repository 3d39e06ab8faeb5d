package com.rennotec.hardsport.ProductList.winer;

/**
 * Progress of a firmware or file transfer to the band.
 */
public interface IFirmProgressCallback {

    /** Percent of the firmware sent. */
    void onResult(int progress);

    /** A transfer state the band reported. */
    void onPicTransState(int state);
}
