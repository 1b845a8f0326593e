/*
 * Describes a platform account and works out its kind from a suffix on the account name: "@yk"
 * marks a guest, "@google" a Google account and "@facebook" a Facebook account. The part before
 * the suffix becomes the device, googleID or facebookID. Every string field starts as "", so a
 * constructor that returns early still yields a user whose getters return empty strings. The
 * plugin uses the five-argument constructor after a login, the three-argument one in
 * registerUserBasic, the eight-argument one after a bind and the ten-argument one when it reloads
 * stored users.
 */
package com.sytevo.lantian.sdk;

public class LTUser {
    private String iD = "";
    private String name = "";
    private String token = "";
    private String device = "";
    // 是否为游客账号
    private boolean isGuestAccount = false;
    // Facebook账号ID
    private String facebookID = "";
    // Google账号ID
    private String googleID = "";
    // 账号名称
    private String account = "";
    // 游客绑定的账号 如果为空 没有绑定
    private String bindAccount = "";
    // 第三方登录类型
    private String thirdType = "";
    // 是否为Google第三方账号
    private boolean isGoogleAccount = false;
    /**
     * This flag has no getter; only isThirdAccount reads it.
     */
    private boolean mIsFacebookAccount = false;
    private int modifiers = 0;

    public String getID() { return iD; }
    public String getName() { return name; }
    public String getToken() { return token; }
    public String getDevice() { return device; }
    public boolean isGuestAccount() { return isGuestAccount; }
    public String getFacebookID() { return facebookID; }
    public String getGoogleID() { return googleID; }
    public String getAccount() { return account; }
    public String getBindAccount() { return bindAccount; }
    public void setBindAccount(String bindAccount) { this.bindAccount = bindAccount; }
    public String getThirdType() { return thirdType; }
    public boolean isGoogleAccount() { return isGoogleAccount; }
    public int getModifiers() { return modifiers; }
    public void setModifiers(int modifiers) { this.modifiers = modifiers; }

    // 游客账号是否已经绑定
    public boolean getGuestAccountHadBeenBound() {
        // Only guests can return true here. A Google user with a bindAccount gives false here but
        // true from isThirdAccountBounded.
        return isGuestAccount && bindAccount != null && !bindAccount.isEmpty();
    }

    // Facebook账号是否已经绑定
    public boolean isFacebookBound() {
        return !facebookID.isEmpty();
    }

    // 非游客账号且已有Facebook或Google账号ID
    public boolean isQuickAccount() {
        // For example, account "u1@google" sets googleID "u1" and is not a guest, so this returns
        // true. Account "dev@yk" returns false because it is a guest.
        return !isGuestAccount && (!facebookID.isEmpty() || !googleID.isEmpty());
    }

    // 游客、Google、Facebook账号判断
    public boolean isThirdAccount() {
        // Guests count as third accounts here, so a guest gives true here while isQuickAccount
        // gives false for the same user.
        return isGuestAccount || isGoogleAccount || mIsFacebookAccount;
    }

    // 是否已有绑定的账号
    public boolean isThirdAccountBounded() {
        return bindAccount != null && !bindAccount.isEmpty();
    }

    /**
     * If iD, account or token is null, the constructor returns early and every field keeps its
     * empty or false default.
     */
    public LTUser(String iD, String account, String bindAccount, String thirdType, String token) {
        if (null == iD || null == account || null == token) {
            return;
        }

        this.iD = iD;
        this.token = token;
        this.account = account;
        // In these constructors, name simply mirrors account; there is no separate display name.
        name = account;

        // Null or empty values keep the "" defaults, so this constructor never leaves bindAccount
        // null.
        if (null != bindAccount && !bindAccount.isEmpty()) {
            this.bindAccount = bindAccount;
        }
        if (null != thirdType && !thirdType.isEmpty()) {
            this.thirdType = thirdType;
        }

        // Suffixes are tested in order and at most one applies. The substring strips it, e.g.
        // "abc@yk" has 6 chars, minus 3 leaves device "abc".
        if (account.endsWith("@yk")) {
            isGuestAccount = true;
            device = account.substring(0, account.length() - 3);
        } else if (account.endsWith("@google")) {
            // "@google" is 7 characters, so "u1@google" (9 characters) leaves googleID "u1".
            googleID = account.substring(0, account.length() - 7);
            isGoogleAccount = true;
        } else if (account.endsWith("@facebook")) {
            // "@facebook" is 9 characters, so "fb9@facebook" (12 characters) leaves facebookID
            // "fb9".
            facebookID = account.substring(0, account.length() - 9);
            mIsFacebookAccount = true;
        }
    }

    /**
     * This uses the same suffix parsing as above; bindAccount and thirdType keep their defaults.
     */
    public LTUser(String iD, String account, String token) {

        if (null == iD || null == account || null == token) {
            return;
        }

        this.iD = iD;
        this.token = token;
        this.account = account;
        name = account;

        if (account.endsWith("@yk")) {
            isGuestAccount = true;
            device = account.substring(0, account.length() - 3);
        } else if (account.endsWith("@google")) {
            googleID = account.substring(0, account.length() - 7);
            isGoogleAccount = true;
        } else if (account.endsWith("@facebook")) {
            facebookID = account.substring(0, account.length() - 9);
            mIsFacebookAccount = true;
        }
    }

    /**
     * Takes fields that are already split, as the plugin supplies after a bind. Every argument is
     * stored before the suffix on aName is examined. aName must be non-null, and so must aGoogle
     * and aFacebook when aName has no suffix, because their length is read.
     */
    public LTUser(String aID, String aName, String aToken, String aDevice, boolean isGuestAccount, String aFacebook, String aGoogle, int modifiers) {
        this.iD = aID;
        // account keeps its default "" here; only name receives aName.
        this.name = aName;
        this.token = aToken;
        this.device = aDevice;
        this.isGuestAccount = isGuestAccount;
        this.facebookID = aFacebook;
        this.googleID = aGoogle;
        this.modifiers = modifiers;

        // A suffix on aName overrides the matching aDevice, aGoogle or aFacebook argument, e.g.
        // "u1@google" sets googleID to "u1".
        if (aName.endsWith("@yk")) {
            this.isGuestAccount = true;
            this.device = aName.substring(0, aName.length() - 3);
        } else if (aName.endsWith("@google")) {

            this.googleID = aName.substring(0, aName.length() - 7);
            this.isGoogleAccount = true;
        } else if (aName.endsWith("@facebook")) {
            this.facebookID = aName.substring(0, aName.length() - 9);
            this.mIsFacebookAccount = true;
        } else {
            // Without a suffix, the provider flags follow non-empty IDs and aName is stored as
            // bindAccount.
            if (aGoogle.length() > 0) {
                this.isGoogleAccount = true;
            }
            if (aFacebook.length() > 0) {
                this.mIsFacebookAccount = true;
            }
            bindAccount = aName;
        }
    }

    // bindAccount may be null here; the bound checks treat null the same as empty.
    public LTUser(String aID, String aName, String bindAccount, String aThirdType, String aToken, String aDevice, boolean isGuestAccount, String aFacebook, String aGoogle, int modifiers) {
        this.iD = aID;
        this.name = aName;
        this.token = aToken;
        this.device = aDevice;
        this.isGuestAccount = isGuestAccount;
        this.facebookID = aFacebook;
        this.googleID = aGoogle;
        this.modifiers = modifiers;
        this.bindAccount = bindAccount;
        this.thirdType = aThirdType;

        // The suffix rules match the previous constructor, but without a suffix bindAccount keeps
        // the value passed in.
        if (aName.endsWith("@yk")) {
            // A guest suffix overrides the stored guest flag and device. For example, name
            // "abc@yk" gives device "abc", whatever aDevice held.
            this.isGuestAccount = true;
            this.device = aName.substring(0, aName.length() - 3);
        } else if (aName.endsWith("@google")) {

            this.googleID = aName.substring(0, aName.length() - 7);
            this.isGoogleAccount = true;
        } else if (aName.endsWith("@facebook")) {
            this.facebookID = aName.substring(0, aName.length() - 9);
            this.mIsFacebookAccount = true;
        } else {
            if (aGoogle.length() > 0) {
                this.isGoogleAccount = true;
            }
            if (aFacebook.length() > 0) {
                this.mIsFacebookAccount = true;
            }
        }
    }
}
