// Stand-in for the Facebook SDK (com.facebook), obfuscated and real names; see FacebookDevice.
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
