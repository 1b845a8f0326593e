/*
 * Shows a grid of selectable style buttons for one product and, depending on SDK settings, a
 * description line and a discount panel. onCreate does all setup, but only when the launching
 * intent carries a "productID" extra. The comma-separated SDK value "mosdk_gppackage_ty_options"
 * becomes the StyleAdapter's data, and the plugin fetched from SyteVo becomes its callback. The
 * extras "origin" and "discount" are kept in fields because showDiscountView reads them later, so
 * they must be stored before that view is shown.
 */
package com.sytevo.lantian.vhaiw.wyzf

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.sytevo.lantian.sdk.DeviceInfoHelper
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.R
import com.sytevo.lantian.vhaiw.resourceloader.ResourceLoader

/**
 * Every field is assigned only inside onCreate's productID branch, so without that extra they all
 * stay null.
 */
class DLSelectStyleActivity : Activity() {
    private var gridView: GridView? = null
    private var adapter: StyleAdapter? = null
    private var productId: String? = null
    private var origin: String? = null
    private var discount: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because every findViewById call below looks up views from
        // it.
        setContentView(R.layout.mosdk_activity_d_l_select_pt_style)
        (findViewById<View>(R.id.mosdk_select_pt_activity_close_btn) as Button).background =
            ResourceLoader.loadDrawable(applicationContext, "mosdk_select_pt_activity_close_btn_bg")
        (findViewById<View>(R.id.mosdk_select_dicount_iocon) as ImageView).setImageDrawable(
            ResourceLoader.loadDrawable(
                applicationContext,
                "mosdk_select_pt_discount_des_icon_c"
            )
        )
        (findViewById<View>(R.id.mosdk_select_pt_activity_close_btn) as Button).setOnClickListener(
            View.OnClickListener { finish() })
        val intent = intent
        val productID = intent.getStringExtra("productID")
        // A missing productID skips the whole block, leaving only the static layout and the
        // working close button.
        if (productID != null) {
            productId = productID
            // origin and discount stay null when their extras are absent; showDiscountView then
            // concatenates them and shows the text "null".
            val origin = intent.getStringExtra("origin")
            if (origin != null) {
                this.origin = origin
            }
            val discount = intent.getStringExtra("discount")
            if (discount != null) {
                this.discount = discount
            }
            val title = intent.getStringExtra("title")
            if (title != null) {
                val titleTv = findViewById<TextView>(R.id.mosdk_select_pt_activity_title)
                titleTv.text = title
            }
            // The plugin is cast to Plugin and handed to StyleAdapter as its
            // ProductRequests.ProductCallback; if it is null, StyleAdapter.onClick returns without
            // doing anything.
            val sdk = SyteVo.getInstance()
            val packageName = sdk.getValue("mosdk_gppackage_ty_options")
            val plugin = sdk.getPlugin("com.sytevo.lantian.vhaiw.wyzf.Plugin") as Plugin?
            val adapter: StyleAdapter
            // The configured styles come as a comma separated list
            val strings = packageName!!.split(",").toTypedArray()
            adapter = StyleAdapter(this@DLSelectStyleActivity, strings, plugin)
            val gridView = findViewById<GridView>(R.id.mosdk_select_pt_gridview)
            this.gridView = gridView
            gridView.adapter = adapter
            this.adapter = adapter
            val flag = sdk.getValue("mosdk_gppackage_tpt_content_des_enable")
            // Only the exact string "Y" turns the description on; null, "y" or any other value
            // leaves it hidden.
            if ("Y" == flag) {
                showContentDesc()
            }
            // Independent of the description flag: either panel, both or neither may be shown.
            val flag_discount = sdk.getValue("mosdk_gppackage_tpt_discount_enable")
            if ("Y" == flag_discount) {
                showDiscountView()
            }
        }
    }

    private fun showContentDesc() {
        // Fills the description text from SDK configuration, then makes it visible; it stays
        // hidden in the layout until this runs.
        val reminderHelpDes: TextView =
            findViewById(R.id.mosdk_select_pt_activity_content_des)
        reminderHelpDes.text =
            SyteVo.getInstance().getValue("mosdk_gppackage_tpt_content_des_text")
        reminderHelpDes.visibility = View.VISIBLE
    }

    private fun showDiscountView() {
        // Reveals the discount panel and fills its labels by joining localized prefixes with the
        // stored origin and discount extras.
        val discountView =
            findViewById<RelativeLayout>(R.id.mosdk_select_pt_activity_discount_view)
        discountView.visibility = View.VISIBLE
        val tv_origin_pre = DeviceInfoHelper.getStringResource(
            applicationContext,
            "mosdk_platform_str_select_pt_style_discount_view_title_pre"
        )
        val p_title = findViewById<TextView>(R.id.mosdk_select_pt_p_title)
        // The same origin value appears both in this title and in the original-price label below.
        p_title.text = tv_origin_pre + origin
        val tv_icon_pref = DeviceInfoHelper.getStringResource(
            applicationContext,
            "mosdk_platform_str_select_pt_style_discount_view_discount_type"
        )
        val discount_type = findViewById<TextView>(R.id.mosdk_select_dicount_iocon_des)
        discount_type.text = tv_icon_pref
        val dct_app =
            SyteVo.getInstance().getValue("mosdk_gppackage_tpt_discount_type")
        // When no discount type is configured, the icon keeps the
        // "mosdk_select_pt_discount_des_icon_c" drawable that onCreate set. Otherwise the tag
        // picks the icon, e.g. "d1" gives "mosdk_discount_des_icon_d".
        if (dct_app != null) {
            val iv_select_dicount_iocon =
                findViewById<ImageView>(R.id.mosdk_select_dicount_iocon)
            iv_select_dicount_iocon.setImageDrawable(
                StyleAdapter.loadDiscountIcon(
                    applicationContext,
                    dct_app
                )
            )
        }
        val origin_pri_pre = DeviceInfoHelper.getStringResource(
            applicationContext,
            "mosdk_platform_str_select_pt_style_discount_view_origin_pri_pre"
        )
        val pt_origin_pri_label = findViewById<TextView>(R.id.mosdk_select_pt_origin_pri_label)
        pt_origin_pri_label.text = origin_pri_pre + origin
        val discount_pri_pre = DeviceInfoHelper.getStringResource(
            applicationContext,
            "mosdk_platform_str_select_pt_style_discount_view_discount_pri_pre"
        )
        val pt_dicount_pri_label = findViewById<TextView>(R.id.mosdk_select_pt_dicount_pri_label)
        // The discount extra is shown as given, with only a prefix added; no arithmetic is done on
        // it.
        pt_dicount_pri_label.text = discount_pri_pre + discount
    }
}
