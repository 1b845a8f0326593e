/*
 * Shows the account menu for the user passed under "arg.user" as a scrolling list of entries, and
 * sends each tap to another form or SDK screen. The constructor stores the user, builds mListData
 * in initData, and hands that same list and this object to MenuAdapter. MenuAdapter reports taps
 * back through onItemClick, which looks the entry up in mListData by position. In portrait,
 * switching account and closing are extra rows at the end of the list. In landscape they are
 * separate image buttons. When the args hold no LTUser, no list or buttons are set up.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.content.Context
import android.view.View
import android.widget.ImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sytevo.lantian.sdk.DeviceInfoHelper
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.LTUser
import com.sytevo.lantian.sdk.MKShare
import com.sytevo.lantian.sdk.QDShareType
import com.sytevo.lantian.sdk.R
import com.sytevo.lantian.sdk.YQConstants
import com.sytevo.lantian.vhaiw.resourceloader.ResourceLoader
import com.sytevo.lantian.vhaiw.ui.ActivityDialog
import com.sytevo.lantian.vhaiw.ui.QWActivity

class MenuForm(aActivity: QWActivity, aArgs: HashMap<String, Any>) : ActivityDialog(aActivity), YQConstants, OnItemClickListener {
    /**
     * Assigned only when the args carry an LTUser. It is forwarded under "arg.user" to every form
     * opened from the menu.
     */
    private lateinit var mUser: LTUser
    private val mContext: Context
    /**
     * The order of entries defines the positions that onItemClick resolves. The adapter gets this
     * same list instance.
     */
    private lateinit var mListData: MutableList<MenuCellType>

    init {
        mContext = getContext()

        getWindow()!!.setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape)
        setContentView(R.layout.sytevo_menu_layout)
        // -1 is MATCH_PARENT for both width and height, so the dialog fills its window.
        getWindow()!!.setLayout(-1, -1)

        val outUser = aArgs.get("arg.user")
        // If the key is missing or holds another type, nothing below runs and both lateinit fields
        // stay unassigned.
        if (outUser != null && outUser is LTUser) {
            mUser = outUser

            // Must run before the portrait rows are appended, because initData assigns mListData.
            initData()

            // With the activity flag on, initData gives 7 entries (positions 0 to 6), so
            // ChangeUser lands at 7 and ClosePage at 8.
            if (isPORTRAIT) {
                mListData.add(MenuCellType.ChangeUser)
                mListData.add(MenuCellType.ClosePage)
            } else {
                val clButton = findViewById<ImageButton>(R.id.sytevo_close_button)

                clButton.setBackground(ResourceLoader.getDrawable(getContext(), "dl_v2_close_bg"))
                clButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        activity.dismiss()
                    }
                })

                val cuButton = findViewById<ImageButton>(R.id.sytevo_change_user_button)
                cuButton.setBackground(ResourceLoader.getDrawable(getContext(), "dl_v2_change_account_bg"))
                cuButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        changeUser()
                    }
                })
            }

            val recyclerView = findViewById<RecyclerView>(R.id.sytevo_menu_recyclerView)
            recyclerView.addItemDecoration(MenuItemDecoration(mContext, LinearLayoutManager.VERTICAL))

            val llManager = LinearLayoutManager(mContext)
            recyclerView.setLayoutManager(llManager)

            // Passing this makes onItemClick the tap handler for every row.
            val adapter = MenuAdapter(getContext(), mListData, mUser, this)
            recyclerView.setAdapter(adapter)
        }
    }

    private fun changeUser() {
        val hashMap: HashMap<String, Any> = HashMap<String, Any>()
        // The argument map is empty, so ChangeUserForm starts without the current user.
        activity.state(ChangeUserForm::class.java, hashMap, true)
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        // Only the exact string "Y" adds the UserActivity row. Any other value, or none, leaves
        // the list at 6 entries.
        val act_enable = SyteVo.getInstance().getValue("mosdk_v_t_activty_enable")
        if ("Y" == act_enable) {
            mListData = mutableListOf(
                MenuCellType.UserInfor, MenuCellType.ModifyPassword,
                MenuCellType.BindByPhone, MenuCellType.BindByEmail, MenuCellType.CustomService,
                MenuCellType.Faqs, MenuCellType.UserActivity
            )
        } else {
            mListData = mutableListOf(
                MenuCellType.UserInfor, MenuCellType.ModifyPassword,
                MenuCellType.BindByPhone, MenuCellType.BindByEmail, MenuCellType.CustomService,
                MenuCellType.Faqs
            )
        }
    }

    /**
     * 列表点击事件
     */
    override fun onItemClick(view: View, position: Int) {
        // Positions outside the list, such as -1 from a detached row, are ignored.
        if (position < 0 || position >= mListData.size) {
            return;
        }

        val cellType = mListData.get(position)
        // Entries without a branch, such as UserInfor, do nothing when tapped.
        when (cellType) {
            // Changing the password opens GetCheckCodeForm in phone mode, not ModifyPasswordFrom
            // directly.
            MenuCellType.ModifyPassword -> {//修改密码
                val hashMap = HashMap<String, Any>()
                hashMap.put("arg.user", mUser)
                hashMap.put("arg.content.type", FormContentType.Phone)
                activity.state(GetCheckCodeForm::class.java, hashMap, true)
            }

            MenuCellType.BindByPhone -> {//绑定手机
                // Binding is offered only to a third-party account that is not yet bound. Every
                // other account gets the "unable to bind" message.
                if (!mUser.isThirdAccountBounded && mUser.isThirdAccount) {
                    val hashMap = HashMap<String, Any>()
                    hashMap.put("arg.user", mUser)
                    hashMap.put("arg.content.type", FormContentType.Phone)
                    activity.state(BindFrom::class.java, hashMap, true)
                } else {
                    DeviceInfoHelper.showInfoKey(mContext, "mosdk_platform_str_account_manager_unbale_to_bind_account_message")
                }
            }

            MenuCellType.BindByEmail -> {//绑定邮箱
                if (!mUser.isThirdAccountBounded && mUser.isThirdAccount) {
                    val hashMap = HashMap<String, Any>()
                    hashMap.put("arg.user", mUser)
                    hashMap.put("arg.content.type", FormContentType.Email)
                    activity.state(BindFrom::class.java, hashMap, true)
                } else {
                    DeviceInfoHelper.showInfoKey(mContext, "mosdk_platform_str_account_manager_unbale_to_bind_account_message")
                }
            }

            MenuCellType.CustomService -> {//玩家客服
                SyteVo.getInstance().startAIHelpConversation(activity)
            }

            MenuCellType.Faqs -> {//常见问题
                SyteVo.getInstance().showAIHelpCenter(activity)
            }

            MenuCellType.UserActivity -> {//用户活动
                val sdk: SyteVo = SyteVo.getInstance()
                // Takes the user from the SDK singleton rather than mUser. The Facebook share
                // object is asserted non-null.
                val user = sdk.user
                val share: MKShare = sdk.getShare(QDShareType.Facebook)!!
                share.showFB(activity, user)
            }

            MenuCellType.ChangeUser -> {//切换账号
                changeUser()
            }

            MenuCellType.ClosePage -> {//关闭页面
                activity.dismiss()
            }

            else -> {}
        }
    }
}
