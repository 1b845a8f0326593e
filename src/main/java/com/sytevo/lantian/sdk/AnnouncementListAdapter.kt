/*
 * Backs the announcement item list, with one button per title; titles and contents are parallel
 * lists indexed by position. The adapter is the click listener for every button. A click reads the
 * position stored in the button's tag and formats the matching content into the shared content
 * TextView. It then updates the visible rows' backgrounds through highlightItem. selectedIndex
 * carries the selection to rows bound later.
 */
package com.sytevo.lantian.sdk

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.sytevo.lantian.vhaiw.resourceloader.ResourceLoader

class AnnouncementListAdapter : BaseAdapter, View.OnClickListener {
    /**
     * A null list yields zero rows.
     */
    private val titles: List<String>?
    private val contentView: TextView?
    private var selectedButton: Button? = null
    private var selectedIndex = 0
    /**
     * Comes from the constructor and is filled from the parent's context when null. It is used to
     * load every background drawable.
     */
    private var context: Context? = null
    private val listView: ListView
    private val buttons: MutableList<Button> = ArrayList<Button>()
    private val contents: List<String>?

    override fun getCount(): Int {
        return if (titles != null) titles.size else 0
    }

    override fun getItem(position: Int): Any {
        return (if (titles != null) titles[position] else null)!!
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * A recycled cell is reused; otherwise the cell layout, which holds the button, is inflated.
     */
    override fun getView(position: Int, cellConvertView: View?, parent: ViewGroup): View {
        var convertView = cellConvertView
            ?: LayoutInflater.from(parent.context).inflate(R.layout.mosdk_announcement_content_listview_cell, parent, false)

        if (context == null) {
            context = parent.context
        }

        // getView is only called for positions below getCount, which is 0 when titles is null, so
        // titles is non-null here.
        val title = titles!![position]
        val button = convertView.findViewById(R.id.announcement_content_button_id) as Button
        button.text = title
        // The normal background is set first because a recycled button may still carry the
        // selected background from another position.
        button.background =
                ResourceLoader.getDrawable(context, "mosdk_announcement_form_content_normal_item_bg")
        // The position is kept under a key id so onClick can recover the index; a recycled button
        // gets its tag overwritten with its new position.
        button.setTag(R.id.mosdk_announcement_content_listview_cell_button_id, position)
        button.setOnClickListener(this)

        // The selected position (0 until an item is clicked) is drawn as selected each time it is
        // bound.
        if (position == selectedIndex) {
            selectedButton = button
            button.background =
                    ResourceLoader.getDrawable(context, "mosdk_announcement_form_content_selected_item_bg")
        }

        if (position < buttons.size) buttons[position] = button else buttons.add(button)
        return convertView
    }

    private fun highlightItem(activeIndex: Int) {
        // Only the rows laid out are children of listView; child i shows the item at
        // firstVisiblePosition + i. Rows bound later take the selection from selectedIndex.
        selectedIndex = activeIndex
        for (i in 0 until listView.childCount) {
            val view = listView.getChildAt(i)
            val button = view.findViewById(R.id.announcement_content_button_id) as Button

            // For example, with firstVisiblePosition 3 and activeIndex 5, child 2 gets the
            // selected background and the others the normal one.
            if (listView.firstVisiblePosition + i != activeIndex) {
                button.background = ResourceLoader.getDrawable(context, "mosdk_announcement_form_content_normal_item_bg")
            } else {
                button.background =
                    ResourceLoader.getDrawable(context, "mosdk_announcement_form_content_selected_item_bg")
            }
        }
    }

    override fun onClick(clickedView: View) {
        // With no content view the click is ignored, and the selection does not move either.
        if (this.contentView == null) {
            return
        }

        val id = clickedView.id

        if (id == R.id.announcement_content_button_id) {
            // The tag holds an Int; for example, position 2 goes through "2" and comes back as 2.
            val index = Integer.parseInt(clickedView.getTag(R.id.mosdk_announcement_content_listview_cell_button_id).toString())
            // A null contents list gives format(null), which is null. The text then stays
            // unchanged, but the highlight still moves to the clicked item.
            val content = if (contents != null) contents[index] else null
            val text = AnnouncementDialog.format(content)
            if (text != null) {
                this.contentView.text = text
            }
            this.highlightItem(index)
        }
    }

    constructor(context: Context?, listView: ListView, contentView: TextView?, titles: List<String>?, contents: List<String>?){
        this.context = context
        this.listView = listView
        this.contentView = contentView
        this.titles = titles
        this.contents = contents
    }
}
