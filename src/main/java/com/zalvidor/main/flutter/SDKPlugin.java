/*
 * Bridges a Flutter method channel to the SDKHub singleton. registerWith attaches a new handler to
 * the channel, and each incoming call name either sets SDKHub's official and cloud flags, passes a
 * config string on, or opens a login view or cloud panel. Every handled call replies true once
 * SDKHub has been called. Flag and config changes are also passed to YtGameService so it sees the
 * same values. Unknown names get notImplemented.
 */
package com.zalvidor.main.flutter;

import android.app.Activity;

import com.mobile.game.cloud.sdk.SDKHub;
import com.bellebex.commonlib.utils.LogUtil;
import com.zalvidor.service.YtGameService;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class SDKPlugin implements MethodChannel.MethodCallHandler {
  private static final String CHANNEL = "com.zalvidor.bellebex/sdk.config";
  private static final String TAG = "SDKPlugin";

  private final Activity activity;

  private SDKPlugin(Activity activity) {
    this.activity = activity;
  }

  /**
   * The channel object is not stored; the handler stays attached to the messenger under CHANNEL.
   */
  public static SDKPlugin registerWith(Activity activity, BinaryMessenger messenger) {
    SDKPlugin plugin = new SDKPlugin(activity);
    MethodChannel channel = new MethodChannel(messenger, CHANNEL);
    channel.setMethodCallHandler(plugin);
    return plugin;
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    switch (call.method) {
      case "updateSDKConfig": {
        // Boolean.TRUE.equals makes a missing, null or non-boolean argument count as false, so a
        // call carrying only useOfficialSDK: true passes useCloudSDK=false to SDKHub.
        boolean useOfficialSDK = Boolean.TRUE.equals(call.argument("useOfficialSDK"));
        boolean useCloudSDK = Boolean.TRUE.equals(call.argument("useCloudSDK"));
        SDKHub.getInstance().updateSDKConfig(useOfficialSDK, useCloudSDK);
        // The values sent on are read back from SDKHub after the update rather than taken from the
        // arguments, so YtGameService gets whatever SDKHub now holds.
        YtGameService.notifyUpdateSDKConfig(
            SDKHub.getInstance().getUseOfficialSDK(),
            SDKHub.getInstance().getUseCloudSDK());
        LogUtil.print(TAG, "updateSDKConfig useOfficialSDK=" + useOfficialSDK
            + " useCloudSDK=" + useCloudSDK);
        result.success(true);
        break;
      }
      case "setupCloudSession": {
        SDKHub.getInstance().setUseCloudSDK(true);
        // The cloud flag is set before the config is applied, and null arguments are passed as an
        // empty string.
        SDKHub.getInstance().applyCloudConfig(call.arguments != null ? call.arguments.toString() : "");
        result.success(true);
        break;
      }
      case "openAccountLogin": {
        SDKHub.getInstance().setUseOfficialSDK(true);
        SDKHub.getInstance().showGameAccountSDKView(call.arguments != null ? call.arguments.toString() : "");
        result.success(true);
        break;
      }
      case "pushCloudConfig": {
        SDKHub.getInstance().updateConfig(call.arguments.toString());
        YtGameService.notifyUpdateConfig(call.arguments.toString());
        result.success(true);
        break;
      }
      case "openCloudPanel": {
        // 打开云手游SDK面板
        String panelPath = call.argument("path");
        // call.argument returns null when the argument map has no path key, and that null is
        // passed on unchanged.
        SDKHub.getInstance().showCloudSDKPanel(activity, panelPath);
        result.success(true);
        break;
      }
      default:
        // notImplemented makes the Dart side's invokeMethod fail with MissingPluginException.
        result.notImplemented();
        break;
    }
  }
}
