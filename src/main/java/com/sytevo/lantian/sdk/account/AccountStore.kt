/*
 * Keeps SDK account and setup state in the app's private SharedPreferences (mode 0) through static
 * companion methods. Most of them are one getter and setter pair over a single key in the "mosdk"
 * file. Setters use apply(), so a later read in the same process sees the new value at once while
 * the disk write finishes in the background. Per-user entries append the user id to a fixed key
 * prefix, giving each user a separate value. migrateLegacyAccounts reads an older preferences
 * file, hands each stored account to the plugin, then clears that file so later calls return
 * early.
 */
package com.sytevo.lantian.sdk.account

import android.content.Context
import com.sytevo.lantian.sdk.LTUser

internal class AccountStore {
    companion object Accessor {
        // 旧版本的账号信息转移
        fun migrateLegacyAccounts(aContext: Context) {
            val prefs =
                aContext.getSharedPreferences("morlia_accounts", 0)

            // A missing or empty id list means there is nothing to migrate, which is also the
            // state after an earlier run cleared the file.
            val userIdsStr = prefs.getString("account_uid", "")
            if (userIdsStr.isNullOrEmpty()) {
                return
            }
            val usernamesStr =
                prefs.getString("account_user", "")!!
            val tokensStr = prefs.getString("account_token", "")!!

            // The three comma-joined lists are paired by position: ids "1,2", names "a,b" and
            // tokens "x,y" become users (1,a,x) and (2,b,y). The name and token lists therefore
            // need at least as many entries as the id list.
            val userIds = userIdsStr.split(",").toTypedArray()
            val usernames = usernamesStr.split(",").toTypedArray()
            val tokens = tokensStr.split(",").toTypedArray()

            // One plugin instance registers every migrated account, and each call passes the same
            // flags.
            val plugin = Plugin.getPluginInstance()
            for (i in userIds.indices) {
                val user = LTUser(userIds[i], usernames[i], tokens[i])
                plugin!!.registerUser(aContext, user, false, true, true)
            }

            // The file is cleared only after every user is registered, so an exception during
            // registration leaves the legacy data in place for a later attempt.
            val editor = prefs.edit()
            editor.clear()
            editor.apply()
        }

        // 返回上次选择的语言地区标识
        fun getLanguage(aContext: Context) : String {
            val prefs = aContext
                .getSharedPreferences("mosdk", 0)

            val ret = prefs.getString(
                "mosdk.setup.language", ""
            )

            // A missing or null value collapses to "", so callers always get a non-null String;
            // the other string getters below do the same.
            return if (ret.isNullOrEmpty()) {
                ""
            } else {
                ret
            }
        }

        // 保存选择的语言地区标识
        fun setLanguage(aContext: Context, aLang: String?) {
            val prefs = aContext
                .getSharedPreferences("mosdk", 0)

            val editor = prefs.edit()
            // A null language is stored as "", which getLanguage reads back exactly like a
            // language that was never set.
            editor.putString("mosdk.setup.language", aLang ?: "")
            editor.apply()
        }

        fun isTermsAgreed(aContext: Context) : Boolean {
            val prefs = aContext
                .getSharedPreferences("mosdk", 0)

            return prefs.getBoolean("mosdk.terms.agreed", false)
        }

        // 返回已经登录过的账号列表
        fun getUserList(aContext: Context) : String {
            val prefs = aContext
                .getSharedPreferences("mosdk", 0)

            val ret = prefs.getString(
                "mosdk.user.list", ""
            )

            return if (ret.isNullOrEmpty()) {
                ""
            } else {
                ret
            }
        }

        // 设定登录过的账号列表
        fun setUserList(aContext: Context, aList: String?) {
            val prefs = aContext
                .getSharedPreferences("mosdk", 0)

            val editor = prefs.edit()

            // The list is stored as one string, and its format is whatever the caller passes in.
            editor.putString( "mosdk.user.list", aList ?: "" )
            editor.apply()
        }

        // 获取设备上最后登陆成功的用户
        fun getLastUser(aContext: Context) : String {
            val prefs = aContext
                .getSharedPreferences("mosdk", 0)

            val ret = prefs.getString(
                "mosdk.user.last", ""
            )

            return if (ret.isNullOrEmpty()) {
                ""
            } else {
                ret
            }
        }

        // 设置设备上最后登陆成功的用户
        fun setLastUser(aContext: Context, aUserId: String?) {
            val prefs = aContext
                .getSharedPreferences("mosdk", 0)

            val editor = prefs.edit()
            // A null id is stored as "", so getLastUser cannot tell a cleared entry from one that
            // was never written.
            editor.putString("mosdk.user.last", aUserId ?: "" )
            editor.apply()
        }

        // 返回本地保存的游客账号信息
        fun getGuestAccountId(aContext: Context) : String? {
            // This getter returns the raw stored value without the empty check the others use; an
            // unset id comes back as the "" default.
            return aContext
                .getSharedPreferences("mosdk", 0)
                .getString("mosdk.guest.account.id", "")
        }

        // 设定本地保存的游客账号信息
        fun setGuestAccountId(aContext: Context, aUserId: String?) {
            val prefs = aContext
                .getSharedPreferences("mosdk", 0)

            val editor = prefs.edit()
            editor.putString( "mosdk.guest.account.id", aUserId ?: "" )
            editor.apply()
        }

        // 设置已尝试授予权限的标记
        fun setHasTriedGrantAlterPermission(aContext: Context, aFlag: Boolean) {
            val editor = aContext
                .getSharedPreferences("mosdk", 0)
                .edit()

            // This key uses an upper-case prefix unlike the other keys, so the setter and the
            // getter must keep this exact spelling.
            editor.putBoolean( "MOSDK.hasTriedToGrantAlterPermission", aFlag )
            editor.apply()
        }

        // 获取已尝试授予权限的标记
        fun hasTriedGrantAlterPermission(aContext: Context) : Boolean {
            return aContext
                .getSharedPreferences("mosdk", 0)
                .getBoolean("MOSDK.hasTriedToGrantAlterPermission", false)
        }

        // 获取设备号
        fun getDeviceId(aContext: Context) : String {
            val prefs = aContext
                .getSharedPreferences("mosdk", 0)

            val ret = prefs.getString(
                "mosdk.device.id", ""
            )

            return if (ret.isNullOrEmpty()) {
                ""
            } else {
                ret
            }
        }

        // 保存游戏角色
        // aServer,aRole 都不能包括 "==="
        fun saveGameUserInfo(aContext: Context, aServer: String, aRole: String, userID: String) {
            val prefs = aContext
                .getSharedPreferences("mosdk", 0)

            val editor = prefs.edit()
            // The key is the prefix followed directly by the user id, one entry per user. The
            // value joins server and role with "===", for example server "S1" and role "Hero"
            // store "S1===Hero".
            editor.putString(
                "mosdk_game_user_infor$userID",
                "$aServer===$aRole")
            editor.apply()
        }

        // 放回游戏的服务器名与角色
        fun getGameUserInfo(aContext: Context, userId: String) : Pair<String, String>? {
            val prefs = aContext
                .getSharedPreferences("mosdk", 0)

            val prefStr = prefs.getString(
                "mosdk_game_user_infor$userId",
                null
            )
            if (prefStr.isNullOrEmpty()) {
                return null
            }

            // Exactly two parts are required. "S1===Hero" gives ("S1", "Hero"), while a role such
            // as "A===B" yields three parts and returns null.
            val parts = prefStr.split("===")
            if (parts.size != 2) {
                return null
            }

            // parts[0]  server name
            // parts[1]  role name
            return Pair(parts[0] , parts[1])
        }

        // 返回是否需要从游戏服务器获取PT记录
        fun getShouldGetPtRecordFromServer(aContext: Context, userId: String): Boolean {
            // This is a per-user flag that defaults to true, so a user with no stored value is
            // treated as needing the records fetched.
            return aContext
                .getSharedPreferences("mosdk", 0)
                .getBoolean(
                    "mosdk_should_get_pt_record_from_server$userId",
                    true                    // 默认需要获取PT记录
                )
        }

        // 设置是否需要从游戏服务器获取PT记录
        fun setShouldGetPtRecordFromServer(aContext: Context, aValue: Boolean, userID: String) {
            val prefs = aContext
                .getSharedPreferences("mosdk", 0)

            val editor = prefs.edit()
            editor.putBoolean(
                "mosdk_should_get_pt_record_from_server$userID",
                aValue)
            editor.apply()
        }

        // 设置设备ID
        fun setDeviceId(aContext: Context, aDeviceId: String?) {
            val editor = aContext
                .getSharedPreferences("mosdk", 0)
                .edit()

            editor.putString( "mosdk.device.id", aDeviceId ?: "" )
            editor.apply()
        }

        // 设置是否有官方服务器记录
        fun setOfficialServerRecord(aContext: Context, aValue: Int) {

            val editor = aContext
                .getSharedPreferences("mosdk", 0)
                .edit()

            // The value is stored as an Int, and any reader must use this exact key string.
            editor.putInt("mosdk_has_offical_server_record" , aValue)
            editor.apply()
        }

        fun saveAppConfig(
            aContext: Context,
            appName: String?, appKey: String?, appSecret: String?, appUri: String?,
            appType: Int
        ) : Boolean {
            // Name and key are required: a null or empty value for either returns false before
            // anything is written.
            if (appName.isNullOrEmpty() || appKey.isNullOrEmpty()) {
                return false
            }

            // Secret and URI are optional and are stored as "" when null.
            val sName = appSecret ?: ""
            val sUri = appUri ?: ""

            val editor = aContext.getSharedPreferences(
                "mosdk", 0).edit()

            editor.putString("mosdk.app.name", appName)
            editor.putString("mosdk.app.key", appKey)
            editor.putString("mosdk.app.secret", sName)
            editor.putString("mosdk.app.uri", sUri)
            editor.apply()

            // true only means the edits were handed to apply(), which writes to disk
            // asynchronously.
            return true
        }
    }
}
