/*
 * Creates one Flutter engine per process, runs its Dart entrypoint cloudSdkMain, attaches the
 * bridge channel and the Pigeon native API to its messenger, and caches it under ENGINE_ID. init
 * must run before appContext or getEngine is read.
 */
package com.auto.cloud.engine

import android.app.Application
import android.content.Context
import com.auto.cloud.bridge.FlutterBridge
import com.auto.cloud.bridge.NativeApiImpl
import com.auto.cloud.bridge.generated.NativeSdkApi
import io.flutter.FlutterInjector
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor

object EngineManager {
    const val ENGINE_ID = "cloud_sdk_engine"
    
    lateinit var appContext: Context
    
    private var engine: FlutterEngine? = null
    
    fun init(context: Context) {
        appContext = context.applicationContext
        // appContext is assigned before this guard, so repeated calls refresh it but never build a
        // second engine.
        if (engine != null) return // 避免重复初始化
        
        val loader = FlutterInjector.instance().flutterLoader()
        
        // 确保本地引擎初始化
        if (!loader.initialized()) {
            loader.startInitialization(context.applicationContext as Application)
        }
        // Blocks until loading finishes, so findAppBundlePath below returns a usable path.
        loader.ensureInitializationComplete(context.applicationContext, null)
        
        val bundlePath = loader.findAppBundlePath()
        engine = FlutterEngine(context.applicationContext)
        
        // 启动 Dart 隔离环境
        engine!!.dartExecutor.executeDartEntrypoint(
            DartExecutor.DartEntrypoint(bundlePath, "cloudSdkMain")
        )

        // 注册 Platform Channels (桥接)
        val messenger = engine!!.dartExecutor.binaryMessenger

        // 注册 Flutter 桥接 channel
        FlutterBridge.init(messenger)

        // 注册 Pigeon native API（接收 Dart 调用）
        NativeSdkApi.setUp(messenger, NativeApiImpl())
        
        // 缓存引擎
        FlutterEngineCache.getInstance().put(ENGINE_ID, engine)
    }
    
    /**
     * Throws rather than returning null when init has not run.
     */
    fun getEngine(): FlutterEngine = engine ?: throw UninitializedPropertyAccessException("engine")
}
