// Stand-in for the Facebook SDK (com.facebook), obfuscated and real names; see FacebookDevice.
package com.facebook;

/** FacebookCallback. */
public interface h<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(j error);
}
