/*
 * Callback reporting which view and index were clicked.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.view.View

interface OnItemClickListener {
    fun onItemClick(aView: View, aIndex: Int)
}
