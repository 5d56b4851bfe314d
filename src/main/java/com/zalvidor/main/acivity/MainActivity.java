/*
 * Hosts the cached Flutter engine in a plain Activity and wires this process's SDK singletons to
 * it. onCreate attaches the view, registers the two method-channel handlers, then initialises
 * SDKHub and then SDKManager. Every later lifecycle, permission and activity-result callback goes
 * to SDKHub after the framework's own handling.
 */
package com.zalvidor.main.acivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mobile.game.cloud.sdk.SDKHub;
import com.mobile.game.sdklib.third.SDKManager;
import com.zalvidor.main.flutter.FlutterUtil;
import com.zalvidor.main.flutter.SDKPlugin;
import com.zalvidor.main.flutter.VibrationPlugin;

import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

/**
 * The main process's launcher: shows the app's Flutter UI from the engine BaseApplication built,
 * serves its SDK and vibration channels (SDKPlugin, VibrationPlugin) and binds SDKHub to itself
 * and its lifecycle, as the game activity does. The delegates BaseApplication registers live in
 * this process (the game reports to them through YtGameService), so they are initialised here.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine must already be cached under ENGINE_ID by FlutterUtil.buildFlutterEngine;
        // this only reads the cache and never builds an engine.
        FlutterEngine engine = FlutterEngineCache.getInstance().get(FlutterUtil.ENGINE_ID);
        FlutterView flutterView = new FlutterView(this);
        flutterView.attachToFlutterEngine(engine);
        setContentView(flutterView);
        // Both handlers are set on the engine's messenger; VibrationPlugin uses this activity only
        // to fetch the Vibrator.
        SDKPlugin.registerWith(this, engine.getDartExecutor().getBinaryMessenger());
        VibrationPlugin.registerWith(this, engine.getDartExecutor().getBinaryMessenger());
        // SDKHub is bound to this activity before SDKManager starts its own init.
        SDKHub.getInstance().init(this);
        SDKManager.getInstance().startInit(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each forward runs after super, so SDKHub sees the activity already in its new state.
        SDKHub.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKHub.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKHub.getInstance().onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKHub.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKHub.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
