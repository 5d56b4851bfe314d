/*
 * Implements the SDK data provider inside the current process by turning each callback into an
 * SDKManager event. Each call logs, except the two pay-finish calls, then calls onEvent with the
 * stored context, one SDKEvent constant and the arguments as strings. Integer results are turned
 * into text by string concatenation. Account info is read from the SDKHub data bridge.
 */
package com.mobile.game.core;

import android.content.Context;

import com.mobile.game.cloud.sdk.SDKHub;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.third.SDKManager;
import com.bellebex.commonlib.interfaces.ISDKDataProvider;
import com.bellebex.commonlib.utils.LocalLogConfig;
import com.bellebex.commonlib.utils.LogUtil;

public class LocalProvider implements ISDKDataProvider {
    /**
     * Tag passed to LogUtil for this class's log lines.
     */
    public final String TAG = "LocalProvider";
    /**
     * Context passed with every SDKManager event; it is taken as given and never checked.
     */
    Context context;

    public LocalProvider(Context context) {
        this.context = context;
    }

    @Override
    public void umengLogin(String block) {
        LogUtil.print("umengLogin : " + block);
        SDKManager.getInstance().onEvent(context, SDKEvent.LOGIN, block);
    }

    @Override
    public void umengReg(String block) {
        LogUtil.print("umengReg : " + block);
        SDKManager.getInstance().onEvent(context, SDKEvent.REGISTER, block);
    }

    @Override
    public void umengCreateRole(String block) {
        LogUtil.print("umengCreateRole : " + block);
        SDKManager.getInstance().onEvent(context, SDKEvent.CREATE_ROLE, block);
    }

    @Override
    public void umengStartPay(String pid, String cid, String money, String goods) {
        LogUtil.print("umengStartPay : " + pid);
        // The event takes price, product id, order id, currency: the order the delegates read.
        SDKManager.getInstance().onEvent(context, SDKEvent.PAY, money, cid, pid, goods);
    }

    /**
     * Sends only the result code, for example ret 0 becomes the string "0".
     */
    @Override
    public void umengClientFinishPay(int ret) {
        SDKManager.getInstance().onEvent(context, SDKEvent.PAY_FINISH, ret + "");
    }

    /**
     * The event receives the arguments in the order result code, goods, pid, cid, money, not in
     * the order of the parameters.
     */
    @Override
    public void umengServerFinishPay(String pid, String cid, String money, String goods, int ret) {
        SDKManager.getInstance().onEvent(context, SDKEvent.PAY_FINISH_BY_SERVER, ret + "", goods, pid, cid, money);
    }

    @Override
    public void setYidunRoleInfo(String roleid, String rolename, String rolelevel, String dsid, String dsname) {
        LogUtil.print(TAG, "setYidunRoleInfo : " + roleid + " roleServer = " + dsid);
        SDKManager.getInstance().onEvent(context, SDKEvent.SET_ROLE_INFO, roleid, rolename, rolelevel, dsid, dsname);
    }

    /**
     * Sends the touch event with both ints as strings and then tells SDKHub to enter the game
     * scene, always in that order.
     */
    @Override
    public void setHTPImpIoctl(int which, int value) {
        LogUtil.print(TAG, "setHTPImpIoctl : " + which);
        SDKManager.getInstance().onEvent(context, SDKEvent.TOUCH_EVENT, which + "", value + "");
        SDKHub.getInstance().enterGameScene();
    }

    /**
     * Sends the same LOGOUT event as sdkLogout, so listeners cannot tell the two calls apart.
     */
    @Override
    public void logout() {
        LogUtil.print(TAG, "logout : ");
        SDKManager.getInstance().onEvent(context, SDKEvent.LOGOUT);
    }

    @Override
    public void sdkLogout() {
        LogUtil.print(TAG, "sdkLogout : ");
        SDKManager.getInstance().onEvent(context, SDKEvent.LOGOUT);
    }

    /**
     * roleInfo is ignored; only the CREATE_ROLE event with no arguments is sent.
     */
    @Override
    public void createRole(String roleInfo) {
        LogUtil.print(TAG, "createRole : ");
        SDKManager.getInstance().onEvent(context, SDKEvent.CREATE_ROLE);
    }

    @Override
    public void login() {
        LogUtil.print(TAG, "login : ");
        SDKManager.getInstance().onEvent(context, SDKEvent.LOGIN);
    }

    @Override
    public void setLocalLogEnabled(boolean enabled) {
        LocalLogConfig.setEnabledAndPersist(enabled);
    }

    /**
     * Any exception from SDKHub or its data bridge is logged and turned into an empty string, so
     * callers never see a failure, only "".
     */
    @Override
    public String getAccountInfo() {
        try {
            return SDKHub.getInstance().getDataBridge().getAccountInfo();
        } catch (Exception e) {
            LogUtil.print(TAG, "getAccountInfo error: " + e);
            return "";
        }
    }
}
