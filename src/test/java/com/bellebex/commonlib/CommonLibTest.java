/*
 * Exercises the shared utility library under Robolectric, one behaviour per test. The tests cover
 * log switching, hashing and deletion, device ids, permission flows, crash filtering, clipboard
 * and media saving, ABI detection, the navigation bar and status-line formatting. Tests create
 * real files in the app's files dir and set shadow state to steer the utilities, such as granted
 * permissions, installed packages and content streams. Tests that change static state put it back
 * at the end.
 */
package com.bellebex.commonlib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.pm.PackageInfo;
import android.provider.MediaStore;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.bellebex.commonlib.manager.STPermissionManager;
import com.bellebex.commonlib.permission.IPermissionCallBack;
import com.bellebex.commonlib.permission.PermissionUtil;
import com.bellebex.commonlib.utils.*;
import com.meltatia.org.apache.http.ProtocolVersion;
import com.meltatia.org.apache.http.StatusLine;
import com.meltatia.org.apache.http.message.LineFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommonLibTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates missing parent directories, writes the text in the platform charset and returns the
     * file for chaining.
     */
    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
        return file;
    }

    @Test
    public void localLogSwitchFollowsMarkerFileAndLevelFilter() throws Exception {
        // The marker must exist before init, which reads it to switch logging on.
        new File(app.getFilesDir(), "local_log_enabled").createNewFile();
        LocalLogConfig.init(app);
        assertTrue(LogUtil.isEnabled());
        // At WARN the DEBUG line is filtered out, while the print without a level still reaches
        // the "Game" tag as "tag | message".
        LogUtil.setCurrentLevel(LogLevel.WARN);
        LogUtil.print(LogLevel.DEBUG, "T", "dropped");
        LogUtil.print("T", "kept");
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Game")) lines.add(item.msg);
        assertTrue(lines.contains("T | kept"));
        assertFalse(lines.contains("T | dropped"));
        LocalLogConfig.setEnabledAndPersist(false);
        assertFalse(LogUtil.isEnabled());
        File marker = new File(app.getFilesDir(), "local_log_enabled");
        // The marker may be deleted after setEnabledAndPersist returns, so this polls up to 50 ×
        // 20 ms = 1 s.
        for (int i = 0; i < 50 && marker.exists(); i++) Thread.sleep(20);
        assertFalse(marker.exists());
        // Restores the lowest level so later tests' logs are not filtered.
        LogUtil.setCurrentLevel(LogLevel.TRACE);
    }

    @Test
    public void deleteFileRemovesDirectoryTreeAndHashesMatch() throws Exception {
        File dir = new File(app.getFilesDir(), "tree");
        File a = write(new File(dir, "a.txt"), "abc");
        write(new File(dir, "sub/b.txt"), "abc");
        // Both calls give the same digest, but getStrMD5 gives lower-case hex and getFileMD5
        // upper-case.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.getStrMD5("abc"));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", MD5Util.getFileMD5(a));
        // Keys are file paths relative to the second argument with "pkg" in front. The sub
        // directory gets no entry of its own, so there are two.
        Map<String, String> md5 = MD5Util.getDirMD5(dir.getPath(), dir.getPath(), "pkg");
        assertEquals(2, md5.size());
        assertEquals("900150983CD24FB0D6963F7D28E17F72", md5.get("pkg/sub/b.txt"));
        FileUtil.deleteFile(dir);
        assertFalse(dir.exists());
    }

    @Test
    public void deviceIdIsPersistentOrDerivedFromOaid() {
        DeviceUtil.setOaid("unknown");
        // With "unknown" as oaid the id is the persisted "And_device_" one, so a second call
        // returns it again.
        String id = DeviceUtil.getDeviceId(app);
        assertTrue(id.startsWith("And_device_"));
        assertEquals(id, DeviceUtil.getDeviceId(app));
        String oaid = "0123456789abcdef0123456789abcdef";
        DeviceUtil.setOaid(oaid);
        // With a 32-char oaid the id is the oaid plus 16 more characters; with this oaid, those
        // equal both its first and its last 16.
        assertEquals(oaid + "0123456789abcdef", DeviceUtil.getDeviceId(app));
        DeviceUtil.setOaid("");
    }

    /**
     * Records answers in order, so one assert shows that each request got exactly one answer.
     */
    private static class Recorder implements IPermissionCallBack {
        final List<String> calls = new ArrayList<>();
        @Override public void onGranted() { calls.add("granted"); }
        @Override public void onDenied() { calls.add("denied"); }
        @Override public void onDeniedForever() { calls.add("forever"); }
    }

    @Test
    public void permissionRequestsReportGrantedAndDenied() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder recorder = new Recorder();
        String permission = Manifest.permission.RECORD_AUDIO;
        PermissionUtil.requestPermissionWithLogic(activity, permission, "t", "m", "", "", recorder);
        // The request code PermissionUtil chose, read from the shadow activity so the results
        // below match it.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // A denial with no rationale to show means "don't ask again".
        PermissionUtil.onRequestPermissionsResult(code, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED}, activity);
        // The callback is gone after one answer.
        PermissionUtil.onRequestPermissionsResult(code, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED}, activity);
        shadowOf(app).grantPermissions(permission);
        // With the permission now held, this request answers granted at once, with no result
        // round.
        PermissionUtil.requestPermissionWithLogic(activity, permission, "t", "m", "", "", recorder);
        assertEquals(List.of("forever", "granted"), recorder.calls);

        boolean[] finished = {false};
        STPermissionManager manager = new STPermissionManager(activity, () -> finished[0] = true);
        assertTrue(manager.hasPermissionsToApply());
        // A new manager lists which of its permissions are missing, in order; here both are
        // missing.
        assertEquals(List.of(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE), manager.notGrantedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFalse(manager.hasPermissionsToApply());
        // Nothing is left to ask, so requestPermissions calls the finish callback before
        // returning.
        manager.requestPermissions();
        assertTrue(finished[0]);
    }

    @Test
    public void crashHandlerSwallowsListedSystemExceptionsOnly() {
        List<Throwable> passed = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A recording default handler catches whatever CrashHandler passes on; finally restores
        // the previous one for the runner.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed.add(e));
        try {
            CrashHandler handler = CrashHandler.getInstance();
            // A throwable with this listed message is swallowed, and any other one is passed on
            // unchanged.
            handler.uncaughtException(Thread.currentThread(), new RuntimeException("IApplicationThread died"));
            assertTrue(passed.isEmpty());
            RuntimeException other = new RuntimeException("boom");
            handler.uncaughtException(Thread.currentThread(), other);
            assertEquals(List.of(other), passed);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void clipboardImageSavingAndInstalledApps() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonUtil.setPasteboardText(activity, "copied");
        // Idled so that any work the copy posted runs before the text is read back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("copied", CommonUtil.getClipboardText(activity));

        // A missing source file gives false.
        assertFalse(CommonUtil.saveImageToSystemMedia(activity, new File(app.getFilesDir(), "none.jpg").getPath()));
        File image = write(new File(app.getFilesDir(), "shot.jpg"), "jpeg");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The stream is registered for the URI the insert yields (id 1), and the file's bytes land
        // in it.
        shadowOf(app.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);
        assertTrue(CommonUtil.saveImageToSystemMedia(activity, image.getPath()));
        assertEquals("jpeg", saved.toString());

        assertFalse(AppInfoUtils.WxInstalled(app));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(info);
        // WxInstalled turns true only once a package with that name is in the package manager.
        assertTrue(AppInfoUtils.WxInstalled(app));
    }

    @Test
    public void abiIsReadFromTheBundledLibrary() throws Exception {
        // nativeLibraryDir is pointed at a writable folder so that a libfmod.so can be placed
        // there.
        app.getApplicationInfo().nativeLibraryDir = new File(app.getFilesDir(), "lib").getPath();
        File lib = new File(app.getApplicationInfo().nativeLibraryDir, "libfmod.so");
        lib.getParentFile().mkdirs();
        // Copies the host's /bin/ls in as the library, so the expected arm64-v8a depends on the
        // machine running the test.
        Files.copy(new File("/bin/ls").toPath(), lib.toPath());
        AbiUtil.flag = false;
        AbiUtil.getApkLoadAbiTypeString(app);
        assertEquals("arm64-v8a", AbiUtil.abiStr);
    }

    @Test
    public void navigationBarIsHiddenOnCreate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Constructing NavigationBar sets the flags, and idling runs any posted part. Only the two
        // bits are compared.
        new NavigationBar(activity);
        shadowOf(Looper.getMainLooper()).idle();
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN,
                flags & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN));
    }

    @Test
    public void statusLineIsFormatted() {
        StatusLine line = new StatusLine(new ProtocolVersion("HTTP", 1, 1), 200, "OK");
        // formatStatusLine makes its own buffer when given null, and the result is version, code
        // and reason joined by single spaces.
        assertEquals("HTTP/1.1 200 OK", LineFormatter.DEFAULT.formatStatusLine(null, line).toString());
    }
}
