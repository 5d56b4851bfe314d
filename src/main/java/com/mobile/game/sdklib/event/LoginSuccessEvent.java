/*
 * Immutable event holding a login result: the ST cookie, the account UID in userName and the
 * nickname, all fixed at construction.
 */
package com.mobile.game.sdklib.event;

/**
 * 登录参数
 */
public class LoginSuccessEvent {
    // ST，敏感信息，使用时注意安全，不要传给无权限的团队
    private final String stCookie;
    private final String nickName;
    // 帐号UID
    private final String userName;

    /**
     * The argument order is cookie, userName, nickName, which differs from the order the fields
     * are declared in.
     */
    public LoginSuccessEvent(String stCookie, String userName, String nickName) {
        this.stCookie = stCookie;
        this.userName = userName;
        this.nickName = nickName;
    }

    public String getStCookie() {
        return stCookie;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }
}
