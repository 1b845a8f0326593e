// Stand-in for Google Play services: thrown when the services need a repair (obfuscated name).
package com.google.android.gms.common;

public class h extends Exception {
}
