// Stand-in for the Facebook SDK (com.facebook), obfuscated and real names; see FacebookDevice.
package com.facebook;

import android.content.Intent;

/** CallbackManager: V() takes activity results; the stand-in's dialogs answer at once, so none is its own. */
public class f {
    public boolean V(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class a {
        public static f a() {
            return new f();
        }
    }
}
