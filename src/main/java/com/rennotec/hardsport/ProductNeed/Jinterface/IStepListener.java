/*
 * Each update carries steps, distance and calories together.
 */
package com.rennotec.hardsport.ProductNeed.Jinterface;

/**
 * Live step readings from the band.
 */
public interface IStepListener {

    void onStepChange(int step, float distance, int calories);
}
