/*
 * Sets up the application in each of its processes. attachBaseContext configures local logging
 * and, in the main process only, loads the OAID native libraries. onCreate records the static
 * instance and registers STActivityManager for activity lifecycle callbacks. In the main process
 * it also prepares directories, parses version and config JSON, and derives a channel from the
 * sub-package delegate, which adjusts config ids and picks the Umeng channel. It then registers
 * the third-party SDK delegates and wires one MainProcessHandler into the game service and SDKHub.
 * The main process is the one whose name, found by pid among running processes, equals the package
 * name.
 */
package com.zalvidor.main;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.mobile.game.cloud.sdk.SDKHub;
import com.mobile.game.sdklib.baidu.BaiDuDelegate;
import com.mobile.game.sdklib.bugly.BuglyDelegate;
import com.mobile.game.sdklib.bytedance.ByteDanceDelegate;
import com.mobile.game.sdklib.datalink.DataLinkDelegate;
import com.mobile.game.sdklib.dmp.DMPDelegate;
import com.mobile.game.sdklib.kuaishou.KuaiShouDelegate;
import com.mobile.game.sdklib.oaid.OaidHelper;
import com.mobile.game.sdklib.openinstall.OpenInstallDelegate;
import com.mobile.game.sdklib.reyun.ReyunDelegate;
import com.mobile.game.sdklib.subpackage.SubPackageDelegate;
import com.mobile.game.sdklib.third.SDKManager;
import com.mobile.game.sdklib.uc.UCDelegate;
import com.mobile.game.sdklib.umeng.UmengDelegate;
import com.mobile.game.sdklib.yidun.YiDunDelegate;
import com.dordavia.sdk.PyzApplication;
import com.bellebex.commonlib.manager.STActivityManager;
import com.bellebex.commonlib.serice.STRouterUtil;
import com.bellebex.commonlib.utils.AppUtil;
import com.bellebex.commonlib.utils.CommonUtil;
import com.bellebex.commonlib.utils.DeviceUtil;
import com.bellebex.commonlib.utils.FileUtil;
import com.bellebex.commonlib.utils.LocalLogConfig;
import com.bellebex.commonlib.utils.LogLevel;
import com.bellebex.commonlib.utils.LogUtil;
import com.bellebex.commonlib.utils.WechatUtil;
import com.zalvidor.main.acivity.STRouterImpl;
import com.zalvidor.main.flutter.FlutterUtil;
import com.zalvidor.service.YtGameService;

public class BaseApplication extends PyzApplication {
    private static final String TAG = "cocos2dx";
    /**
     * Set in onCreate, so getInstance returns null before then, including during
     * attachBaseContext.
     */
    protected static BaseApplication instance;
    /**
     * Holds the sub-package channel with null replaced by ""; the id resets and the Umeng channel
     * choice read it.
     */
    private String humeChannel = "";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in every process and before the process check, whose failure is only logged.
        LocalLogConfig.init(base);
        try {
            // ApplicationInfo names the default process in every process, so the running one is asked.
            if (isMainProcess()) {
                OaidHelper.loadJniLibs(base);
            }
        } catch (Exception ex) {
            LogUtil.printExceptionInfo(TAG, "attachBaseContext process check error: ", ex);
        }
    }

    @Override
    public void onCreate() {
        LogUtil.print(LogLevel.DEBUG, TAG, "***********BaseApplication onCreate ***************");
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(STActivityManager.getInstance());
        // Secondary processes skip the setup below; the game process (":game") sets up only its
        // own account and cloud SDKs, as the main one does.
        if (isMainProcess()) {
            String cacheDir = getApplicationContext().getFilesDir().getAbsolutePath();
            FileUtil.createDir(cacheDir + "/temp");
            FileUtil.createDir(cacheDir + "/so");
            FileUtil.createDir(cacheDir + "/Resource3D");
            STRouterUtil.setRouter(new STRouterImpl());
            DeviceUtil.setWebViewUserAgent(this);
            // SoVersion and Config are parsed before their getInstance values are read below and
            // by the channel helpers.
            SoVersion.parseJson(getApplicationContext());
            LogUtil.print(LogLevel.DEBUG, TAG, "***********ApkSoVerName: " + SoVersion.getInstance().getSoVerName() + "***************");
            FlutterUtil.buildFlutterEngine(getApplicationContext());
            Config.parseJson(getApplicationContext());
            LogUtil.print(Config.getInstance().toString());
            // One SubPackageDelegate supplies the channel and is then registered itself.
            SubPackageDelegate subPackageDelegate = new SubPackageDelegate(this);
            // The channel must be read before the two resets and getFinalUmengChannel. The resets
            // run before registration so the Umeng channel can fall back to the updated ids.
            getHumeChannel(subPackageDelegate);
            resetSubAgentId();
            resetSubPackageId();
            // Each delegate is registered under its class name with keys and settings from Config;
            // YiDun also receives AppUtil.useYidun.
            SDKManager.getInstance().register("BaiDuDelegate", new BaiDuDelegate(this, Config.getInstance().getBaiDu())).register("ReyunDelegate", new ReyunDelegate(this, Config.getInstance().getReyunKey())).register("UmengDelegate", new UmengDelegate(this, Config.getInstance().getUmengKey(), getFinalUmengChannel())).register("YiDunDelegate", new YiDunDelegate(this, AppUtil.useYidun, new String[]{"YOUR_YIDUN_PRODUCT_ID", "YOUR_YIDUN_APP_KEY"})).register("KuaiShouDelegate", new KuaiShouDelegate(this, Config.getInstance().getkuaiShou())).register("SubPackageDelegate", subPackageDelegate).register("OpenInstallDelegate", new OpenInstallDelegate(this, Config.getInstance().getOpeninstall())).register("DataLinkDelegate", new DataLinkDelegate(this, Config.getInstance().getDataLink())).register("DMPDelegate", new DMPDelegate(this, Config.getInstance().getDmp())).register("ByteDanceDelegate", new ByteDanceDelegate(this, Config.getInstance().getByteDance())).register("UCDelegate", new UCDelegate(this, Config.getInstance().getUc())).register("BuglyDelegate", new BuglyDelegate(this, Config.getInstance().getBugly()));
            STActivityManager.getInstance().finishAllActivity();
            SDKHub.getInstance().init(this);
            // The same handler object serves the game service and both SDKHub callback slots.
            MainProcessHandler mainProcessHandler = new MainProcessHandler();
            YtGameService.setMainProcessHandler(mainProcessHandler);
            SDKHub.getInstance().setCloudSDKCallback(mainProcessHandler);
            SDKHub.getInstance().setExtraListener(mainProcessHandler);
        } else {
            SDKHub.getInstance().init(this);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        exitApp();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * Finishes tracked activities and then ends the process with status 0; any Exception on the
     * way is swallowed.
     */
    public void exitApp() {
        try {
            STActivityManager.getInstance().finishAllActivity();
            System.exit(0);
        } catch (Exception e) {
        }
    }

    /**
     * A null channel becomes "", so humeChannel is never null after this runs.
     */
    private void getHumeChannel(SubPackageDelegate subPackageDelegate) {
        String subPackageChannel = subPackageDelegate.getSubPackageChannel();
        this.humeChannel = subPackageChannel;
        if (subPackageChannel == null) {
            this.humeChannel = "";
        }
        LogUtil.print("humeChannel :" + this.humeChannel);
    }

    private void resetSubAgentId() {
        // With useDouyin "1" and a numeric channel such as "1234", the sub-agent id becomes
        // "1234"; otherwise Config keeps its value.
        if (Config.getInstance().getUseDouyin().equals("1") && !TextUtils.isEmpty(this.humeChannel) && CommonUtil.isNumeric(this.humeChannel)) {
            Config.getInstance().setSubAgentId(this.humeChannel);
            LogUtil.print("config sub agent id :" + Config.getInstance().getSubAgentId());
        }
    }

    private void resetSubPackageId() {
        // Same rule keyed on useDouyin "2", writing the sub-package id instead.
        if (Config.getInstance().getUseDouyin().equals("2") && !TextUtils.isEmpty(this.humeChannel) && CommonUtil.isNumeric(this.humeChannel)) {
            Config.getInstance().setSubPackageId(this.humeChannel);
            LogUtil.print("config sub package id :" + Config.getInstance().getSubPackageId());
        }
    }

    /**
     * Picks the first match of: a numeric humeChannel; a configured Umeng channel that is
     * non-empty and not "0"; the sub-agent id when useDouyin is "1"; the sub-package id when it is
     * "2"; else "0". E.g. an empty channel, Umeng channel "0", useDouyin "2" and sub-package id
     * "77" give "77".
     */
    private String getFinalUmengChannel() {
        if (!TextUtils.isEmpty(this.humeChannel) && CommonUtil.isNumeric(this.humeChannel)) {
            return this.humeChannel;
        }
        String umengChannel = Config.getInstance().getUmengChannel();
        if (umengChannel != null && !TextUtils.isEmpty(umengChannel) && !TextUtils.equals(umengChannel, "0")) {
            return umengChannel;
        }
        String useDouyin = Config.getInstance().getUseDouyin();
        if (useDouyin.equals("1")) {
            return Config.getInstance().getSubAgentId();
        }
        if (!useDouyin.equals("2")) {
            return "0";
        }
        return Config.getInstance().getSubPackageId();
    }

    public String getWechatAppId() {
        return WechatUtil.appId;
    }

    public boolean isMainProcess() {
        // Falls back to the base context when no application context is available yet.
        Context context = getApplicationContext();
        if (context == null) {
            context = getBaseContext();
        }
        // An empty name from a failed lookup never equals the package name, so a failure counts as
        // a secondary process.
        return context != null && context.getPackageName().equals(getCurrentProcessName());
    }

    public String getCurrentProcessName() {
        String currentProcName = "";
        int pid = android.os.Process.myPid();
        try {
            // Any failure during the lookup leaves the name as "".
            for (ActivityManager.RunningAppProcessInfo procInfo : ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
                // Pids are unique among running processes, so at most one entry matches.
                if (procInfo.pid == pid) {
                    currentProcName = procInfo.processName;
                }
            }
        } catch (Exception ex) {
            LogUtil.printExceptionInfo(TAG, "getCurrentProcessName: ", ex);
        }
        return currentProcName;
    }
}
