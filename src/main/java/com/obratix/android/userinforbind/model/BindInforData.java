/*
 * Carries one user-info reply. The constructor sets only code and message, and the setters fill in
 * the phone, country id, display name, password flag and nickname afterwards. Replies that
 * UserCenterActivity builds from errors keep those fields at null, 0 or false, so readers use them
 * only when code is 0.
 */
package com.obratix.android.userinforbind.model;

/**
 * The account's bind state for the user centre: bound phone, and whether a password is set.
 */
public class BindInforData {
    private int code;
    private String message;
    private String tel;
    private String countryCode;
    /**
     * Sent as the country id with SMS code requests; 0 when unset.
     */
    private int countryId;
    private String telDisplayName;
    private int telEffectiveState;
    /**
     * False unless set; UserCenterActivity passes it to the bind screen as the emptyPwd extra.
     */
    private boolean emptyPwd;
    private String nickName;

    public BindInforData(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public String getTelDisplayName() {
        return telDisplayName;
    }

    public void setTelDisplayName(String telDisplayName) {
        this.telDisplayName = telDisplayName;
    }

    public void setTelEffectiveState(int telEffectiveState) {
        this.telEffectiveState = telEffectiveState;
    }

    public boolean isEmptyPwd() {
        return emptyPwd;
    }

    public void setEmptyPwd(boolean emptyPwd) {
        this.emptyPwd = emptyPwd;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
