/*
 * Spaces menu rows by giving each one a two-pixel bottom offset.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

/**
 * 设置item之间的间隔
 */
class MenuItemDecoration(context: Context?, orientation: Int) : DividerItemDecoration(context, orientation) {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The index-set operator calls Rect.set(0, 0, 0, 2), so only the bottom offset is 2
        // pixels.
        outRect[0, 0, 0] = 2
    }
}
