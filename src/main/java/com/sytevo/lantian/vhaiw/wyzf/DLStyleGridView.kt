/*
 * A GridView that measures its height with an unbounded AT_MOST limit. It therefore takes the full
 * height of all its rows instead of scrolling inside a fixed box; width measurement is passed
 * through unchanged.
 */
package com.sytevo.lantian.vhaiw.wyzf

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.GridView
import androidx.annotation.RequiresApi

class DLStyleGridView : GridView {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    // Measure with a very large height limit so all rows are laid out without scrolling
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Int.MAX_VALUE shr 2 is 536870911, which fits the size bits of a MeasureSpec; the top two
        // bits hold the mode.
        val expandSpec = MeasureSpec.makeMeasureSpec(
            Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST
        )
        super.onMeasure(widthMeasureSpec, expandSpec)
    }
}
