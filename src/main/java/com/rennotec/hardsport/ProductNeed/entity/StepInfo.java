package com.rennotec.hardsport.ProductNeed.entity;

/**
 * A day's step summary as the SDK interface names it; the ODM band keeps its days in StepInfos.
 */
public class StepInfo {
}
