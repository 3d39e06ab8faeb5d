/*
 * Single-method sink: every outcome, success or failure, travels as content, a success flag and a
 * status code.
 */
package com.rennotec.hardsport.ProductNeed.Jinterface;

/**
 * Result channel of the band SDK: every decoded reply or state change goes out as a status code
 * with its content.
 */
public interface IDataCallback {

    void onResult(Object content, boolean bSuccess, int status);
}
