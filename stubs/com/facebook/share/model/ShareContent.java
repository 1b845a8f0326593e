// Stand-in for the Facebook SDK (com.facebook); see FacebookDevice.
package com.facebook.share.model;

public abstract class ShareContent {
}
