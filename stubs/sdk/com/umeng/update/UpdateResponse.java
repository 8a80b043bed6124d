/*
 * Stand-in for the Umeng update SDK's com.umeng.update.UpdateResponse: the update found by a check.
 * The app reads nothing from it.
 */
package com.umeng.update;

public class UpdateResponse {
}
