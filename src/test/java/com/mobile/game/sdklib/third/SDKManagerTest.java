/*
 * Uses a recording Probe delegate to check SDKManager's routing. startInit calls init on
 * registered delegates except the keys it is told to skip. Events, lifecycle, activity-result and
 * permission callbacks then reach only delegates whose init succeeded. The delegate map is static,
 * so setUp empties it before each test.
 */
package com.mobile.game.sdklib.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {

    /** A delegate that can init when it has a key and records what reaches it. */
    static class Probe extends IThirdSDKDelegate {
        final List<String> calls = new ArrayList<>();
        String key;

        Probe(String... params) {
            super(RuntimeEnvironment.getApplication(), params);
        }

        @Override
        protected void formatParams(Context context, String... params) {
            // The first constructor parameter, if any, becomes the key; with none, the key stays
            // null and isCanInit is false.
            key = params.length > 0 ? params[0] : null;
        }

        @Override
        protected void preInit(Context context) {
        }

        @Override
        public boolean isCanInit() {
            return key != null;
        }

        @Override
        public void init(Context context) {
            calls.add("init");
            // Init is always recorded, but success follows only when a key was given, which is
            // what separates "ready" from "idle".
            isInitSuccess = isCanInit();
        }

        @Override
        public void onEvent(Context context, SDKEvent event, String... args) {
            calls.add(event + Arrays.toString(args));
        }

        @Override
        public void onActivityLifeCycleEvent(Activity activity, Lifecycle.Event event, Object... params) {
            // Records the lifecycle event with the count of extra params: ON_CREATE carries the
            // saved Bundle and shows /1, while the rest show /0.
            calls.add(event + "/" + params.length);
        }

        @Override
        public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
            calls.add("result " + requestCode);
        }

        @Override
        public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
            calls.add("permissions " + requestCode);
        }
    }

    private final SDKManager manager = SDKManager.getInstance();

    @Before
    public void setUp() {
        SDKManager.SDK_DELEGATE_MAP.clear();
    }

    @Test
    public void eventsAndActivityCallbacksReachOnlyInitialisedDelegates() {
        Probe ready = new Probe("k");
        Probe idle = new Probe();
        Probe skipped = new Probe("k");
        // Registered without a key, this probe ends up under its class name, as findDelegateByKey
        // below shows.
        manager.register("ready", ready).register("idle", idle).register(skipped);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The extra argument names a key to leave out, so "skipped" is never initialised and
        // receives nothing. "idle" gets init, but because it fails init it gets no events.
        manager.startInit(activity, Probe.class.getName());
        manager.onEvent(activity, SDKEvent.LOGIN, "u1");
        manager.onEvent(RuntimeEnvironment.getApplication(), SDKEvent.LOGOUT);
        // An event with a null context reaches no delegate.
        manager.onEvent(null, SDKEvent.REGISTER, "dropped");
        manager.onActivityCreate(activity, new Bundle());
        manager.onActivityStart(activity);
        manager.onActivityResume(activity);
        manager.onActivityPause(activity);
        manager.onActivityStop(activity);
        manager.onActivityDestroy(activity);
        manager.onActivityResult(activity, 7, Activity.RESULT_OK, null);
        manager.onRequestPermissionsResult(activity, 9, new String[0], new int[0]);

        assertEquals(Arrays.asList("init", "LOGIN[u1]", "LOGOUT[]", "ON_CREATE/1", "ON_START/0",
                "ON_RESUME/0", "ON_PAUSE/0", "ON_STOP/0", "ON_DESTROY/0", "result 7", "permissions 9"), ready.calls);
        assertEquals(Collections.singletonList("init"), idle.calls);
        assertTrue(skipped.calls.isEmpty());
        assertEquals(skipped, manager.findDelegateByKey(Probe.class.getName()));
        // The manifest's DEFAULT_GAME_REPORT_KEY (0) was read; an absent entry would leave -1.
        assertEquals(0, manager.getGameReportKey());
    }

    @Test
    public void extFiltersRegisteredKeys() {
        Probe umeng = new Probe("k");
        Probe other = new Probe("k");
        // The probe under BaiDuDelegate has no key, so it fails init.
        manager.register("UmengDelegate", umeng).register("Other", other).register("BaiDuDelegate", new Probe());
        manager.startInit(Robolectric.buildActivity(Activity.class).setup().get());
        IDelegateFilter initialised = delegate -> delegate.isInitSuccess;

        // Returns only the keys of initialised delegates, in registration order.
        assertEquals(Arrays.asList("UmengDelegate", "Other"), SDKManagerExt.findKeysByFilter(initialised));
        // With no keys given, the check passes because some delegate passes the filter. Naming
        // BaiDuDelegate fails, since that delegate did not initialise, and an explicit empty key
        // array also fails.
        assertTrue(SDKManagerExt.isFilterKeysImport(initialised));
        assertFalse(SDKManagerExt.isFilterKeysImport(initialised, "BaiDuDelegate"));
        assertFalse(SDKManagerExt.isFilterKeysImport(initialised, new String[0]));
        assertFalse(SDKManagerExt.isFilterKeysImport(delegate -> false));
        // Filtering leaves the registered map untouched.
        assertEquals(3, SDKManager.SDK_DELEGATE_MAP.size());
    }
}
