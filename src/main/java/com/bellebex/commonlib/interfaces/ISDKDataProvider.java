package com.bellebex.commonlib.interfaces;

/**
 * 调用第三方 SDK 所需的数据接口。
 */
public interface ISDKDataProvider {

    /**
     * Implementations must supply every method here except the last three, which have defaults.
     */
    void login();

    void logout();
    void sdkLogout();

    void umengLogin(String uid);
    void umengReg(String uid);
    /**
     * The price is passed as a string in yuan, not as a number.
     */
    void umengStartPay(String cpOrderId, String productId, String priceYuan, String currencyCode);
    /**
     * The platform ID is an int, while the order and product IDs are strings.
     */
    void umengServerFinishPay(String cpOrderId, String orderId, String productId, String currencyCode, int platformIdInt);
    void umengClientFinishPay(int resultCode);
    void umengCreateRole(String serverId);

    void setLocalLogEnabled(boolean enable);
    void createRole(String trace);
    void setHTPImpIoctl(int which, int value);

    /**
     * 设置易盾角色信息。
     * @param roleId      角色 ID
     * @param roleName    角色名称
     * @param roleLevel   角色等级
     * @param serverId    服务器 ID
     * @param serverName  服务器名称
     */
    void setYidunRoleInfo(String roleId, String roleName, String roleLevel,
                          String serverId, String serverName);

    /**
     * 返回账号信息字符串，默认返回空串。
     */
    default String getAccountInfo() { return ""; }

    /**
     * 账号 session 变化时回调，默认空实现。
     */
    default void onAccountSessionChanged(String accountInfo) {}

    /**
     * 账号 session 被清除时回调，默认空实现。
     */
    default void onAccountSessionCleared() {}
}
