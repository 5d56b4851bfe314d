/*
 * Implements the SDK data provider by passing each callback to an AidlServiceManager method with a
 * matching name. It keeps no state of its own beyond that manager. umengReg, createRole and login
 * do nothing here. There are no null checks, so the manager given to the constructor must not be
 * null.
 */
package com.mobile.game.core;

import com.bellebex.commonlib.interfaces.ISDKDataProvider;
import com.zalvidor.service.AidlServiceManager;

public class RemoteProvider implements ISDKDataProvider {
    private final AidlServiceManager aidlServiceManager;

    /**
     * The manager is required. Every forwarding method dereferences it without checking.
     */
    public RemoteProvider(AidlServiceManager aidlServiceManager) {
        this.aidlServiceManager = aidlServiceManager;
    }

    @Override
    public void umengLogin(String block) {
        aidlServiceManager.onLoginResult(block);
    }

    /**
     * Registration is not forwarded, so this call has no effect.
     */
    @Override
    public void umengReg(String block) {

    }

    @Override
    public void umengCreateRole(String block) {
        aidlServiceManager.onCreateRoleResult(block);
    }

    @Override
    public void umengStartPay(String pid, String cid, String money, String goods) {
        // YtGameService.startPay sends PAY as (4th, 2nd, 1st, 3rd): price, product id, order id, currency.
        aidlServiceManager.onStartPayResult(pid, cid, goods, money);
    }

    @Override
    public void umengClientFinishPay(int ret) {
        aidlServiceManager.onFinishPayResult(ret);
    }

    /**
     * Unlike the start-pay call, the arguments pass through in their declared order.
     */
    @Override
    public void umengServerFinishPay(String pid, String cid, String money, String goods, int ret) {
        aidlServiceManager.onServerFinishPayResult(pid, cid, money, goods, ret);
    }

    @Override
    public void setYidunRoleInfo(String roleid, String rolename, String rolelevel, String dsid, String dsname) {
        aidlServiceManager.onSetRoleInfoResult(roleid, rolename, rolelevel, dsid, dsname);
    }

    @Override
    public void setHTPImpIoctl(int which, int value) {
        aidlServiceManager.onSetHTPImpIoctlResult(which, value);
    }

    @Override
    public void logout() {
        aidlServiceManager.onLogoutResult();
    }

    /**
     * Sends the same result as logout, so the other side cannot tell the two apart.
     */
    @Override
    public void sdkLogout() {
        aidlServiceManager.onLogoutResult();
    }

    /**
     * Not forwarded; both this and login are empty.
     */
    @Override
    public void createRole(String roleInfo) {

    }

    @Override
    public void login() {

    }

    @Override
    public void setLocalLogEnabled(boolean enabled) {
        aidlServiceManager.setLocalLogEnabled(enabled);
    }

    /**
     * Returns whatever the manager reports, with no fallback for a failure or null.
     */
    @Override
    public String getAccountInfo() {
        return aidlServiceManager.getAccountInfoResult();
    }

    @Override
    public void onAccountSessionChanged(String accountInfoJson) {
        aidlServiceManager.onAccountSessionChanged(accountInfoJson);
    }

    @Override
    public void onAccountSessionCleared() {
        aidlServiceManager.onAccountSessionCleared();
    }
}
