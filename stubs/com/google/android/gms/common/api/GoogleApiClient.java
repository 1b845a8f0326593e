// Stand-in for Google Play services' GoogleApiClient: holds the sign-in options it was built with.
package com.google.android.gms.common.api;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    private final FragmentActivity activity;
    private final GoogleSignInOptions options;

    private GoogleApiClient(FragmentActivity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public GoogleSignInOptions getOptions() {
        return options;
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final FragmentActivity activity;
        private GoogleSignInOptions options;

        public Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            // Ignores both arguments, so the listener never hears of a failure; Play services ties
            // the connection to the activity's lifecycle.
            return this;
        }

        public Builder addApi(Object api, GoogleSignInOptions options) {
            this.options = options;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(activity, options);
        }
    }
}
