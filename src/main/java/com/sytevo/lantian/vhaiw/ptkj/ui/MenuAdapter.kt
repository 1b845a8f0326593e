/*
 * Feeds a RecyclerView with the user-center menu: a header showing the user's avatar, account name
 * and id, one row per action, and a close row. getItemViewType maps each MenuCellType to one of
 * three layouts, and buildViewHolder inflates the matching holder. onBindViewHolder then fills
 * that holder from listData and aUser, looking up icons and strings by resource name. Every row
 * passes clicks, with its position, to the supplied listener, which decides what the chosen item
 * does.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sytevo.lantian.sdk.DeviceInfoHelper
import com.sytevo.lantian.sdk.LTUser
import com.sytevo.lantian.sdk.R
import com.sytevo.lantian.vhaiw.resourceloader.ResourceLoader

/**
 * 用户中心 ， 列表适配器
 */
class MenuAdapter(
    private val context: Context,
    private val listData: List<MenuCellType>,
    private val aUser: LTUser,
    private val adapterLisener: OnItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        // Counts every entry, including the header and close rows, so list positions and adapter
        // positions are the same.
        return listData.size
    }

    /**
     * UserInfor maps to 0, ClosePage maps to 2, and every other type shares 1. For example,
     * [UserInfor, ModifyPassword, Faqs, ClosePage] gives 0, 1, 1, 2. These codes must match the
     * branches in buildViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val cellType = listData[position]
        return when (cellType) {
            MenuCellType.UserInfor -> 0
            MenuCellType.ClosePage -> 2
            else -> 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The listener is set again on every bind, so a recycled holder drops its old listener.
        // The position reported is the one captured at bind time; it is not read again at click.
        holder.itemView.setOnClickListener { adapterLisener.onItemClick(it, position) }
        // The holder's class, which its view type decides, selects which fields are filled; a
        // holder of any other class is left unbound.
        if (holder is MenuHeaderCell) {
            holder.avatarImageView.setImageBitmap(ResourceLoader.getBitmap(context, "dl_v2_user_avatar_big"))
            // aUser is fixed when the adapter is built, so the header always shows that same user.
            holder.accountTextView.text = DeviceInfoHelper.buildAccountName(context, aUser)
            holder.userIdTextView.text = DeviceInfoHelper.getFormattedString(
                context,
                "mosdk_ui_v2_menu_user_id",
                aUser.id
            )
        } else if (holder is MenuCotentCell) {
            val cellType = listData[position]
            // The trailing arrow icon is the same on every content row; only the leading icon and
            // the text depend on the type.
            holder.rightImageView.setImageBitmap(ResourceLoader.getBitmap(context, "dl_user_center_detail_tip"))
            holder.cellType = cellType
            when (cellType) {
                MenuCellType.ModifyPassword -> {
                    holder.leftImageView.setImageBitmap(ResourceLoader.getBitmap(context, "dl_user_center_find_pw"))
                    holder.contentTextView.text = DeviceInfoHelper.getStringResource(
                        context,
                        "mosdk_ui_v2_menu_cell_modify_pw_text"
                    )
                }
                MenuCellType.BindByPhone -> {
                    holder.leftImageView.setImageBitmap(ResourceLoader.getBitmap(context, "dl_user_center_bind_phone"))
                    holder.contentTextView.text = DeviceInfoHelper.getStringResource(
                        context,
                        "mosdk_ui_v2_menu_cell_bind_phone_text"
                    )
                }
                MenuCellType.BindByEmail -> {
                    holder.leftImageView.setImageBitmap(ResourceLoader.getBitmap(context, "dl_user_center_bind_email"))
                    holder.contentTextView.text = DeviceInfoHelper.getStringResource(
                        context,
                        "mosdk_ui_v2_menu_cell_bind_email_text"
                    )
                }
                MenuCellType.CustomService -> {
                    holder.leftImageView.setImageBitmap(ResourceLoader.getBitmap(context, "dl_user_center_connect_us"))
                    holder.contentTextView.text = DeviceInfoHelper.getStringResource(
                        context,
                        "mosdk_ui_v2_menu_cell_custom_service_text"
                    )
                }
                MenuCellType.Faqs -> {
                    holder.leftImageView.setImageBitmap(ResourceLoader.getBitmap(context, "dl_user_center_faq"))
                    holder.contentTextView.text = DeviceInfoHelper.getStringResource(
                        context,
                        "mosdk_ui_v2_menu_cell_faqs_text"
                    )
                }
                MenuCellType.UserActivity -> {
                    holder.leftImageView.setImageBitmap(ResourceLoader.getBitmap(context, "dl_user_center_activity"))
                    holder.contentTextView.text = DeviceInfoHelper.getStringResource(
                        context,
                        "mosdk_ui_v2_menu_cell_activity_text"
                    )
                }
                MenuCellType.ChangeUser -> {
                    holder.leftImageView.setImageBitmap(ResourceLoader.getBitmap(context, "dl_user_center_cange_account_tip"))
                    holder.contentTextView.text = DeviceInfoHelper.getStringResource(
                        context,
                        "mosdk_platform_str_account_manager_sw_account_btn_title"
                    )
                }
                else -> { }
            }
        } else if (holder is MenuCloseCell) {
            holder.closeTextView.text = DeviceInfoHelper.getStringResource(
                context,
                "mosdk_ui_v2_close_text"
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return buildViewHolder(parent, viewType)
    }

    // 创建对象
    private fun buildViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // This stays null only if inflation returned null, and in that case the final !! throws.
        var viewHolder: RecyclerView.ViewHolder? = null
        // Any view type other than 0 or 2 gets the content layout, which matches the default
        // branch of getItemViewType.
        if (viewType == 0) {
            val view =
                LayoutInflater.from(group.context).inflate(R.layout.sytevo_menu_header_cell_layout, group, false)
            if (view != null) {
                viewHolder = MenuHeaderCell(view)
            }
        } else if (viewType == 2) {
            val view = LayoutInflater.from(group.context).inflate(
                R.layout.sytevo_menu_close_cell_layout,
                group,
                false
            )
            if (view != null) {
                viewHolder = MenuCloseCell(view)
            }
        } else {
            val view = LayoutInflater.from(group.context).inflate(
                R.layout.sytevo_menu_content_cell_layout,
                group,
                false
            )
            if (view != null) {
                viewHolder = MenuCotentCell(view)
            }
        }
        return viewHolder!!
    }

    // ViewHolder
    class MenuHeaderCell(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per holder, so each bind only sets their contents.
         */
        val avatarImageView: ImageView = itemView.findViewById(R.id.sytevo_cell_avatar_imageview)
        val accountTextView: TextView = itemView.findViewById(R.id.sytevo_cell_user_account_textview)
        val userIdTextView: TextView = itemView.findViewById(R.id.sytevo_cell_user_id_textview)
    }

    // ViewHolder
    class MenuCotentCell(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val leftImageView: ImageView = itemView.findViewById(R.id.sytevo_cell_left_imageview)
        val contentTextView: TextView = itemView.findViewById(R.id.sytevo_cell_content_textview)
        val rightImageView: ImageView = itemView.findViewById(R.id.sytevo_cell_right_imageview)
        /**
         * Records which menu item this row shows. Because it is lateinit, reading it before the
         * first bind throws.
         */
        lateinit var cellType: MenuCellType
    }

    //  ViewHolder
    class MenuCloseCell(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val closeTextView: TextView = itemView.findViewById(R.id.hawan_menu_cell_close_textview)
    }
}
