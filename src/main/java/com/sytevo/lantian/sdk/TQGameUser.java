/*
 * Describes a game role: which role it is, on which server, in which locale, with free-form extra
 * text. No argument is checked, so null values are stored as given. Only the three-argument
 * constructor fills extra with a default value.
 */
package com.sytevo.lantian.sdk;

/**
 * roleId is fixed once built; serverId, locale and extra stay writable.
 */
public class TQGameUser {
    private final String roleId;
    private String serverId;
    private String locale;
    private String extra;

    /**
     * This constructor sets extra to an empty string.
     */
    public TQGameUser(String aRoleId, String aServerId, String aLocale) {
        roleId = aRoleId;
        serverId = aServerId;
        locale = aLocale;
        extra = "";
    }

    public TQGameUser(String aRoleId, String aServerId, String aLocale, String aExtra) {
        roleId = aRoleId;
        serverId = aServerId;
        locale = aLocale;
        extra = aExtra;
    }

    public String getRoleId() { return roleId; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getLocale() { return locale; }
    public void setLocale(String locale) { this.locale = locale; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
}
