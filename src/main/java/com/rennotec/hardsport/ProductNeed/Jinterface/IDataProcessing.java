package com.rennotec.hardsport.ProductNeed.Jinterface;

import java.util.UUID;

/**
 * Turns raw packets from the band into results.
 */
public interface IDataProcessing {

    /** A packet from the command notify characteristic. */
    void processingData(byte[] value);

    /** A packet (notification or read value) from the characteristic {@code uuid}. */
    void processingData(byte[] value, UUID uuid);
}
