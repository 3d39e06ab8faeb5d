/*
 * Two public ints, type and status, set directly, with no constructor or checks.
 */
package com.rennotec.hardsport.ProductNeed.entity;

/**
 * An exercise-mode change reported by the band (reply 74).
 */
public class ExerciseMode {
    public int type;
    public int status;
}
