/*
 * Runnable that positions and reveals the floating head by calling its updateTopMargin when run.
 */
package net.lorbetro.h5box.view;

class HeadLayoutTask implements Runnable {
    final FloatChatHead head;

    HeadLayoutTask(FloatChatHead head) {
        this.head = head;
    }

    @Override
    public void run() {
        head.updateTopMargin();
    }
}
