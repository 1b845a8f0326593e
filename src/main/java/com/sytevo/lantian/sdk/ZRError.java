/*
 * An immutable pair of code and message. toString joins them with a colon, so code 100103 with
 * message "bad args" prints "100103:bad args".
 */
package com.sytevo.lantian.sdk;

/**
 * An SDK error: a numeric code (100102 init, 100103 arguments, 100106 login time-out, 300100
 * product, 300407 server or role, …) and a message for the user or the log.
 */
public class ZRError {
    private final int code;
    private final String message;

    public ZRError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ":" + message;
    }
}
