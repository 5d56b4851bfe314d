/*
 * Keeps LogUtil's on/off switch across restarts by whether a marker file exists in the app's files
 * directory. init must run first: it fixes the marker location and loads the switch, and
 * setEnabledAndPersist throws until it has. A toggle changes memory at once and updates the marker
 * on a background thread.
 */
package com.bellebex.commonlib.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * 日志开关配置中心。
 *
 * 机制：用「标记文件是否存在」持久化用户选择。
 * - 存在 → 开启日志；不存在 → 关闭（等价 LogUtil.setEnabled）。
 * - 用户打开/关闭后立即在内存生效，并在子线程更新持久化标记。
 *
 * 存储路径：{filesDir}/local_log_enabled
 */
public final class LocalLogConfig {

    /** 持久化标记文件名。 */
    private static final String MARKER_NAME = "local_log_enabled";

    private static final String TAG = "LocalLogConfig";

    /** 标记文件句柄；null 表示尚未初始化。 */
    private static File markerFile;

    /** 串行化标记文件写入，避免快速切换时出现并发写。 */
    private static final Object FILE_WRITE_LOCK = new Object();

    private LocalLogConfig() { }

    /**
     * 应用冷启动调用。读取磁盘标记并预设 LogUtil 内存开关。
     * 需在 Application 中调用，之前的日志不会输出。
     */
    public static synchronized void init(Context context) {
        if (markerFile != null) {
            return; // 重复初始化直接跳过
        }
        markerFile = new File(context.getFilesDir(), MARKER_NAME);
        LogUtil.setEnabled(markerFile.isFile());
    }

    /**
     * 设置开关并持久化。
     *
     * @param enabled true 开启，false 关闭
     */
    public static synchronized void setEnabledAndPersist(boolean enabled) {
        if (markerFile == null) {
            throw new IllegalStateException("LocalLogConfig must be initialized in Application");
        }
        LogUtil.setEnabled(enabled);
        File target = markerFile;
        // The thread writes LogUtil.isEnabled() as read under FILE_WRITE_LOCK rather than the
        // captured argument, and the lock makes writes run one at a time, so after rapid toggles
        // the last write matches the in-memory switch.
        new Thread(() -> {
            synchronized (FILE_WRITE_LOCK) {
                persist(target, LogUtil.isEnabled());
            }
        }, "local-log-writer").start();
    }

    private static void persist(File markerFile, boolean enabled) {
        try {
            if (markerFile.exists() && !markerFile.isFile()) {
                throw new IOException("日志标记路径不是普通文件");
            }
            if (enabled) {
                // createNewFile returns false when the file already exists, so failure is raised
                // only if no regular file is there afterwards; deletion likewise fails only if the
                // marker still exists.
                if (!markerFile.createNewFile() && !markerFile.isFile()) {
                    throw new IOException("创建日志标记文件失败");
                }
            } else {
                if (!markerFile.delete() && markerFile.exists()) {
                    throw new IOException("删除日志标记文件失败");
                }
            }
        } catch (IOException | SecurityException e) {
            LogUtil.printExceptionInfo(TAG, "保存日志开关失败，enabled=" + enabled, e);
        }
    }
}
