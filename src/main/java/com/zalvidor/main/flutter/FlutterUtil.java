/*
 * Prepares the Flutter loader, starts a new engine on the bundle's main entrypoint and leaves that
 * engine in FlutterEngineCache for an activity to attach.
 */
package com.zalvidor.main.flutter;

import android.content.Context;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.loader.FlutterLoader;

/**
 * Builds the app's own Flutter engine (Dart's "main") at start and caches it under ENGINE_ID, where
 * the launcher picks it up.
 */
public class FlutterUtil {
    public static final String ENGINE_ID = "app_engine";

    public static void buildFlutterEngine(Context context) {
        FlutterLoader loader = FlutterInjector.instance().flutterLoader();
        // startInitialization runs only once per process. ensureInitializationComplete then blocks
        // until loading ends, and findAppBundlePath needs that.
        if (!loader.initialized()) {
            loader.startInitialization(context.getApplicationContext());
        }
        loader.ensureInitializationComplete(context.getApplicationContext(), null);
        FlutterEngine engine = new FlutterEngine(context.getApplicationContext());
        engine.getDartExecutor().executeDartEntrypoint(new DartExecutor.DartEntrypoint(loader.findAppBundlePath(), "main"));
        // Dart is already running at this point; put replaces any engine cached under the same id.
        FlutterEngineCache.getInstance().put(ENGINE_ID, engine);
    }
}
