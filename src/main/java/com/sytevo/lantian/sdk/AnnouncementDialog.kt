/*
 * Shows an announcement dialog with a title, a list of item buttons and a content area. onCreate
 * reads the title, a comma-separated list of item titles and one content string per item index
 * from SyteVo. It shows item 0's content through ContentFormatter.format. It then hands titles,
 * contents and the content TextView to AnnouncementListAdapter, which swaps the content when an
 * item is clicked. The close button dismisses the dialog before calling the optional listener.
 */
package com.sytevo.lantian.sdk

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.sytevo.lantian.vhaiw.resourceloader.ResourceLoader

class AnnouncementDialog : Dialog {
    private val activity: Activity
    /**
     * Set only by the two-argument constructor; when null, closing just dismisses.
     */
    private var closeListener: View.OnClickListener? = null

    companion object ContentFormatter {
        // Segments are separated by the literal text "=\+="; segments starting with "http" or "www" become links, the rest bold text
        fun format(content: String?): Spanned? {
            var text:Spanned? = null
            if( content != null && content != "") {
                val sb = StringBuilder()
                val contentArray = content!!.split("=\\+=").toTypedArray()
                for (line in contentArray) {
                    if (line.startsWith("http") || line.startsWith("www")) {
                        sb.append("<a href=").append(line).append(">")
                        sb.append(line).append("</a>")
                    } else {
                        sb.append("<b>").append(line).append("</b>")
                    }
                }

                val html = sb.toString()
                if (html.length > 0) {
                    text = Html.fromHtml(html)
                }
            }

            return text
        }
    }

    constructor(activity: Activity) : super(activity, R.style.mosdk_style_update_tipDialog) {
        this.activity = activity
    }

    /**
     * Runs the one-argument constructor first, so the style and activity are set before the
     * listener.
     */
    constructor(activity: Activity, closeListener: View.OnClickListener?) : this(activity) {
        this.closeListener = closeListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mosdk_announcement_tip_layout)

        val closeButton: Button = findViewById(R.id.mosdk_id_announcement_form_header_close_button) as Button
        closeButton.background = ResourceLoader.getDrawable(this.context, "mosdk_common_activity_close_actvity_btn_bg")
        closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Dismisses before notifying, so the listener runs with the dialog already closed.
                this@AnnouncementDialog.dismiss()
                if (this@AnnouncementDialog.closeListener != null) {
                    this@AnnouncementDialog.closeListener!!.onClick(view)
                }
            }
        })

        val defaultSytevo = SyteVo.getInstance()
        val title = defaultSytevo.getValue("mosdk_announcement_title")
        val titleTextView = findViewById(R.id.mosdk_id_announcement_form_headr_title_textview) as TextView
        titleTextView.text = title

        // Fallback item titles when none are configured
        val itemsString = defaultSytevo.getValue("mosdk_announcement_items")
        val tempString = if (itemsString == null) "a,b,c,d" else itemsString
        // The keys are zero-based and parallel to the titles. For example, "News,Events" gives two
        // items and reads content_0 and content_1. An empty string still yields one item with an
        // empty title, since split returns at least one element.
        val items = tempString.split(",".toRegex()).toTypedArray()
        val contentArray = Array(items.size) { "" }
        for (i in items.indices) {
            val content = defaultSytevo.getValue("mosdk_announcement_content_$i")
            // A missing content key falls back to fixed text followed by the index, so every item
            // has some content.
            contentArray[i] = if (content == null) ("公告内容 " + i) else content
        }

        val contentTextView = findViewById(R.id.mosdk_id_announcement_content_texview) as TextView
        // Without LinkMovementMethod the anchor spans built by format would not respond to taps.
        contentTextView.movementMethod = LinkMovementMethod.getInstance()

        if (contentArray.size > 0) {
            // Shows the first item to match the adapter, whose selectedIndex starts at 0.
            contentTextView.text = format(contentArray[0])
        }

        val itemsListView = findViewById(R.id.mosdk_id_announcement_content_items_listview) as ListView
        // The content TextView is shared, so the adapter can replace its text when an item is
        // clicked.
        itemsListView.adapter =
            AnnouncementListAdapter(activity, itemsListView, contentTextView, listOf(*items), listOf(*contentArray))

        // Raises the title above its siblings in z-order.
        titleTextView.bringToFront()
    }
}
