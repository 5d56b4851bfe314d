/*
 * Lets two simulated processes share one JVM. Whenever enter changes process, it swaps a fixed set
 * of static singletons and GameSDKHelper's instance fields. It also routes each service's binder
 * calls into the service's process. Construct it before any activity, call bind for each service
 * before its clients connect, and call end in teardown; hub reads a process's SDKHub without
 * staying in it.
 */
package com.zalvidor.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.auto.cloud.api.CloudCallbackManager;
import com.game.sdk.lib.GameSDKHelper;
import com.mobile.game.cloud.sdk.SDKHub;
import com.zalvidor.main.Host;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;

/**
 * The host's part for the app's main and ":game" processes, which Robolectric runs in one JVM.
 * Each process keeps its own EventBus, SDKHub, LocalBroadcastManager and cloud callback (statics a
 * real process has to itself), so the game's re-posted events do not reach the main process's
 * subscribers and loop, and its own GameSDKHelper state. The game process, when first entered,
 * starts as a new process does: named in ActivityManager, with fresh state, and its Application's
 * onCreate. The system's part of binding: a service is created and bound in its process when its
 * first client connects, its binder handed to the clients, and each call through that binder runs
 * in the service's process, marshalled as between processes.
 */
public final class TwoProcesses {
    /**
     * Indexes into saved and state.
     */
    public static final int MAIN = 0, GAME = 1;
    /**
     * Index 0 must stay the EventBus field, since the constructor clears it by position; a missing
     * field fails class initialisation through field().
     */
    private static final Field[] STATICS = {field(EventBus.class, "defaultInstance"), field(SDKHub.class, "instance"),
            field(LocalBroadcastManager.class, "mInstance"), field(CloudCallbackManager.class, "callback")};

    private final Application app;
    /** The statics of the process not running; a new process makes its own when first used. */
    private final Object[][] saved = {new Object[STATICS.length], new Object[STATICS.length]};
    /**
     * Per process, GameSDKHelper's instance field values in declared-field order; an empty list
     * means that process has not been left yet.
     */
    private final List<List<Object>> state = new ArrayList<>(List.of(new ArrayList<>(), new ArrayList<>()));
    /**
     * Set on the first entry into GAME, so its Application's onCreate runs once.
     */
    private boolean gameStarted;
    /**
     * Each service class's routing binder, for binder().
     */
    private final Map<Class<?>, IBinder> binders = new HashMap<>();
    private int current = MAIN;

    public TwoProcesses(Application app) {
        this.app = app;
        Host.refuseExit();
        try {
            // The main process starts with an EventBus of its own: the JVM's holds earlier tests' subscribers.
            STATICS[0].set(null, null);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        // Off, so a connection is delivered through the main looper rather than inside
        // bindService.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(false);
    }

    /** Runs on in process p; returns the process it left. */
    public int enter(int p) {
        int was = current;
        // Entering the current process changes nothing and runs no onCreate.
        if (p != current) {
            try {
                for (int i = 0; i < STATICS.length; i++) {
                    // Saves the leaving process's statics and installs the entered one's. GAME's
                    // slots start null, so its first entry clears them all.
                    saved[current][i] = STATICS[i].get(null);
                    STATICS[i].set(null, saved[p][i]);
                }
                swapSingletons(p);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            current = p;
            // ":game" is appended to the package name for GAME. The one running process is
            // reported with this JVM's pid, so process-name lookups see the entered process.
            String name = app.getPackageName() + (p == GAME ? ":game" : "");
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
                    List.of(new ActivityManager.RunningAppProcessInfo(name, Process.myPid(), new String[]{app.getPackageName()})));
            if (p == GAME && !gameStarted) {
                gameStarted = true;
                // Runs after the swap, so whatever the Application's onCreate sets up lands in the
                // game's statics.
                app.onCreate();
            }
        }
        // Callers pass this back to enter to return, as hub and bind do.
        return was;
    }

    /** Keeps GameSDKHelper's fields of the process left; the one entered gets its own, or a new one's. */
    private void swapSingletons(int p) throws ReflectiveOperationException {
        Object helper = GameSDKHelper.getInstance();
        state.get(current).clear();
        // Until the entered process has been left once, it has no saved values and takes those of
        // a newly constructed helper.
        boolean fresh = state.get(p).isEmpty();
        Constructor<?> make = helper.getClass().getDeclaredConstructor();
        make.setAccessible(true);
        Object other = fresh ? make.newInstance() : null;
        // k walks the saved list in step with the fields, so saving and restoring must skip the
        // same fields in the same order.
        int k = 0;
        for (Field f : helper.getClass().getDeclaredFields()) {
            // A lazy receiver is bound to its owner: both processes make theirs from the one owner.
            if (Modifier.isStatic(f.getModifiers()) || f.getType() == Lazy.class) continue;
            f.setAccessible(true);
            state.get(current).add(f.get(helper));
            f.set(helper, fresh ? f.get(other) : state.get(p).get(k++));
        }
    }

    /** Both processes end: the next test's app starts with a new EventBus and SDKHub. */
    public void end() {
        // Ends in MAIN so that the main statics are the ones cleared; the next TwoProcesses starts
        // with no saved game state.
        enter(MAIN);
        try {
            for (Field f : STATICS) f.set(null, null);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    public SDKHub hub(int p) {
        // Enters p for the lookup and returns to the previous process; the first hub(GAME) also
        // starts the game process.
        int was = enter(p);
        SDKHub hub = SDKHub.getInstance();
        enter(was);
        return hub;
    }

    /**
     * Makes the service in process p bindable for the intent its clients use. As the system does,
     * it is created and bound when its first client connects (a connection is delivered on the
     * main looper, after the binding caller's own work), and its own bindings while it is bound
     * connect at once in its process.
     */
    public <S extends Service> ServiceController<S> bind(int p, Class<S> service, String action) {
        Intent intent = new Intent(app, service).setAction(action);
        ServiceController<S> controller = Robolectric.buildService(service, intent);
        // Holds the service's real binder once it is made; shared by both methods below.
        IBinder[] stub = new IBinder[1];
        IBinder binder = new Binder() {
            private IBinder stub() {
                // On first use the service is created and bound in p with direct connection
                // delivery, so its own bindService calls connect at once. Both settings are
                // restored before returning to the caller's process.
                if (stub[0] == null) {
                    int caller = enter(p);
                    shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
                    stub[0] = controller.create().get().onBind(intent);
                    shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(false);
                    enter(caller);
                }
                return stub[0];
            }

            @Override
            public IInterface queryLocalInterface(String descriptor) {
                stub();
                // Always null, so an AIDL client wraps this binder in a proxy, and every call
                // arrives through transact and then onTransact below.
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                IBinder target = stub();
                // The call runs in p, and the caller's process is restored even if it throws; the
                // parcels pass through transact as they would between processes.
                int caller = enter(p);
                try {
                    return target.transact(code, data, reply, flags);
                } finally {
                    enter(caller);
                }
            }
        };
        binders.put(service, binder);
        // Registered for the intent carrying the service's action, so a bind with that intent
        // receives this binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service), binder);
        return controller;
    }

    IBinder binder(Class<?> service) {
        // Returns null for a class never passed to bind.
        return binders.get(service);
    }

    private static Field field(Class<?> owner, String name) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            // Failing at once means enter never runs with only part of the statics found.
            throw new AssertionError(e);
        }
    }
}
