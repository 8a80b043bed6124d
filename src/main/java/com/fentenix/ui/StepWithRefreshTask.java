/*
 * Works like StepTask, but after onStep returns it refreshes AppState's shared state. The refresh
 * always runs after the step and is skipped if onStep throws.
 */
package com.fentenix.ui;

import com.fentenix.ui.task.PayTask;
import com.fentenix.ui.widget.StepCallback;

final class StepWithRefreshTask
        extends PayTask {
    final PayHostView host;
    final StepCallback step;

    StepWithRefreshTask(PayHostView hostView, StepCallback stepCallback) {
        this.host = hostView;
        this.step = stepCallback;
    }

    @Override
    public final void execute() {
        this.step.onStep();
        AppState.getInstance().state.refresh();
    }
}
