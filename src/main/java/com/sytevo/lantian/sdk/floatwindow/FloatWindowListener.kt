/*
 * A marker type with no members; FloatWindowManager only stores an instance of it.
 */
package com.sytevo.lantian.sdk.floatwindow

interface FloatWindowListener
