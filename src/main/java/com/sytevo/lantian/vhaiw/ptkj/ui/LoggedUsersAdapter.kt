/*
 * Shows the accounts held by Plugin.pluginInstance as list rows, each with a display name, an icon
 * picked by account type and a delete button. Count, items and ids are read from the plugin on
 * every call, so the adapter keeps no copy of its own. A delete removes the user from the plugin,
 * saves the list, then calls notifyDataSetChanged so the ListView reads the plugin again. Name
 * taps and deletes are passed to the optional UserActionListener.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.sytevo.lantian.sdk.DeviceInfoHelper
import com.sytevo.lantian.sdk.LTUser
import com.sytevo.lantian.sdk.R
import com.sytevo.lantian.sdk.account.Plugin
import com.sytevo.lantian.vhaiw.resourceloader.ResourceLoader

internal class LoggedUsersAdapter(private val listView: ListView, private val listener: UserActionListener?, private val context: Context) : BaseAdapter(), View.OnClickListener {

    override fun getCount(): Int {
        // Read on every call, so pluginInstance must be set whenever the list is laid out, or the
        // !! throws.
        return Plugin.pluginInstance!!.getUserCount()
    }

    override fun getItem(i: Int): Any {
        return Plugin.pluginInstance!!.getUserAt(i)!!
    }

    override fun getItemId(i: Int): Long {
        // Row ids come from the user's ID, not from the position.
        val user = Plugin.pluginInstance!!.getUserAt(i)!!
        return user.getID().toLong()
    }

    override fun getView(i: Int, convertView: View?, aParent: ViewGroup): View {
        val ctx = aParent.context
        val result: View
        // A recycled row still holds what its previous position set, so the text, listeners and
        // tag below are bound again on every call.
        if (null == convertView) {
            result = LayoutInflater.from(ctx).inflate(R.layout.mosdk_login_form_logged_users_listview_cell_layout, null)
        } else {
            result = convertView
        }
        val user = this.getItem(i) as LTUser
        val textView = result.findViewById<TextView>(R.id.mosdk_login_form_logged_users_listview_cell_textview)
        val username = DeviceInfoHelper.buildAccountName(ctx, user)
        textView.text = username
        // The lambda captures this call's i and user, and replaces any listener left on a recycled
        // row.
        textView.setOnClickListener {
            if (null != listener) {
                listener!!.selectItem(i, user)
            }
        }

        val imageView = result.findViewById<ImageView>(R.id.mosdk_login_form_logged_users_listview_cell_tip_image)
        // Guest is checked first, so a guest that is also a quick account gets the avatar. A quick
        // account gets the Facebook tip when bound to Facebook, otherwise the Google tip when it
        // is a Google account.
        if (user.isGuestAccount) {
            imageView.setImageBitmap(ResourceLoader.getBitmap(ctx, "mosdk_login_form_logged_user_avatar"))
        } else if (user.isQuickAccount) {
            if (user.isFacebookBound) {
                imageView.setImageBitmap(ResourceLoader.getBitmap(ctx, "mosdk_login_form_facebook_tip"))
            } else if (user.isGoogleAccount) {
                imageView.setImageBitmap(ResourceLoader.getBitmap(ctx, "mosdk_login_form_google_tip"))
            }
        } else {
            imageView.setImageBitmap(ResourceLoader.getBitmap(ctx, "mosdk_login_form_logged_user_avatar"))
        }

        val imageButton = result.findViewById<ImageButton>(R.id.mosdk_login_form_logged_users_listview_cell_delete_user)
        imageButton.background = ResourceLoader.getDrawable(ctx, "mosdk_login_form_delete_logged_user")
        // The position goes in the tag because one shared onClick serves every row. It is
        // rewritten on each bind because recycled views change position.
        imageButton.tag = i
        imageButton.setOnClickListener(this)
        return result
    }

    override fun onClick(view: View) {
        // The Int tag is turned back into the index, for example tag 2 becomes "2" and then 2.
        val index = view.tag.toString().toInt()
        // The user is read before removal, because afterwards the index may point at another user
        // or past the end.
        val user = getItem(index) as LTUser
        val plugin = Plugin.pluginInstance!!
        plugin.removeUser(user.getID())
        // The list is saved before the refresh, so the stored list matches what is shown.
        plugin.persistUsers(context)
        notifyDataSetChanged()
        if (null != listener) {
            listener!!.deletedItem(index, user)
        }
    }

    interface UserActionListener {
        fun selectItem(aIndex: Int, aUser: LTUser?)
        fun deletedItem(aIndex: Int, aUser: LTUser?)
    }
}
