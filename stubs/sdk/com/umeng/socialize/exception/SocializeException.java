/*
 * Stand-in for the Umeng social SDK's com.umeng.socialize.exception.SocializeException (sign-in error).
 * The stand-in never fails, so it is never raised.
 */
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
    public SocializeException(String message) {
        super(message);
    }
}
