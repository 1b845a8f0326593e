/*
 * Adapter that turns an array of style tags into grid cells, each an ImageButton whose background
 * is chosen by its tag. The adapter itself is every button's click listener. A click reads the tag
 * stored on the button, calls the matching choose method on the inherited callback, then finishes
 * the hosting activity. data, callback and getActivity come from ProductRequests. loadDiscountIcon
 * is a separate tag-to-icon lookup used by DLSelectStyleActivity.
 */
package com.sytevo.lantian.vhaiw.wyzf

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.sytevo.lantian.sdk.R
import com.sytevo.lantian.vhaiw.resourceloader.ResourceLoader

class StyleAdapter(
    activity: Activity?, data: Array<String>,
    callback: ProductRequests.ProductCallback?
) : ProductRequests(activity, data, callback) {

    override fun getStyleName(position: Int): String {
        return data[position]!!
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun getItem(position: Int): Any? {
        return getStyleName(position)
    }

    /**
     * Positions serve as ids, so ids are stable only while the data array is unchanged.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        // Recycled cells are reused as they are. Background, tag and listener are all reset below,
        // because a reused view still holds the previous position's style.
        if (view == null) {
            // The cell is inflated with a null root, so layout parameters from the cell's root
            // element are not applied against the grid.
            view = LayoutInflater.from(parent.context).inflate(
                R.layout.mosdk_wyzf_select_pt_style_listview_cell,
                null
            )
        }
        val style = data!![position]
        val btn =
            view!!.findViewById<ImageButton>(R.id.mosdk_wpt_select_pt_style_listview_cell_btn)
        btn.background = loadStyleIcon(style)
        // The tag is the only link between a button and its style; onClick reads it back to decide
        // which callback to call.
        btn.tag = style
        btn.setOnClickListener(this)
        return view
    }

    override fun onClick(v: View) {
        val cb = callback
        // Without a callback a click does nothing, and the activity is not finished either.
        if (cb == null) {
            return
        }
        val s = v.tag as String
        // Each base tag and its "1" variant reach the same callback, e.g. "c" and "c1" both call
        // chooseC. "nn" and "nn1" also call chooseN, and an unlisted tag such as "a" calls
        // chooseDefault.
        when (s) {
            "b", "b1" -> cb.chooseB()
            "c", "c1" -> cb.chooseC()
            "d", "d1" -> cb.chooseD()
            "e", "e1" -> cb.chooseE()
            "g", "g1" -> cb.chooseG()
            "h", "h1" -> cb.chooseH()
            "j", "j1" -> cb.chooseJ()
            "l", "l1" -> cb.chooseL()
            "m", "m1" -> cb.chooseM()
            "n", "n1", "nn", "nn1" -> cb.chooseN()
            else -> cb.chooseDefault()
        }
        // Runs after any dispatched choice, including chooseDefault, so one tap always closes the
        // selection screen.
        val activity = getActivity()
        activity?.finish()
    }

    // Maps a style tag to the name of its button drawable
    private fun loadStyleIcon(style: String?): Drawable? {
        // The drawable name depends only on the tag. "b", "l", "m", "n" and null share one base
        // drawable. "h" and "j" share another, and several "1" tags share
        // "mosdk_activity_style_n1". Unknown tags fall back to "mosdk_activity_style_n".
        var `object` = when (style) {
            null, "b",  "l", "m", "n" -> {
                var objectName1: String = "mosdk_activity_style_n"
                objectName1
            }

            "c" -> {
                var objectName1 = "mosdk_activity_style_c"
                objectName1
            }

            "d" -> {
                "mosdk_activity_style_d"
            }
            "e" -> {
                "mosdk_eactivity_style_e"
            }
            "g" -> {
                "mosdk_activity_style_g"
            }
            "h" -> {
                "mosdk__activity_style_j"
            }
            "j" -> {
                "mosdk__activity_style_j"
            }
            "b1" -> {
                "mosdk_activity_style_n1"
            }
            "c1" -> {
                "mosdk_activity_style_c1"
            }
            "d1" -> {
                "mosdk_activity_style_d1"
            }
            "e1" -> {
                "mosdk_eactivity_style_e1"
            }
            "g1" -> {
                "mosdk_activity_style_g1"
            }
            "h1" -> {
                "mosdk_activity_style_j1"
            }
            "j1" -> {
                "mosdk_activity_style_j1"
            }
            "l1" -> {
                "mosdk_activity_style_n1"
            }
            "m1" -> {
                "mosdk_activity_style_n1"
            }
            "n1" -> {
                "mosdk_activity_style_n1"
            }
            "nn" -> {
                "mosdk_activity_style_nn"
            }
            "nn1" -> {
                "mosdk_activity_style_nn1"
            }
            else -> {
                "mosdk_activity_style_n"
            }
        }
        val activity = getActivity()
        // The name is resolved through ResourceLoader using the activity from ProductRequests as
        // the context.
        return ResourceLoader.loadDrawable(activity, `object`)
    }

    companion object {
        // Maps a discount type tag to the name of its icon drawable
        fun loadDiscountIcon(aContext: Context, tag: String?): Drawable? {
            // Tags with no own icon, plus null, get "mosdk_discount_des_icon_n". "c" and "c1"
            // reuse a style drawable, while "h", "j", "l" and "m" reach the else branch, e.g. "j"
            // gives "mosdk_discount_des_icon_n".
            var `object` = when (tag) {
                null, "b", "b1", "n", "n1" -> {
                    "mosdk_discount_des_icon_n"
                }

                "c" -> {
                    "mosdk_activity_style_c"
                }
                "c1" -> {
                    "mosdk_activity_style_c"
                }
                "d" -> {
                    "mosdk_discount_des_icon_d"
                }
                "d1" -> {
                    "mosdk_discount_des_icon_d"
                }
                "e", "e1" -> {
                    "mosdk_eactivity_style_e"
                }
                "g", "g1" -> {
                    "mosdk_discount_des_icon_g"
                }
                else -> {
                    "mosdk_discount_des_icon_n"
                }
            }
            return ResourceLoader.loadDrawable(aContext, `object`)
        }
    }
}
