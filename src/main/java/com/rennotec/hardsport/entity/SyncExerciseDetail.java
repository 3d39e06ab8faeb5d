/*
 * Public-field holder of the sync counters, which are set and read directly.
 */
package com.rennotec.hardsport.entity;

/**
 * Progress of the exercise-detail sync (result 332).
 */
public class SyncExerciseDetail {
    public int currentPackage;
    public int totalSum;
    public int progress;
    public int currentExerciseIndex;
    public int totleExerciseNum;
}
