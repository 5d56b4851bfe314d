// Stand-in for Flutter's io.flutter.embedding.android.FlutterView: a plain FrameLayout where
// Flutter would draw, tied to the engine it is attached to.
package io.flutter.embedding.android;

import android.content.Context;
import android.widget.FrameLayout;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterView extends FrameLayout {
  private FlutterEngine flutterEngine;

  public FlutterView(Context context) {
    super(context);
  }

  public void attachToFlutterEngine(FlutterEngine flutterEngine) {
    // Only keeps the reference, where Flutter's also connects rendering and input to the engine.
    this.flutterEngine = flutterEngine;
  }

  public FlutterEngine getAttachedFlutterEngine() {
    return flutterEngine;
  }
}
