// Stand-in for Flutter's io.flutter.embedding.engine.systemchannels.LifecycleChannel: sends the
// app's lifecycle state to Dart on "flutter/lifecycle" (recorded by the engine's messenger).
package io.flutter.embedding.engine.systemchannels;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

public class LifecycleChannel {
  private final MethodChannel channel;

  public LifecycleChannel(DartExecutor dartExecutor) {
    // Flutter sends each state as a plain string message; here each state is a method name.
    channel = new MethodChannel(dartExecutor.getBinaryMessenger(), "flutter/lifecycle");
  }

  public void appIsResumed() {
    channel.invokeMethod("AppLifecycleState.resumed", null, null);
  }

  public void appIsPaused() {
    channel.invokeMethod("AppLifecycleState.paused", null, null);
  }
}
