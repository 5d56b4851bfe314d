// Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger. With no Dart VM here, messages
// are MethodCalls handed over in-process instead of encoded bytes (see DartExecutor).
package io.flutter.plugin.common;

public interface BinaryMessenger {
  /** Sets (or, with null, removes) the handler for calls the other side makes on channel. */
  void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

  /** Sends call on channel to the other side; callback (may be null) gets its answer. */
  void invokeMethod(String channel, MethodCall call, MethodChannel.Result callback);
}
