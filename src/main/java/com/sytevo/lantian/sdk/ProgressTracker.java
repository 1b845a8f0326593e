/*
 * Counts progress toward a total and tells one listener about each change. setMax clamps the total
 * at 0, and setProgress caps progress at the total. addMax and addProgress go through those
 * setters, so the same clamping and change detection apply to them. getTotal and getCurrent return
 * the same fields as getMax and getProgress. This class never calls the listener's complete
 * callback.
 */
package com.sytevo.lantian.sdk;

/**
 * Listener is notified only when max or progress actually changes; repeated identical values are
 * silent.
 */
public class ProgressTracker {
    private int maxValue = 0;
    private int progressValue = 0;
    private String text = "";
    private ChangeListener listener = null;

    public String getText() {
        return text;
    }

    public void setText(String value) {
        text = value;
    }

    public ChangeListener getListener() {
        return listener;
    }

    public void setListener(ChangeListener value) {
        listener = value;
    }

    public int getMax() {
        return maxValue;
    }

    public void setMax(int value) {
        // Negative totals become 0. Lowering max leaves progress unchanged.
        int newTotal = value < 0 ? 0 : value;
        // The comparison happens after clamping, so calling setMax(-5) while max is already 0
        // notifies no one.
        if (newTotal == maxValue) {
            return;
        }
        maxValue = newTotal;
        if (listener != null) listener.changed(this);
    }

    public int getProgress() {
        return progressValue;
    }

    public void setProgress(int value) {
        // Capped at max but not floored, so with max 10, setting 15 stores 10.
        int newCurrent = value > maxValue ? maxValue : value;
        // The comparison happens after capping. With max 10 and progress 10, setProgress(15)
        // stores 10 again and notifies no one.
        if (newCurrent == progressValue) {
            return;
        }
        progressValue = newCurrent;
        if (listener != null) listener.changed(this);
    }

    public int getTotal() {
        return maxValue;
    }

    public int getCurrent() {
        return progressValue;
    }

    public void addMax(int value) {
        // Zero or negative steps are ignored, so these methods can only raise the values. For
        // example, with max 10 and progress 8, addProgress(5) calls setProgress(13), which stores
        // 10.
        if (value <= 0) return;
        setMax(getMax() + value);
    }

    public void addProgress(int value) {
        if (value <= 0) return;
        setProgress(getProgress() + value);
    }

    public boolean isComplete() {
        // With max 0 the tracker never counts as complete.
        return maxValue > 0 && maxValue == progressValue;
    }

    public void reset() {
        maxValue = 0;
        progressValue = 0;
        text = "";
        // Also drops the listener, and notifies no one of the reset.
        listener = null;
    }

    public interface ChangeListener {
        void changed(ProgressTracker tracker);

        /**
         * The default does nothing, so an implementation needs to provide only changed.
         */
        default void complete(ProgressTracker tracker) {
        }
    }
}
