// Stand-in for Google Play services: thrown when the services are not available.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
