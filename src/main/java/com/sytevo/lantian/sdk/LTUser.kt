package com.sytevo.lantian.sdk

class LTUser {
    var iD = ""
        private set
    var name = ""
        private set
    var token = ""
        private set
    var device = ""
        private set
    // 是否为游客账号
    var isGuestAccount = false
        private set
    // Facebook账号ID
    var facebookID = ""
        private set
    // Google账号ID
    var googleID = ""
        private set
    // 账号名称
    var account = ""
        private set
    // 游客绑定的账号 如果为空 没有绑定
    var bindAccount: String? = ""
    // 第三方登录类型
    var thirdType = ""
        private set
    // 是否为Google第三方账号
    var isGoogleAccount = false
        private set
    /**
     * This flag has no getter; only isThirdAccount reads it.
     */
    private var mIsFacebookAccount = false
    var modifiers: Int = 0

    // 游客账号是否已经绑定
    val guestAccountHadBeenBound: Boolean
        get() = isGuestAccount && bindAccount != null && bindAccount!!.isNotEmpty()

    // Facebook账号是否已经绑定
    val isFacebookBound: Boolean
        get() = facebookID.isNotEmpty()

    // 非游客账号且已有Facebook或Google账号ID
    val isQuickAccount: Boolean
        get() = !isGuestAccount && (facebookID.isNotEmpty() || googleID.isNotEmpty())

    // 游客、Google、Facebook账号判断
    fun isThirdAccount(): Boolean {
        return isGuestAccount || isGoogleAccount || mIsFacebookAccount
    }

    // 是否已有绑定的账号
    fun isThirdAccountBounded(): Boolean {
        return bindAccount != null && bindAccount!!.isNotEmpty()
    }

    /**
     * If iD, account or token is null, the constructor returns early and every field keeps its
     * empty or false default.
     */
    constructor(iD: String?, account: String?, bindAccount: String?, thirdType: String?, token: String?) {
        if (null == iD || null == account || null == token) {
            return
        }

        this.iD = iD
        this.token = token
        this.account = account
        name = account

        // Null or empty values keep the "" defaults, so this constructor never leaves bindAccount
        // null.
        if (null != bindAccount && bindAccount.isNotEmpty()) {
            this.bindAccount = bindAccount
        }
        if (null != thirdType && thirdType.isNotEmpty()) {
            this.thirdType = thirdType
        }

        // Suffixes are tested in order and at most one applies. The substring strips it, e.g.
        // "abc@yk" has 6 chars, minus 3 leaves device "abc".
        if (account.endsWith("@yk")) {
            isGuestAccount = true
            device = account.substring(0, account.length - 3)
        } else if (account.endsWith("@google")) {
            googleID = account.substring(0, account.length - 7)
            isGoogleAccount = true
        } else if (account.endsWith("@facebook")) {
            facebookID = account.substring(0, account.length - 9)
            mIsFacebookAccount = true
        }
    }

    /**
     * This uses the same suffix parsing as above; bindAccount and thirdType keep their defaults.
     */
    constructor(iD: String?, account: String?, token: String?) {

        if (null == iD || null == account || null == token) {
            return
        }

        this.iD = iD
        this.token = token
        this.account = account
        name = account

        if (account.endsWith("@yk")) {
            isGuestAccount = true
            device = account.substring(0, account.length - 3)
        } else if (account.endsWith("@google")) {
            googleID = account.substring(0, account.length - 7)
            isGoogleAccount = true
        } else if (account.endsWith("@facebook")) {
            facebookID = account.substring(0, account.length - 9)
            mIsFacebookAccount = true
        }
    }

    constructor(aID: String, aName: String, aToken: String, aDevice: String, isGuestAccount: Boolean, aFacebook: String, aGoogle: String, modifiers: Int) {
        this.iD = aID
        this.name = aName
        this.token = aToken
        this.device = aDevice
        this.isGuestAccount = isGuestAccount
        this.facebookID = aFacebook
        this.googleID = aGoogle
        this.modifiers = modifiers

        // A suffix on aName overrides the matching aDevice, aGoogle or aFacebook argument, e.g.
        // "u1@google" sets googleID to "u1".
        if (aName.endsWith("@yk")) {
            this.isGuestAccount = true
            this.device = aName.substring(0, aName.length - 3)
        } else if (aName.endsWith("@google")) {

            this.googleID = aName.substring(0, aName.length - 7)
            this.isGoogleAccount = true
        } else if (aName.endsWith("@facebook")) {
            this.facebookID = aName.substring(0, aName.length - 9)
            this.mIsFacebookAccount = true
        } else {
            // Without a suffix, the provider flags follow non-empty IDs and aName is stored as
            // bindAccount.
            if (aGoogle.length > 0) {
                this.isGoogleAccount = true
            }
            if (aFacebook.length > 0) {
                this.mIsFacebookAccount = true
            }
            bindAccount = aName
        }
    }

    constructor(aID: String, aName: String, bindAccount: String?, aThirdType: String, aToken: String, aDevice: String, isGuestAccount: Boolean, aFacebook: String, aGoogle: String, modifiers: Int) {
        this.iD = aID
        this.name = aName
        this.token = aToken
        this.device = aDevice
        this.isGuestAccount = isGuestAccount
        this.facebookID = aFacebook
        this.googleID = aGoogle
        this.modifiers = modifiers
        // bindAccount may be null here; the bound checks treat null the same as empty.
        this.bindAccount = bindAccount
        this.thirdType = aThirdType

        // The suffix rules match the previous constructor, but without a suffix bindAccount keeps
        // the value passed in.
        if (aName.endsWith("@yk")) {
            this.isGuestAccount = true
            this.device = aName.substring(0, aName.length - 3)
        } else if (aName.endsWith("@google")) {

            this.googleID = aName.substring(0, aName.length - 7)
            this.isGoogleAccount = true
        } else if (aName.endsWith("@facebook")) {
            this.facebookID = aName.substring(0, aName.length - 9)
            this.mIsFacebookAccount = true
        } else {
            if (aGoogle.length > 0) {
                this.isGoogleAccount = true
            }
            if (aFacebook.length > 0) {
                this.mIsFacebookAccount = true
            }
        }
    }
}
