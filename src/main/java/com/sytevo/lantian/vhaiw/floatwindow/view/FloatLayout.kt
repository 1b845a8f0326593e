/*
 * A floating button lives in its own WindowManager window and opens into a horizontal menu of
 * items. The item types come from a comma-separated list read through SyteVo. Init builds one item
 * view per type, with an image and a title, and routes item clicks to the FloatWindowCallback.
 * onTouchEvent tells drags, which move the window through the shared layoutParams, apart from
 * quick taps, which toggle the menu; a released drag snaps to an edge and decides which way the
 * menu opens. setParams must run before the first drag or snap, because layoutParams is
 * dereferenced with !!.
 */
package com.sytevo.lantian.vhaiw.floatwindow.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.R
import com.sytevo.lantian.vhaiw.floatwindow.animation.FloatWindowMenuAnimation.floatMenuOrientation
import com.sytevo.lantian.sdk.floatwindow.FloatWindowCallback
import com.sytevo.lantian.vhaiw.resourceloader.ResourceLoader
import kotlin.math.ceil

class FloatLayout(context: Context, attr: AttributeSet?) :
    FrameLayout(context, attr) {
    companion object {
        /**
         * Keys passed to SyteVo.getValue: typesKey yields the item list and each of the others
         * yields the title for one item type.
         */
        private var typesKey = "mosdk_fw_types"
        private var ucBtnTitleKey = "mosdk_fw_uc_btn_title"
        private var csBtnTitleKey = "mosdk_fw_cs_btn_title"
        private var fBtnTitleKey = "mosdk_fw_f_btn_title"
        private var aBtnTitleKey = "mosdk_fw_a_btn_title"
        private var caBtnTitleKey = "mosdk_fw_ca_btn_title"
        private var svBtnTitleKey = "mosdk_fw_sv_btn_title"

    }

    /**
     * Stays null when the types value is null or empty, so no items are built and the menu width
     * works out to zero; otherwise the index given to the listener is a position in this array.
     */
    private var items: Array<String>? = null

    private var listener: FloatWindowCallback? = null
    /**
     * Paired with upTime so that a press released within 500 ms counts as a tap.
     */
    private var downTime: Long = 0
    private var upTime: Long = 0
    /**
     * Touch offset inside the view at press time, subtracted from raw screen coordinates so the
     * grabbed point stays under the finger.
     */
    private var downX: Float = 0.toFloat()
    private var downY: Float = 0.toFloat()
    private var isClick: Boolean = false
    private val button: ImageView

    private var menu: LinearLayout
    private val windowManager: WindowManager
    private var screenHeight: Int = 0
    private var screenWidth: Int = 0
    /**
     * Right means the button sits at the left edge and the menu opens to its right.
     */
    private var orientation = floatMenuOrientation.floatMenuOrientationRiht
    private var menuShowing = false
    private var dragging = false

    private var floatContext: Context
    private var layoutParams: WindowManager.LayoutParams? = null

    /**
     * Only this constructor measures the screen; built through the two-argument constructor,
     * screenWidth and screenHeight stay 0.
     */
    constructor(context: Context) : this(context, null) {

        floatContext = context
        val display = windowManager.defaultDisplay
        val size = Point()
        // getRealSize reports the full display including system bars, while getSize may leave them
        // out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(size)
        } else {
            display.getSize(size)
        }
        screenHeight = size.y
        screenWidth = size.x

    }

    init {
        floatContext = context
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        // Inflating with this as root attaches the layout's children directly to this FrameLayout.
        LayoutInflater.from(floatContext).inflate(R.layout.mosdk_float_window_layout, this)
        button = findViewById<View>(R.id.id_mosdk_floatwindow_btn) as ImageView

        button.setImageDrawable(ResourceLoader.getDrawable(context, "mosdk_fw_bg"))
        menu = findViewById<View>(R.id.id_mosdk_floatwindow_menu) as LinearLayout

        val typesPref = SyteVo.getInstance().getValue(typesKey)

        if (typesPref != null && typesPref.isNotEmpty()) {
            // For example "uc,cs" yields two items in that order.
            items = typesPref.split(",").toTypedArray()

            items?.let {
                for (i in it.indices) {
                    // The item layout and ids are looked up by name in the host package at
                    // runtime.
                    val layout = resources.getIdentifier(
                        "mosdk_float_window_item_layout",
                        "layout",
                        floatContext.packageName
                    )
                    val item = LayoutInflater.from(floatContext)
                        .inflate(layout, null) as RelativeLayout?
                    val itemImg = resources.getIdentifier(
                        "id_mosdk_floatwindow_item_image",
                        "id",
                        floatContext.packageName
                    )
                    val itemText = resources.getIdentifier(
                        "id_mosdk_floatwindow_item_tittle",
                        "id",
                        floatContext.packageName
                    )
                    var bitmap: Bitmap? = null
                    // A type not listed here keeps the layout's own image and gets an empty title
                    // from getItemTitle.
                    when (it[i]) {
                        "uc" -> {
                            bitmap = ResourceLoader.getBitmap(floatContext, "mosdk_fw_user_center")
                        }
                        "cs" -> {
                            bitmap = ResourceLoader.getBitmap(floatContext, "mosdk_fw_kefu_image")
                        }
                        "f" -> {
                            bitmap = ResourceLoader.getBitmap(floatContext, "mosdk_fw_facebook_image")
                        }
                        "a" -> {
                            bitmap = ResourceLoader.getBitmap(floatContext, "mosdk_fw_gonggao_iamge")
                        }

                        "ca" -> {
                            bitmap = ResourceLoader.getBitmap(floatContext, "mosdk_fw_huodong_image")
                        }

                        "sv" -> {
                            bitmap = ResourceLoader.getBitmap(floatContext, "mosdk_fw_chuzhi_image")
                        }
                    }


                    val imageView = item!!.findViewById<View>(itemImg) as ImageView

                    bitmap?.apply {
                        imageView.setImageBitmap(this)
                    }

                    val tv = item.findViewById<View>(itemText) as TextView
                    tv.text = getItemTitle(it[i])
                    // The listener gets the index and type first, and then the menu closes.
                    item.setOnClickListener { _ ->
                        listener?.onMenuItem(i, it[i])
                        onItemClicked(i)
                        if (menuShowing) {
                            hideMenu()
                        }
                    }
                    // Items are added in list order, so the visual order follows the types value.
                    menu.addView(item)
                }
                // In a FrameLayout the last child draws on top, so this keeps the button above the
                // menu.
                button.bringToFront()
            }
        }


    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val rawX = event.rawX.toInt()
        val rawY = event.rawY.toInt()

        // Drag threshold in pixels; both axes must move more than 3, so a move of 10 px right and
        // 1 px down does not start a drag.
        val index = 3f
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downTime = System.currentTimeMillis()

                downX = event.x
                downY = event.y
            }

            MotionEvent.ACTION_MOVE -> {
                // While the menu is open the window cannot be dragged.
                if (menuShowing) {
                    return false
                }
                val moveY = event.y
                val moveX = event.x
                val deltaX = Math.abs(downX - moveX)
                val deltaY = Math.abs(downY - moveY)
                if (deltaX > index && deltaY > index) {
                    // For example, rawX 500 and downX 20 put the window's x at 480.
                    layoutParams!!.x = (rawX - downX).toInt()
                    layoutParams!!.y = (rawY - downY).toInt()
                    windowManager.updateViewLayout(this, layoutParams)
                    dragging = true
                    return false
                }
            }

            MotionEvent.ACTION_UP -> {
                if (dragging) {
                    // snap to the nearer screen edge; the menu opens towards the screen centre
                    val centeredX = event.rawX
                    // With screenWidth 1080, a release at rawX 700 is past 540, so the menu opens
                    // leftward and the window snaps to x = 1080 - width.
                    if (centeredX > screenWidth / 2) {
                        orientation = floatMenuOrientation.floatMenuOrientationLeft
                    } else {
                        orientation = floatMenuOrientation.floatMenuOrientationRiht
                    }
                    layoutParams!!.x = if (centeredX < screenWidth / 2) 0 else screenWidth - width
                    layoutParams!!.y = (rawY - downY).toInt()
                    windowManager.updateViewLayout(this, layoutParams)
                } else {
                    upTime = System.currentTimeMillis()
                    // Reached only when no drag happened during this gesture.
                    isClick = (upTime - downTime <= 500)
                    if (isClick) {
                        if (menuShowing) {
                            hideMenu()
                        } else {
                            showMenu()
                        }
                    }
                }
                // Reset so the next gesture starts as a possible tap.
                dragging = false
            }
        }
        return true
    }

    fun setDragFlagViewText(messageNum: Int) {
    }

    fun setFloatWindowListener(listener: FloatWindowCallback?) {
        this.listener = listener
    }

    fun setDragFlagViewVisibility(visibility: Int) {
    }

    /**
     * These params are handed to updateViewLayout, so they should be the ones this view was added
     * with.
     */
    fun setParams(params: WindowManager.LayoutParams?) {
        layoutParams = params
    }

    /**
     * The callbacks fire as onCollapse, then onHide, with the menu hidden between them.
     */
    private fun hideMenu() {
        listener?.onCollapse()
        menu.visibility = View.GONE
        menuShowing = false

        listener?.onHide()

        fadeOutDelayed()
    }

    private fun fadeOutDelayed() {
        // Handler() binds to the looper of the calling thread, here the thread that dispatched the
        // touch or click.
        Handler().postDelayed({
            // Skipped if the menu was reopened within the 3 seconds, so an open menu stays fully
            // opaque.
            if (!menuShowing) {
                setAlpha(0.3f)
            }
        }, 3000)
    }

    private fun showMenu() {
        // When SyteVo reports true, the menu stays closed and no callback fires.
        val isCurrentActivityTransparent =
            SyteVo.getInstance().floatWindowExpaned(floatContext)
        if (isCurrentActivityTransparent) {
            return
        }

        listener?.onShow()
        setAlpha(1f)
        val btnParams =
            FrameLayout.LayoutParams(button.layoutParams)
        val menuParams =
            FrameLayout.LayoutParams(menu.layoutParams)

        // For example, density 2 with 3 items gives a margin of ceil(2*45) = 90 px and a width of
        // ceil(2*3*37) = 222 px.
        val dp = resources.displayMetrics.density
        if (floatMenuOrientation.floatMenuOrientationLeft == orientation) {
            // Left orientation puts the button at the end and the menu to its left, with a right
            // margin leaving room for the button.
            btnParams.gravity = Gravity.END or Gravity.CENTER_VERTICAL
            menuParams.rightMargin = ceil(45 * dp.toDouble()).toInt()
            menuParams.width = ceil(dp.toDouble() * (items?.size ?: 0) * 37).toInt()
            menuParams.leftMargin = 0
        } else if (floatMenuOrientation.floatMenuOrientationRiht == orientation) {
            btnParams.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            menuParams.leftMargin = ceil(45 * dp.toDouble()).toInt()
            menuParams.width = ceil(dp.toDouble() * (items?.size ?: 0) * 37).toInt()
            menuParams.rightMargin = 0
        }

        // New LayoutParams are assigned rather than edited in place, so the views take the new
        // gravity and margins.
        button.layoutParams = btnParams
        menu.layoutParams = menuParams

        menu.visibility = View.VISIBLE
        button.bringToFront()
        menuShowing = true
        listener?.onExpand()
    }

    /**
     * Unknown types return "", and listed types return whatever SyteVo holds for their key.
     */
    private fun getItemTitle(itemType: String): String? {
        val syteVo = SyteVo.getInstance()
        return when (itemType) {
            "uc" -> {
                syteVo.getValue(ucBtnTitleKey)
            }
            "cs" -> {
                syteVo.getValue(csBtnTitleKey)
            }
            "f" -> {
                syteVo.getValue(fBtnTitleKey)
            }
            "a" -> {
                syteVo.getValue(aBtnTitleKey)
            }

            "ca" -> {
                syteVo.getValue(caBtnTitleKey)
            }

            "sv" -> {
                syteVo.getValue(svBtnTitleKey)
            }
            else -> ""
        }
    }


    // item clicks are handled by the listener; no type has its own action here
    private fun onItemClicked(index: Int) {
        // The type is read only when items exists, so the when never runs with null items.
        val type = items?.let { it[index] }
        type?.apply {
            when (type) {
                "uc" -> {
                }
                "cs" -> {
                }
                "f" -> {
                }
                "a" -> {
                }

                "ca" -> {
                }

                "sv" -> {
                }
            }
        }


    }

}
