// Stand-in for Flutter's io.flutter.embedding.engine.loader.FlutterLoader: no native library or
// Dart snapshot is loaded here; it keeps the two-step start and names the assets folder.
package io.flutter.embedding.engine.loader;

import android.content.Context;

public class FlutterLoader {
  private boolean started;
  private boolean initialized;

  public boolean initialized() {
    return initialized;
  }

  public void startInitialization(Context applicationContext) {
    started = true;
  }

  public void ensureInitializationComplete(Context applicationContext, String[] args) {
    // There is no main-thread check here; Flutter's also throws when called off the main thread.
    if (!started) {
      throw new IllegalStateException("ensureInitializationComplete must be called after startInitialization");
    }
    initialized = true;
  }

  public String findAppBundlePath() {
    return "flutter_assets";
  }
}
