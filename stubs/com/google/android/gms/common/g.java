// Stand-in for Google Play services: thrown when the services are not available (obfuscated name).
package com.google.android.gms.common;

public class g extends Exception {
}
