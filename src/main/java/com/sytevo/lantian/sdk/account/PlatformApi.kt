/*
 * Sends account, activity, product and payment requests as form-style POST bodies through
 * DeviceInfoHelper.sendHttpRequest, parses the JSON replies, and writes the outcome into a map the
 * caller supplies. setAppCredentials and setPlatformServer should run first, because the request
 * bodies read appName or appKey and each request reads either host/port or ptHost/ptPort. Account,
 * activity, qualification and dot calls go to host/port; product and order calls go to
 * ptHost/ptPort. Methods return 0 on success, 100103 on rejected input, 100100 on an empty reply,
 * and 100101 when parsing or a field lookup throws JSONException. They return 500200 when the
 * server's status field is non-zero, and then usually store "code" and "message" in the map. Most
 * request bodies end with a gameSuffix read from SyteVo.
 */
package com.sytevo.lantian.sdk.account

import com.sytevo.lantian.sdk.BKProduct
import com.sytevo.lantian.sdk.DeviceInfoHelper
import com.sytevo.lantian.sdk.DiscountProductInfo
import com.sytevo.lantian.sdk.SyteVo
import com.sytevo.lantian.sdk.LTUser
import com.sytevo.lantian.sdk.PayInfo
import com.sytevo.lantian.sdk.YQConstants
import org.json.JSONObject

/**
 * Holds the two server addresses and the app credentials as mutable state shared by every request
 * method. A new instance has empty hosts and zero ports until setPlatformServer runs, so requests
 * made before then pass an empty host and port 0 to sendHttpRequest.
 */
class PlatformApi : YQConstants {
    /**
     * Port of the second server, used by fetchProductList, reportOrder, loadProductList,
     * fetchProductPrices and verifyOrder.
     */
    private var ptPort = 0
    /**
     * Host of the account server, used by the login, register, bind, activity, qualification and
     * dot requests.
     */
    private var host = ""
    private var port = 0
    private var ptHost = ""
    /**
     * Sent under several parameter names depending on the endpoint: app_name, appId, app_id or
     * app.
     */
    var appName = ""
        private set
    /**
     * Sent as app_key in the bind requests and as sign in registerAccount and
     * registerPhoneAccount.
     */
    var appKey = ""
        private set

    /**
     * Each request reads these fields when it builds its body, so a change affects only requests
     * built afterwards.
     */
    fun setAppCredentials(name: String, key: String) {
        appName = name
        appKey = key
    }

    /**
     * The host parameter is nullable, but the !! makes a null host throw NullPointerException
     * before any field is assigned, so a failed call leaves all four fields unchanged.
     */
    fun setPlatformServer(host: String?, port: Int, platformHost: String, platformPort: Int) {
        this.host = host!!
        this.port = port
        ptHost = platformHost
        ptPort = platformPort
    }

    /** Binds an account. Endpoint: /platform/phone/new/bind */
    fun bindAccount(result: MutableMap<String, Any>?, loginType: String?, loginName: String?, passwordMd5: String?, mailBase64: String?, machineCode: String?): Int {
        // Without a result map there is nowhere to report server errors, so a null map is rejected
        // with 100103 before any validation or network call.
        result ?: return 100103
        // The checks short-circuit from left to right, so the first failing one decides the
        // result. machineCode is not checked, and a null machineCode is appended as the text null.
        if (!DeviceInfoHelper.hasValue(loginType) || !DeviceInfoHelper.isHexToken(loginName) || !DeviceInfoHelper.isHex32Checked(passwordMd5) || !DeviceInfoHelper.isHexHash(mailBase64)) {
            return 100103
        }

        // Values are appended as given. With appName "g" and loginType "7", the body starts
        // "app_name=g&app_key=...&uid=7&user=...".
        val sb = StringBuilder()
        sb.append("app_name=").append(appName)
        sb.append("&app_key=").append(appKey)
        sb.append("&uid=").append(loginType)
        sb.append("&user=").append(loginName)
        sb.append("&password=").append(passwordMd5)
        sb.append("&email=").append(mailBase64)
        sb.append("&device=").append(machineCode)
        // The sign parameter is sent with no value; the app key travels separately as app_key.
        sb.append("&sign=")
        sb.append("&gameSuffix=")
        // When SyteVo holds no value for this key, gameSuffix is sent with an empty value.
        sb.append(SyteVo.instance.getValue("mosdk_morlia_app_suffix") ?: "")

        // A null or empty reply returns 100100 before any parsing, and result is left untouched.
        val code = DeviceInfoHelper.sendHttpRequest("POST", true, host, port, "/platform/phone/new/bind", "", sb.toString())
        if (code == null || code.isEmpty()) {
            return 100100
        }

        // org.json getString and getInt throw JSONException on an absent key, so any missing field
        // below turns the whole call into 100101.
        try {
            val json = JSONObject(code)
            val retCode = json.getInt("ret")
            // error is read before ret is tested, so even a successful reply must carry an "error"
            // key or the call returns 100101.
            val message = json.getString("error")
            // A non-zero ret stores the server's code and message and returns 500200 without
            // writing any user fields.
            if (retCode != 0) {
                result["code"] = retCode
                result["message"] = message
                return 500200
            }

            // All five data fields are read before anything is written. If one is missing, result
            // gets no user.* entries.
            val dataObj = json.getJSONObject("data")
            val uid = dataObj.getString("uid")
            val name = dataObj.getString("name")
            val token = dataObj.getString("token")
            // The value of "facebook" goes to user.facebook and the value of "google" goes to
            // user.google, whatever the local names say.
            val regtime = dataObj.getString("facebook")
            val idCard = dataObj.getString("google")

            result["user.id"] = uid
            result["user.name"] = name
            result["user.token"] = token
            result["user.facebook"] = regtime
            result["user.google"] = idCard
        } catch (e: org.json.JSONException) {
            return 100101
        }

        return 0
    }

    /** Google third-party login. Endpoint: /platform/phone/new/thirdlogin (shared with Facebook) */
    fun loginGoogle(result: MutableMap<String, Any>?, idToken: String?): Int {
        // Rejects a null result map or a null or empty idToken with 100103. No further format
        // check is made on the token.
        result ?: return 100103
        if (idToken == null || idToken.isEmpty()) {
            return 100103
        }

        // The body begins with an ampersand, for example
        // "&appId=g&type=google&thirdlibid=T&gameSuffix=S".
        val sb = StringBuilder()
        sb.append("&appId=").append(appName)
        sb.append("&type=google")
        sb.append("&thirdlibid=").append(idToken)
        sb.append("&gameSuffix=")
        sb.append(SyteVo.instance.getValue("mosdk_morlia_app_suffix") ?: "")

        // loginFacebook shares this path; the type field tells the server which provider issued
        // thirdlibid.
        val code = DeviceInfoHelper.sendHttpRequest("POST", true, host, port, "/platform/phone/new/thirdlogin", "", sb.toString())
        if (code == null || code.isEmpty()) {
            return 100100
        }

        try {
            val json = JSONObject(code)
            val retCode = json.getInt("ret")
            val message = json.getString("error")
            if (retCode != 0) {
                result["code"] = retCode
                result["message"] = message
                return 500200
            }

            // The top-level "account" is separate from data.account. data.account becomes
            // user.name, and the top-level value goes to arg.user.bindaccount.
            val bindaccount = json.getString("account")
            val dataObj = json.getJSONObject("data")
            val uid = dataObj.getString("uid")
            val account = dataObj.getString("account")
            val token = dataObj.getString("token")

            // These entries are written before the optional bind entry, so they are present on
            // every 0 return.
            result["user.id"] = uid
            result["user.name"] = account
            result["user.token"] = token
            // An empty top-level account adds no arg.user.bindaccount entry, so callers see the
            // key only when the server reports a bound account.
            if (bindaccount != null && !bindaccount.isEmpty()) {
                result["arg.user.bindaccount"] = bindaccount
            }
        } catch (e: org.json.JSONException) {
            return 100101
        }

        return 0
    }

    /** Requests a random account name. Endpoint: /platform/phone/new/randomAccount */
    fun registerRandomAccount(result: MutableMap<String, Any>?): Int {
        // Only the result map is required. The body uses the key app_id, unlike the appId used by
        // the other login calls.
        result ?: return 100103

        val sb = StringBuilder()
        sb.append("app_id=").append(appName)
        sb.append("&gameSuffix=")
        sb.append(SyteVo.instance.getValue("mosdk_morlia_app_suffix") ?: "")

        val code = DeviceInfoHelper.sendHttpRequest("POST", true, host, port, "/platform/phone/new/randomAccount", "", sb.toString())
        if (code == null || code.isEmpty()) {
            return 100100
        }

        try {
            val json = JSONObject(code)
            val retCode = json.getInt("ret")
            val message = json.getString("error")
            if (retCode != 0) {
                result["code"] = retCode
                result["message"] = message
                return 500200
            }

            // The new account name is read from the top level of the reply, not from a data
            // object, and is stored under "account" rather than user.name.
            val account = json.getString("account")
            result["account"] = account
        } catch (e: org.json.JSONException) {
            return 100101
        }

        return 0
    }

    /** Guest login. Endpoint: /platform/phone/new/visitor */
    fun loginVisitor(result: MutableMap<String, Any>?, uuid: String?): Int {
        // The device identifier must be non-null and non-empty, else 100103. It is sent as
        // devicesn.
        result ?: return 100103
        if (uuid == null || uuid.isEmpty()) {
            return 100103
        }

        val sb = StringBuilder()
        sb.append("devicesn=").append(uuid)
        sb.append("&appId=").append(appName)
        // The os field is always the fixed value android for this request.
        sb.append("&os=").append("android")
        sb.append("&gameSuffix=")
        sb.append(SyteVo.instance.getValue("mosdk_morlia_app_suffix") ?: "")

        val code = DeviceInfoHelper.sendHttpRequest("POST", true, host, port, "/platform/phone/new/visitor", "", sb.toString())
        if (code == null || code.isEmpty()) {
            return 100100
        }

        try {
            val json = JSONObject(code)
            val retCode = json.getInt("ret")
            val message = json.getString("error")
            if (retCode != 0) {
                result["code"] = retCode
                result["message"] = message
                return 500200
            }

            // Same reply layout as the third-party logins. The top-level account and thirdType
            // describe a linked account, and data holds the session.
            val bindaccount = json.getString("account")
            val dataObj = json.getJSONObject("data")
            val uid = dataObj.getString("uid")
            val account = dataObj.getString("account")
            val token = dataObj.getString("token")

            result["user.id"] = uid
            result["user.name"] = account
            result["user.token"] = token
            if (bindaccount != null && !bindaccount.isEmpty()) {
                result["arg.user.bindaccount"] = bindaccount
            }
            // thirdType is read after the user entries and bindaccount are written. A reply
            // without thirdType returns 100101 but leaves those entries already in result.
            val bindaccountType = json.getString("thirdType")
            if (bindaccountType != null && !bindaccountType.isEmpty()) {
                result["arg.user.bind.third.account.type"] = bindaccountType
            }
        } catch (e: org.json.JSONException) {
            return 100101
        }

        return 0
    }

    /** Register account (username/password). Endpoint: /platform/phone/new/register */
    fun registerAccount(result: MutableMap<String, Any>?, username: String?, passwdMd5: String?, emailBase64: String?, deviceId: String?): Int {
        // username, passwdMd5 and emailBase64 must pass the DeviceInfoHelper checks. deviceId is
        // not checked.
        result ?: return 100103
        if (!DeviceInfoHelper.isHexToken(username) || !DeviceInfoHelper.isHex32Checked(passwdMd5) || !DeviceInfoHelper.isHexHash(emailBase64)) {
            return 100103
        }

        val sb = StringBuilder()
        sb.append("account=").append(username)
        sb.append("&password=").append(passwdMd5)
        sb.append("&email=").append(emailBase64)
        sb.append("&appId=").append(appName)
        sb.append("&device=").append(deviceId)
        // Here appKey is sent as the value of sign, unlike bindAccount, which sends sign empty and
        // the key as app_key.
        sb.append("&sign=").append(appKey)
        sb.append("&gameSuffix=")
        sb.append(SyteVo.instance.getValue("mosdk_morlia_app_suffix") ?: "")

        val code = DeviceInfoHelper.sendHttpRequest("POST", true, host, port, "/platform/phone/new/register", "", sb.toString())
        if (code == null || code.isEmpty()) {
            return 100100
        }

        try {
            val json = JSONObject(code)
            val retCode = json.getInt("ret")
            val message = json.getString("error")
            if (retCode != 0) {
                result["code"] = retCode
                result["message"] = message
                return 500200
            }

            // On success the map receives user.id, user.name and user.token. All three are read
            // first, so a missing field adds none of them.
            val dataObj = json.getJSONObject("data")
            val uid = dataObj.getString("uid")
            val account = dataObj.getString("account")
            val token = dataObj.getString("token")

            result["user.id"] = uid
            result["user.name"] = account
            result["user.token"] = token
        } catch (e: org.json.JSONException) {
            return 100101
        }

        return 0
    }

    /** Facebook third-party login. Endpoint: /platform/phone/new/thirdlogin (shared with Google) */
    fun loginFacebook(result: MutableMap<String, Any>?, nickName: String?, idToken: String?, accessToken: String?): Int {
        // nickName, idToken and accessToken must all be non-null and non-empty, else 100103.
        result ?: return 100103
        if (nickName == null || nickName.isEmpty() || idToken == null || idToken.isEmpty() || accessToken == null || accessToken.isEmpty()) {
            return 100103
        }

        // The body starts with an ampersand like the Google body and adds accesstoken, for example
        // "&appId=g&type=facebook&thirdlibid=I&accesstoken=A&gameSuffix=S".
        val sb = StringBuilder()
        sb.append("&appId=").append(appName)
        sb.append("&type=facebook")
        sb.append("&thirdlibid=").append(idToken)
        sb.append("&accesstoken=").append(accessToken)
        sb.append("&gameSuffix=")
        sb.append(SyteVo.instance.getValue("mosdk_morlia_app_suffix") ?: "")

        val code = DeviceInfoHelper.sendHttpRequest("POST", true, host, port, "/platform/phone/new/thirdlogin", "", sb.toString())
        if (code == null || code.isEmpty()) {
            return 100100
        }

        try {
            val json = JSONObject(code)
            val retCode = json.getInt("ret")
            val message = json.getString("error")
            if (retCode != 0) {
                result["code"] = retCode
                result["message"] = message
                return 500200
            }

            // The reply is handled like loginVisitor: data fills the user entries, and the
            // top-level account and thirdType become optional arg.* entries when non-empty.
            val bindaccount = json.getString("account")
            val dataObj = json.getJSONObject("data")
            val uid = dataObj.getString("uid")
            val account = dataObj.getString("account")
            val token = dataObj.getString("token")

            result["user.id"] = uid
            result["user.name"] = account
            result["user.token"] = token
            if (bindaccount != null && !bindaccount.isEmpty()) {
                result["arg.user.bindaccount"] = bindaccount
            }
            // Reading thirdType after the earlier writes means a reply lacking it returns 100101
            // with user.* entries already in result.
            val bindaccountType = json.getString("thirdType")
            if (bindaccountType != null && !bindaccountType.isEmpty()) {
                result["arg.user.bind.third.account.type"] = bindaccountType
            }
        } catch (e: org.json.JSONException) {
            return 100101
        }

        return 0
    }

    /** Register account with phone number. Endpoint: /platform/phone/new/newRegister */
    fun registerPhoneAccount(result: MutableMap<String, Any>?, username: String?, passwdMd5: String?, phoneNumber: String?, areaCode: String, deviceId: String?): Int {
        // The four checks short-circuit. areaCode is non-nullable and must also pass
        // isValidPhoneCode.
        result ?: return 100103
        if (!DeviceInfoHelper.isHexToken(username) || !DeviceInfoHelper.isHex32Checked(passwdMd5) || !DeviceInfoHelper.hasValue(phoneNumber) || !DeviceInfoHelper.isValidPhoneCode(areaCode)) {
            return 100103
        }

        val sb = StringBuilder()
        sb.append("account=").append(username)
        sb.append("&password=").append(passwdMd5)
        sb.append("&phoneNumber=").append(phoneNumber)
        sb.append("&areaCode=")

        // Only one leading plus is removed, so "+44" is sent as "44", and "44" is sent unchanged.
        var codeToSend = areaCode
        if (areaCode.startsWith("+")) {
            codeToSend = areaCode.substring(1)
        }
        sb.append(codeToSend)
        sb.append("&appId=").append(appName)
        sb.append("&device=").append(deviceId)
        sb.append("&sign=").append(appKey)
        sb.append("&gameSuffix=")
        sb.append(SyteVo.instance.getValue("mosdk_morlia_app_suffix") ?: "")

        // The endpoint differs from registerAccount, but the reply is parsed the same way into
        // user.id, user.name and user.token.
        val code = DeviceInfoHelper.sendHttpRequest("POST", true, host, port, "/platform/phone/new/newRegister", "", sb.toString())
        if (code == null || code.isEmpty()) {
            return 100100
        }

        try {
            val json = JSONObject(code)
            val retCode = json.getInt("ret")
            val message = json.getString("error")
            if (retCode != 0) {
                result["code"] = retCode
                result["message"] = message
                return 500200
            }

            val dataObj = json.getJSONObject("data")
            val uid = dataObj.getString("uid")
            val account = dataObj.getString("account")
            val token = dataObj.getString("token")

            result["user.id"] = uid
            result["user.name"] = account
            result["user.token"] = token
        } catch (e: org.json.JSONException) {
            return 100101
        }

        return 0
    }

    /** Account login (no sign). Endpoint: /platform/phone/new/login */
    fun loginAccount(result: MutableMap<String, Any>?, account: String?, passwdMd5: String?, deviceId: String?): Int {
        // The account and password checks are the same as in registration. The request carries no
        // sign field.
        result ?: return 100103
        if (!DeviceInfoHelper.isHexToken(account) || !DeviceInfoHelper.isHex32Checked(passwdMd5)) {
            return 100103
        }

        val sb = StringBuilder()
        sb.append("account=").append(account)
        sb.append("&password=").append(passwdMd5)
        sb.append("&appId=").append(appName)
        sb.append("&device=").append(deviceId)
        sb.append("&gameSuffix=")
        sb.append(SyteVo.instance.getValue("mosdk_morlia_app_suffix") ?: "")

        // loginWithSession posts to the same endpoint but sends a token instead of a password.
        val code = DeviceInfoHelper.sendHttpRequest("POST", true, host, port, "/platform/phone/new/login", "", sb.toString())
        if (code == null || code.isEmpty()) {
            return 100100
        }

        try {
            val json = JSONObject(code)
            val retCode = json.getInt("ret")
            val message = json.getString("error")
            if (retCode != 0) {
                result["code"] = retCode
                result["message"] = message
                return 500200
            }

            // Only the data object is read here, so unlike loginWithSession no arg.* bind entries
            // are produced.
            val dataObj = json.getJSONObject("data")
            val uid = dataObj.getString("uid")
            val accountName = dataObj.getString("account")
            val token = dataObj.getString("token")

            result["user.id"] = uid
            result["user.name"] = accountName
            result["user.token"] = token
        } catch (e: org.json.JSONException) {
            return 100101
        }

        return 0
    }

    /** Bind phone number to account. Endpoint: /platform/phone/new/newBind */
    fun bindPhoneAccount(result: MutableMap<String, Any>?, loginType: String?, loginName: String?, passwordMd5: String?, phoneNumber: String?, areaCode: String, machineCode: String?): Int {
        // The checks cover loginType, loginName, passwordMd5 and phoneNumber. areaCode is only
        // stripped of a leading plus below.
        result ?: return 100103
        if (!DeviceInfoHelper.hasValue(loginType) || !DeviceInfoHelper.isHexToken(loginName) || !DeviceInfoHelper.isHex32Checked(passwordMd5) || !DeviceInfoHelper.hasValue(phoneNumber)) {
            return 100103
        }

        val sb = StringBuilder()
        // The layout mirrors bindAccount, with phoneNumber and areaCode in place of email.
        sb.append("app_name=").append(appName)
        sb.append("&app_key=").append(appKey)
        sb.append("&uid=").append(loginType)
        sb.append("&user=").append(loginName)
        sb.append("&password=").append(passwordMd5)
        sb.append("&phoneNumber=").append(phoneNumber)
        sb.append("&areaCode=")

        var codeToSend = areaCode
        if (areaCode.startsWith("+")) {
            codeToSend = areaCode.substring(1)
        }
        sb.append(codeToSend)
        sb.append("&device=").append(machineCode)
        sb.append("&sign=")
        sb.append("&gameSuffix=")
        sb.append(SyteVo.instance.getValue("mosdk_morlia_app_suffix") ?: "")

        val code = DeviceInfoHelper.sendHttpRequest("POST", true, host, port, "/platform/phone/new/newBind", "", sb.toString())
        if (code == null || code.isEmpty()) {
            return 100100
        }

        try {
            val json = JSONObject(code)
            val retCode = json.getInt("ret")
            val message = json.getString("error")
            if (retCode != 0) {
                result["code"] = retCode
                result["message"] = message
                return 500200
            }

            // Like bindAccount, the reply must carry name, facebook and google in data besides uid
            // and token.
            val dataObj = json.getJSONObject("data")
            val uid = dataObj.getString("uid")
            val name = dataObj.getString("name")
            val token = dataObj.getString("token")
            val regtime = dataObj.getString("facebook")
            val idCard = dataObj.getString("google")

            result["user.id"] = uid
            result["user.name"] = name
            result["user.token"] = token
            result["user.facebook"] = regtime
            result["user.google"] = idCard
        } catch (e: org.json.JSONException) {
            return 100101
        }

        return 0
    }

    /** Login with session token. Endpoint: /platform/phone/new/login */
    fun loginWithSession(result: MutableMap<String, Any>?, user: LTUser?): Int {
        // Both the result map and the user are required. The session is sent as user.name plus
        // user.token rather than a password.
        result ?: return 100103
        user ?: return 100103

        val sb = StringBuilder()
        sb.append("account=").append(user.name)
        sb.append("&token=").append(user.token)
        sb.append("&appId=").append(appName)
        sb.append("&gameSuffix=")
        sb.append(SyteVo.instance.getValue("mosdk_morlia_app_suffix") ?: "")

        val code = DeviceInfoHelper.sendHttpRequest("POST", true, host, port, "/platform/phone/new/login", "", sb.toString())
        if (code == null || code.isEmpty()) {
            return 100100
        }

        try {
            val json = JSONObject(code)
            val retCode = json.getInt("ret")
            val message = json.getString("error")
            if (retCode != 0) {
                result["code"] = retCode
                result["message"] = message
                return 500200
            }

            val dataObj = json.getJSONObject("data")
            val uid = dataObj.getString("uid")
            val accountName = dataObj.getString("account")
            val sessionToken = dataObj.getString("token")

            // The user entries are written before the optional top-level fields are read.
            result["user.id"] = uid
            result["user.name"] = accountName
            result["user.token"] = sessionToken

            // A reply missing account or thirdType returns 100101 after user.id, user.name and
            // user.token have already been stored in result.
            val bindAccount = json.getString("account")
            if (bindAccount != null && !bindAccount.isEmpty()) {
                result["arg.user.bindaccount"] = bindAccount
            }
            val bindType = json.getString("thirdType")
            if (bindType != null && !bindType.isEmpty()) {
                result["arg.user.bind.third.account.type"] = bindType
            }
        } catch (e: org.json.JSONException) {
            return 100101
        }

        return 0
    }

    /** Request a common activity (activityId 4). Endpoint: /platform/activity/commonActivity */
    fun requestActivity(result: MutableMap<String, Any>?, params: HashMap<String, String>): Int {
        // The params keys userid, role, server and locale are optional. A missing key is appended
        // as the text null.
        result ?: return 100103

        val userId = params["userid"]
        val roleId = params["role"]
        val serverId = params["server"]
        val locale = params["locale"]

        // Role is sent as gameuserid and server as serverid, and activityId is fixed at 4 in the
        // body.
        val sb = StringBuffer()
        sb.append("appId=").append(appName)
        sb.append("&gameuserid=").append(roleId)
        sb.append("&serverid=").append(serverId)
        sb.append("&locale=").append(locale)
        sb.append("&userid=").append(userId)
        sb.append("&activityId=4")
        sb.append("&gameSuffix=")
        sb.append(SyteVo.instance.getValue("mosdk_morlia_app_suffix") ?: "")

        val code = DeviceInfoHelper.sendHttpRequest("POST", true, host, port, "/platform/activity/commonActivity", "", sb.toString())
        if (code == null || code.isEmpty()) {
            return 100100
        }

        try {
            val json = JSONObject(code)
            val retCode = json.getInt("ret")
            val message = json.getString("error")
            // Success writes nothing into result, so only the 0 return signals it.
            if (retCode != 0) {
                result["code"] = retCode
                result["message"] = message
                return 500200
            }
        } catch (e: org.json.JSONException) {
            return 100101
        }

        return 0
    }

    /** Check user qualification. Endpoint: /platform/config/checkUserQualification */
    fun checkQualification(result: MutableMap<String, Any>?, params: Map<String, String>?): Int {
        // Both maps are required. Only the userid entry of params is sent.
        result ?: return 100103
        params ?: return 100103

        val userId = params["userid"]

        val sb = StringBuffer()
        sb.append("appId=").append(appName)
        sb.append("&userid=").append(userId)
        sb.append("&gameSuffix=")
        sb.append(SyteVo.instance.getValue("mosdk_morlia_app_suffix") ?: "")

        val code = DeviceInfoHelper.sendHttpRequest("POST", true, host, port, "/platform/config/checkUserQualification", "", sb.toString())
        if (code == null || code.isEmpty()) {
            return 100100
        }

        try {
            val json = JSONObject(code)
            val retCode = json.getInt("ret")
            // isHaveQualification is read before ret is checked, so a failure reply without this
            // integer returns 100101 rather than 500200.
            val isHaveQualification = json.getInt("isHaveQualification")
            val message = json.getString("error")
            if (retCode != 0) {
                result["code"] = retCode
                result["message"] = message
                return 500200
            }

            // The integer is stored under hasRecord, and code is also set to 0 on success.
            result["hasRecord"] = isHaveQualification
            result["code"] = retCode
        } catch (e: org.json.JSONException) {
            return 100101
        }

        return 0
    }

    /** Check qualification update status. Endpoint: /platform/config/checkUserQualificationUpdate */
    fun checkQualificationUpdate(result: MutableMap<String, Any>?, params: HashMap<String, String>): Int {
        // The userid entry of params is sent under the camel-case key userId, unlike the other
        // calls.
        result ?: return 100103

        val userId = params["userid"]
        val locale = params["locale"]
        val versionName = params["verName"]
        val packageName = params["packageName"]

        val sb = StringBuffer()
        sb.append("appId=").append(appName)
        sb.append("&userId=").append(userId)
        sb.append("&locale=").append(locale)
        sb.append("&verName=").append(versionName)
        sb.append("&packageName=").append(packageName)
        sb.append("&gameSuffix=")
        sb.append(SyteVo.instance.getValue("mosdk_morlia_app_suffix") ?: "")

        val code = DeviceInfoHelper.sendHttpRequest("POST", true, host, port, "/platform/config/checkUserQualificationUpdate", "", sb.toString())
        if (code == null || code.isEmpty()) {
            return 100100
        }

        try {
            val json = JSONObject(code)
            val retCode = json.getInt("ret")
            val message = json.getString("error")
            if (retCode != 0) {
                result["code"] = retCode
                result["message"] = message
                return 500200
            }

            // aString is a required field. status is true only when it matches the literal
            // exactly, case-sensitive; any other value, including empty, gives false.
            val aString = json.getString("aString")
            if ("babba" == aString) {
                result.put("status", true)
            } else {
                result.put("status", false)
            }

            result["code"] = retCode
        } catch (e: org.json.JSONException) {
            return 100101
        }

        return 0
    }

    /** Fetch product list. Endpoint: /mproduct/plist */
    fun fetchProductList(result: HashMap<String, Any>, productName: String?, locale: String?): Int {
        // result is non-nullable here. productName may be empty but not null, and locale must be
        // non-empty.
        if (productName == null || locale == null || locale.isEmpty()) {
            return 100103
        }

        // With appName "g", locale "en" and productName "p", the body is "app=g&locale=en&name=p".
        // No gameSuffix is added.
        val data = "app=" + appName + "&locale=" + locale + "&name=" + productName

        // This request goes to the second server, ptHost and ptPort, rather than host and port.
        val code = DeviceInfoHelper.sendHttpRequest("POST", true, ptHost, ptPort, "/mproduct/plist", "", data)
        if (code == null || code.isEmpty()) {
            return 100100
        }

        try {
            val json = JSONObject(code)
            // This endpoint uses the keys r for the status and d for the message, and both are
            // required.
            val retCode = json.getInt("r")
            val message = json.getString("d")
            // products is read before r is checked, so even a failure reply needs a products array
            // or the call returns 100101.
            val productsArray = json.getJSONArray("products")
            if (retCode != 0) {
                result["code"] = retCode
                result["message"] = message
                return 500200
            }

            if (productsArray != null) {
                val count = productsArray.length()
                // The array is sized to the reply's item count. Any item missing a field aborts
                // with 100101, and result then gets no products entry.
                val products = arrayOfNulls<BKProduct>(count)
                for (i in 0 until count) {
                    val item = productsArray.getJSONObject(i)
                    val name = item.getString("name")
                    val channel = item.getString("channel")
                    val productLocale = item.getString("locale")
                    val description = item.getString("title")
                    val subTitle = item.getString("desc")
                    val amount = item.getString("pri")
                    val currency = item.getString("curCode")
                    val currencySymbol = item.getString("curSym")
                    val priAM = item.getLong("priAM")
                    val productId = item.getString("id")
                    // Argument order is name, channel, locale, title, desc, pri, curCode, curSym,
                    // priAM, id; title goes before desc.
                    products[i] = BKProduct(name, channel, productLocale, description, subTitle, amount, currency, currencySymbol, priAM, productId)
                }
                result["products"] = products
            }
        } catch (e: org.json.JSONException) {
            return 100101
        }

        return 0
    }

    /** Report order information to server. Endpoint: /platform/a/e */
    fun reportOrder(result: MutableMap<String, Any>): Int {
        // result is both input and output: arg.channel and arg.order must already be String
        // entries in it, else 100103.
        val payType = result["arg.channel"]
        if (payType !is String) {
            return 100103
        }

        val orderNumber = result["arg.order"]
        if (orderNumber !is String) {
            return 100103
        }

        val sb = StringBuilder()
        sb.append("appId=").append(appName)
        sb.append("&channel=").append(payType)
        sb.append("&orderId=").append(orderNumber)

        // Every other String entry is appended in map iteration order, and non-String values are
        // skipped. {arg.channel=c, arg.order=9, sku=a, code=5} gives
        // "appId=g&channel=c&orderId=9&sku=a". A message left by an earlier failed call on the
        // same map is sent too.
        for ((key, value) in result) {
            if (key != "arg.channel" && key != "arg.order" && value is String) {
                sb.append('&').append(key).append('=').append(value)
            }
        }

        sb.append("&gameSuffix=")
        sb.append(SyteVo.instance.getValue("mosdk_morlia_app_suffix") ?: "")

        // The report goes to the second server, ptHost and ptPort.
        val code = DeviceInfoHelper.sendHttpRequest("POST", true, ptHost, ptPort, "/platform/a/e", "", sb.toString())
        if (code == null || code.isEmpty()) {
            return 100100
        }

        try {
            val json = JSONObject(code)
            val retCode = json.getInt("ret")
            val message = json.getString("error")
            // The reply must contain orderId even though its value is not kept; a reply without it
            // returns 100101.
            json.getString("orderId")
            if (retCode != 0) {
                // These writes add entries to the same map that supplied the order arguments.
                result["code"] = retCode
                result["message"] = message
                return 500200
            }
        } catch (e: org.json.JSONException) {
            return 100101
        }

        return 0
    }

    /** Query product list. Endpoint: /platform/config/b */
    fun loadProductList(plugin: Plugin, result: MutableMap<String, Any>?, channels: Array<String?>?, language: String?, productNames: Array<String?>?, userId: String?): Int {
        // result, channels and a non-empty language are required. userId is not sent.
        result ?: return 100103
        channels ?: return 100103
        language ?: return 100103
        if (language.isEmpty()) {
            return 100103
        }

        val sb = StringBuilder()
        // A missing plugin.loggedInUser returns 100103. This check runs after the argument checks.
        val user = plugin.loggedInUser ?: return 100103

        sb.append("appId=").append(appName)
        sb.append("&locale=").append(language)
        sb.append("&channel=")
        // Channels are joined with commas, so ["a","b"] becomes channel=a,b. A null entry is
        // appended as null.
        for (i in channels.indices) {
            if (i > 0) sb.append(',')
            sb.append(channels[i])
        }
        sb.append("&names=")
        // A null productNames array leaves names empty; otherwise the names are comma-joined like
        // the channels.
        productNames?.forEachIndexed { i, name ->
            if (i > 0) sb.append(',')
            sb.append(name)
        }
        sb.append("&gameSuffix=")
        sb.append(SyteVo.instance.getValue("mosdk_morlia_app_suffix") ?: "")

        val url = "/platform/config/b"
        val code = DeviceInfoHelper.sendHttpRequest("POST", true, ptHost, ptPort, url, "", sb.toString())
        if (code == null || code.isEmpty()) {
            return 100100
        }

        try {
            val json = JSONObject(code)
            val retCode = json.getInt("ret")
            val message = json.getString("error")
            // modified and data.products are read before ret is checked, so a failure reply
            // lacking them returns 100101 instead of 500200.
            val modified = json.getString("modified")
            val productsArray = json.getJSONObject("data").getJSONArray("products")
            if (retCode != 0) {
                result.put("code", retCode)
                result.put("message", message)
                return 500200
            }

            if (productsArray != null) {
                val products = arrayOfNulls<BKProduct>(productsArray.length())
                for (i in products.indices) {
                    val item = productsArray.getJSONObject(i)
                    val productId = item.getString("productId")
                    val productName = item.getString("productName")
                    val productChannel = item.getString("productChannelName")
                    val localeCode = item.getString("localeCode")
                    val description = item.getString("title")
                    val subTitle = item.getString("description")
                    val amount = item.getString("pri")
                    val currencyCode = item.getString("currencyCode")
                    val currencySymbol = item.getString("currencySymbol")
                    val priMillion = item.getLong("priMillion")
                    // BKProduct gets productName first and productId last, matching the argument
                    // order used in fetchProductList.
                    products[i] = BKProduct(productName, productChannel, localeCode, description, subTitle, amount, currencyCode, currencySymbol, priMillion, productId)
                }
                // modified is stored only when products are stored, so both appear together on
                // success.
                result.put("modified", modified)
                result.put("products", products)
            }
        } catch (e: org.json.JSONException) {
            return 100101
        }

        return 0
    }

    /** Parse the product list held by SyteVo; the request body built here is not sent. */
    fun loadSdkProducts(plugin: Plugin, result: MutableMap<String, Any>?, channels: Array<String?>?, language: String?, productNames: Array<String?>?, userId: String?): Int {
        // Performs the same argument and loggedInUser checks as loadProductList, so it fails in
        // the same cases before touching the cache.
        result ?: return 100103
        channels ?: return 100103
        language ?: return 100103
        if (language.isEmpty()) {
            return 100103
        }

        val user = plugin.loggedInUser ?: return 100103
        val sb = StringBuilder()
        sb.append("appId=").append(appName)
        sb.append("&locale=").append(language)
        sb.append("&channel=")
        for (i in channels.indices) {
            if (i > 0) sb.append(',')
            sb.append(channels[i])
        }
        sb.append("&names=")
        productNames?.forEachIndexed { i, name ->
            if (i > 0) sb.append(',')
            sb.append(name)
        }
        sb.append("&gameSuffix=")
        sb.append(SyteVo.instance.getValue("mosdk_morlia_app_suffix") ?: "")

        // This reads the cached product JSON from SyteVo, which must have the same shape as the
        // response of loadProductList. When that cache is null or empty, the method returns
        // 100100.
        val jsonInfor = SyteVo.instance.getProductsInfor()
        val data = if (jsonInfor != null && !jsonInfor.isEmpty()) jsonInfor else return 100100

        try {
            // The parsing below matches loadProductList line for line, so a change to the product
            // JSON layout has to be made in both methods.
            val json = JSONObject(data)
            val retCode = json.getInt("ret")
            val message = json.getString("error")
            val modified = json.getString("modified")
            val productsArray = json.getJSONObject("data").getJSONArray("products")
            if (retCode != 0) {
                result.put("code", retCode)
                result.put("message", message)
                return 500200
            }

            if (productsArray != null) {
                val products = arrayOfNulls<BKProduct>(productsArray.length())
                for (i in products.indices) {
                    val item = productsArray.getJSONObject(i)
                    val productId = item.getString("productId")
                    val productName = item.getString("productName")
                    val productChannel = item.getString("productChannelName")
                    val localeCode = item.getString("localeCode")
                    val description = item.getString("title")
                    val subTitle = item.getString("description")
                    val amount = item.getString("pri")
                    val currencyCode = item.getString("currencyCode")
                    val currencySymbol = item.getString("currencySymbol")
                    val priMillion = item.getLong("priMillion")
                    products[i] = BKProduct(productName, productChannel, localeCode, description, subTitle, amount, currencyCode, currencySymbol, priMillion, productId)
                }
                // On success the map holds modified and products just as after loadProductList, so
                // callers can treat either source the same way.
                result.put("modified", modified)
                result.put("products", products)
            }
        } catch (e: org.json.JSONException) {
            return 100101
        }

        return 0
    }

    /** Query discount/promotional product list. Endpoint: /platform/config/a */
    fun fetchProductPrices(plugin: Plugin, result: MutableMap<String, Any>?, channels: Array<String?>?, language: String?, productNames: Array<String?>?, userId: String?): Int {
        // Same input checks as loadProductList, including a non-null plugin.loggedInUser.
        result ?: return 100103
        channels ?: return 100103
        language ?: return 100103
        if (language.isEmpty()) {
            return 100103
        }

        val sb = StringBuilder()
        val user = plugin.loggedInUser ?: return 100103

        // The body contains appId, locale, channel and names but no gameSuffix.
        sb.append("appId=").append(appName)
        sb.append("&locale=").append(language)
        sb.append("&channel=")
        for (i in channels.indices) {
            if (i > 0) sb.append(',')
            sb.append(channels[i])
        }
        sb.append("&names=")
        productNames?.forEachIndexed { i, name ->
            if (i > 0) sb.append(',')
            sb.append(name)
        }
        val url = "/platform/config/a"
        val code = DeviceInfoHelper.sendHttpRequest("POST", true, ptHost, ptPort, url, "", sb.toString())
        if (code == null || code.isEmpty()) {
            return 100100
        }

        try {
            val json = JSONObject(code)
            val retCode = json.getInt("ret")
            val message = json.getString("error")
            // data.products is read before ret, so a failure reply must still carry it or the call
            // returns 100101.
            val productsArray = json.getJSONObject("data").getJSONArray("products")
            if (retCode != 0) {
                result.put("code", retCode)
                result.put("message", message)
                return 500200
            }

            if (productsArray != null) {
                // Each entry is built from priOld, priNew and productName in that order, and
                // productName goes into the third constructor argument.
                val products = arrayOfNulls<DiscountProductInfo>(productsArray.length())
                for (i in products.indices) {
                    val item = productsArray.getJSONObject(i)
                    val originalPrice = item.getString("priOld")
                    val currentPrice = item.getString("priNew")
                    val reason = item.getString("productName")
                    products[i] = DiscountProductInfo(originalPrice, currentPrice, reason)
                }
                result.put("products", products)
            }
        } catch (e: org.json.JSONException) {
            return 100101
        }

        return 0
    }

    /** Submit payment info and store the returned order id. Endpoint: /platform/a/d */
    fun verifyOrder(result: MutableMap<String, Any>?, payInfo: PayInfo?): Int {
        // Both result and payInfo are required. The request body comes entirely from
        // payInfo.buildParams, with nothing added here.
        result ?: return 100103
        payInfo ?: return 100103

        val data = payInfo.buildParams()
        val code = DeviceInfoHelper.sendHttpRequest("POST", true, ptHost, ptPort, "/platform/a/d", "", data)
        if (code == null || code.isEmpty()) {
            return 100100
        }

        try {
            val json = JSONObject(code)
            val retCode = json.getInt("ret")
            // error, orderId and isTest must all be present, even on failure, or the call returns
            // 100101.
            json.getString("error")
            val orderId = json.getString("orderId")
            val isTest = json.getInt("isTest")
            if (retCode != 0) {
                // Only code is stored on failure; no message entry is written by this method.
                result.put("code", retCode)
                return 500200
            }

            // payInfo is changed in place: iD receives the server order id. flag becomes true only
            // when isTest is 1, and any other value leaves flag as it was.
            payInfo.iD=orderId
            if (1 == isTest) {
                payInfo.flag =true
            }
        } catch (e: org.json.JSONException) {
            return 100101
        }

        return 0
    }


    /** Report a dot event. Endpoint: /platform/config/addDot */
    fun reportDot(result: MutableMap<String, Any>?, eventName: String?): Int {
        // Only the result map is checked. A null eventName is allowed and is appended to the body
        // as the text null.
        if (result == null) return 100103

        val sb = StringBuilder()
        sb.append("appId=").append(appName)
        sb.append("&dotName=").append(eventName)
        sb.append("&gameSuffix=")
        sb.append(SyteVo.instance.getValue("mosdk_morlia_app_suffix") ?: "")
        // The event name is stored even when it is null
        @Suppress("UNCHECKED_CAST")
        (result as MutableMap<String, Any?>)["dotName"] = eventName
        // Dot events go to the account server, host and port, not to ptHost.
        val code = DeviceInfoHelper.sendHttpRequest("POST", true, host, port, "/platform/config/addDot", "", sb.toString())
        if (code.isEmpty()) {
            return 100100
        }

        try {
            val json = JSONObject(code)
            val retCode = json.getInt("ret")
            val message = json.getString("error")
            // On success nothing is added to result beyond the dotName stored before the request.
            if (retCode != 0) {
                result.put("code", retCode)
                result.put("message", message)
                return 500200
            }
        } catch (e: org.json.JSONException) {
            return 100101
        }

        return 0
    }
}
