/*
 * The object only namespaces this two-value enum; it holds nothing else.
 */
package com.sytevo.lantian.vhaiw.floatwindow.animation

/**
 * The side the float window's menu opens to.
 */
object FloatWindowMenuAnimation {
    enum class floatMenuOrientation {
        floatMenuOrientationLeft, floatMenuOrientationRiht
    }
}
