// Stand-in for Flutter's io.flutter.embedding.engine.FlutterEngine: an engine with no Dart VM, made
// of its DartExecutor (the in-process messenger) and the lifecycle channel.
package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.systemchannels.LifecycleChannel;

public class FlutterEngine {
  private final DartExecutor dartExecutor = new DartExecutor();
  private final LifecycleChannel lifecycleChannel = new LifecycleChannel(dartExecutor);

  /**
   * The context is ignored here; Flutter's constructor starts the native engine with it.
   */
  public FlutterEngine(Context context) {
  }

  public DartExecutor getDartExecutor() {
    return dartExecutor;
  }

  public LifecycleChannel getLifecycleChannel() {
    return lifecycleChannel;
  }
}
