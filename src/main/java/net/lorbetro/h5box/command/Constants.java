/*
 * Holds one global flag that any class can read or change at run time.
 */
package net.lorbetro.h5box.command;

public class Constants {
	/**
	 * Set by the update check when an update is available, cleared when the app is current.
	 */
	public static boolean UPDATE_AVAILABLE = false;
}
