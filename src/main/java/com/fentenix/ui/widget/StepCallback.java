/*
 * Implementers put a step's whole action in onStep, which takes no arguments.
 */
package com.fentenix.ui.widget;

/**
 * One step of the pay flow, run by a pay task.
 */
public interface StepCallback {
    void onStep();
}
