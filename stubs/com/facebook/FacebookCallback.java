// Stand-in for the Facebook SDK (com.facebook); see FacebookDevice.
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
