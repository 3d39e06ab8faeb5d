package com.rennotec.hardsport.ProductList.utils;

/**
 * Link settings shared by the band writers.
 */
public class Config {

    /** Bytes one write to the band may carry. */
    public static int maxWriteLength = 20;
}
