/*
 * Hosts the Unity game screen. onCreate loads launch data from the intent and builds a
 * GameActivityDelegate around a DMSGameEngineBehavior that shares the same game data. It also sets
 * up native code and SDKs before the Unity activity's own onCreate runs. Later callbacks are
 * forwarded, mostly after the superclass has run, to the delegate, to SDKHub or to both. The
 * activity also acts as the GameEngineStateProvider it hands to the delegate.
 */
package com.zalvidor.game.dms.activity;

import android.content.Intent;
import android.os.Bundle;

import com.mobile.game.cloud.sdk.SDKHub;
import com.mobile.game.core.CommonProjectBehavior;
import com.mobile.game.core.RemoteProvider;
import com.bellebex.commonlib.utils.LogUtil;
import com.unity3d.player.UnityPlayerActivity;
import com.zalvidor.game.dms.common.DMSGameEngineBehavior;
import com.zalvidor.bellebex.Boostrap;
import com.zalvidor.bellebex.PlatformSDK;
import com.zalvidor.bellebex.delegate.GameActivityDelegate;
import com.zalvidor.bellebex.delegate.GameEngineStateProvider;
import com.zalvidor.bellebex.gamedata.DmsGameData;
import com.zalvidor.service.AidlServiceManager;

public class DMSGameActivity extends UnityPlayerActivity implements GameEngineStateProvider {
    private static final String TAG = "DMSGameActivity";
    private GameActivityDelegate delegate;
    private final DmsGameData gameData = new DmsGameData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Filled first: the hook type check and the log below read it, and the engine behavior
        // holds this same object.
        this.gameData.init(getIntent());
        this.gameData.setWxAppId("YOUR_WECHAT_APP_ID");
        this.delegate = new GameActivityDelegate(this, new DMSGameEngineBehavior(this.gameData), this);
        LogUtil.print(TAG, "onCreate GameData = " + this.gameData);
        String filesDir = getApplication().getApplicationContext().getFilesDir().getPath();
        // Any hook type other than UseApkVersion loads the native library from the app's files
        // directory, before the Unity activity's own onCreate.
        if (this.gameData.getHookType() != HookType.UseApkVersion.ordinal()) {
            Boostrap.InitNativeLibBeforeUnityPlay(filesDir, true);
        }
        initGameSDK();
        super.onCreate(savedInstanceState);
        this.delegate.onCreate(savedInstanceState);
    }

    /**
     * Fills the process-wide PlatformSDK fields before SDKHub is initialised and told the game has
     * been entered; onCreate calls this before super.onCreate.
     */
    void initGameSDK() {
        // The game process's provider and project behaviour share one binding to the main process.
        AidlServiceManager aidlServiceManager = new AidlServiceManager();
        PlatformSDK.dataProvider = new RemoteProvider(aidlServiceManager);
        PlatformSDK.projectBehavior = new CommonProjectBehavior(aidlServiceManager);
        SDKHub.getInstance().init(this);
        SDKHub.getInstance().enterGame();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.delegate.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The delegate writes to outState before the superclass saves it, the reverse of the order
        // used in the other callbacks.
        this.delegate.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        this.delegate.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.delegate.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.delegate.onDestroy();
        SDKHub.getInstance().onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.delegate.onResume();
        SDKHub.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.delegate.onPause();
        SDKHub.getInstance().onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.delegate.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.delegate.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKHub.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.delegate.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.delegate.onActivityResult(requestCode, resultCode, data);
        SDKHub.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isGameEngineReadyForEvents() {
        return true;
    }
}
