/*
 * Subclasses put all their work in execute, which takes no arguments and returns nothing.
 */
package com.fentenix.ui.task;

/**
 * A unit of work of the pay screens.
 */
public abstract class PayTask {
    public abstract void execute();
}
