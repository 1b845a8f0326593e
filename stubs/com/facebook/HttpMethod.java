// Stand-in for the Facebook SDK (com.facebook); see FacebookDevice.
package com.facebook;

public enum HttpMethod {
    /**
     * Lacks DELETE, which the SDK's enum has.
     */
    GET, POST
}
