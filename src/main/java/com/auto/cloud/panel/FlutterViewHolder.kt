/*
 * Keeps one process-wide FlutterView attached to the EngineManager engine; init must run before
 * get, and repeated init calls keep the first view.
 */
package com.auto.cloud.panel

import android.content.Context
import com.auto.cloud.engine.EngineManager
import io.flutter.embedding.android.FlutterView

object FlutterViewHolder {
    private var flutterView: FlutterView? = null

    fun init(context: Context) {
        if (flutterView != null) return
        flutterView = FlutterView(context).apply {
            attachToFlutterEngine(EngineManager.getEngine())
        }
    }

    fun get(): FlutterView = requireNotNull(flutterView)
}
