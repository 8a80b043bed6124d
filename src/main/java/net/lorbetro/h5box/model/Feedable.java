package net.lorbetro.h5box.model;

/**
 * A row of the transaction list: a Feedback (money record) or an Event (game purchase).
 */
public interface Feedable {
}
