package com.sytevo.lantian.sdk

/**
 * Listener is notified only when max or progress actually changes; repeated identical values are
 * silent.
 */
class ProgressTracker {
    private var maxValue = 0
    private var progressValue = 0
    var text: String = ""
    var listener: ChangeListener? = null

    var max: Int
        get() = maxValue
        set(value) {
            // Negative totals become 0. Lowering max leaves progress unchanged.
            val newTotal = if (value < 0) 0 else value
            if (newTotal == maxValue) {
                return
            }
            maxValue = newTotal
            listener?.changed(this)
        }

    var progress: Int
        get() = progressValue
        set(value) {
            // Capped at max but not floored, so with max 10, setting 15 stores 10.
            val newCurrent = if (value > maxValue) maxValue else value
            if (newCurrent == progressValue) {
                return
            }
            progressValue = newCurrent
            listener?.changed(this)
        }

    fun getTotal(): Int {
        return maxValue
    }

    fun getCurrent(): Int {
        return progressValue
    }

    fun addMax(value: Int) {
        if (value <= 0) return
        max += value
    }

    fun addProgress(value: Int) {
        if (value <= 0) return
        progress += value
    }

    fun isComplete(): Boolean {
        // With max 0 the tracker never counts as complete.
        return maxValue > 0 && maxValue == progressValue
    }

    fun reset() {
        maxValue = 0
        progressValue = 0
        text = ""
        // Also drops the listener, and notifies no one of the reset.
        listener = null
    }

    fun interface ChangeListener {
        fun changed(tracker: ProgressTracker)
    }
}
