// Stand-in for Flutter's io.flutter.embedding.engine.dart.DartExecutor. No Dart VM runs here: the
// executor's messenger hands what native code sends on a channel to whoever listens on that channel
// on the Dart side, in the same process, and records it; the Dart side (a host or test playing
// Dart's part, through getDartMessenger) calls the handlers native code registered.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor {
  private final List<String> sent = new ArrayList<>();
  private final Side nativeSide = new Side(sent);
  private final Side dartSide = new Side(null);
  private boolean executingDart;

  public DartExecutor() {
    nativeSide.peer = dartSide;
    dartSide.peer = nativeSide;
  }

  /** Notes the entry point in the record; a second call is ignored, as on a running isolate. */
  public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
    if (executingDart) return;
    executingDart = true;
    sent.add("entrypoint: " + dartEntrypoint.pathToBundle + " " + dartEntrypoint.dartEntrypointFunctionName);
  }

  public BinaryMessenger getBinaryMessenger() {
    return nativeSide;
  }

  /** Host side: the messenger of Dart's part, whose MethodChannels reach native handlers. */
  public BinaryMessenger getDartMessenger() {
    return dartSide;
  }

  /** Host side: each line is "channel: method arguments" of a message native code sent. */
  public List<String> getSent() {
    return sent;
  }

  public static class DartEntrypoint {
    public final String pathToBundle;
    public final String dartEntrypointFunctionName;

    public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
      this.pathToBundle = pathToBundle;
      this.dartEntrypointFunctionName = dartEntrypointFunctionName;
    }
  }

  private static final MethodChannel.Result NO_REPLY = new MethodChannel.Result() {
    @Override public void success(Object result) {}
    @Override public void error(String errorCode, String errorMessage, Object errorDetails) {}
    @Override public void notImplemented() {}
  };

  private static class Side implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final List<String> log;
    private Side peer;

    Side(List<String> log) {
      this.log = log;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
      if (handler != null) handlers.put(channel, handler);
      else handlers.remove(channel);
    }

    @Override
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result callback) {
      if (log != null) log.add(channel + ": " + call.method + " " + call.arguments);
      // Unlike Flutter, where channel messages arrive asynchronously, the peer's handler runs here
      // on the calling thread, so the callback can fire before invokeMethod returns.
      MethodChannel.MethodCallHandler handler = peer.handlers.get(channel);
      // As with a real engine, a call nobody handles on the other side answers notImplemented.
      if (handler != null) handler.onMethodCall(call, callback != null ? callback : NO_REPLY);
      else if (callback != null) callback.notImplemented();
    }
  }
}
