package com.fentenix.ui;

/**
 * A pay screen view that hosts the steps of the pay flow.
 */
interface PayHostView {
}
