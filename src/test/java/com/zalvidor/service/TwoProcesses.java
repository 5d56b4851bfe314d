package com.zalvidor.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.mobile.game.cloud.sdk.SDKHub;
import com.zalvidor.main.Host;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's part for the app's main and ":game" processes, which Robolectric runs in one JVM.
 * Each process keeps its own EventBus and SDKHub (statics a real process has to itself), so the
 * game's re-posted events do not reach the main process's subscribers and loop. The system's part
 * of binding: a service is created and bound in its process, its binder handed to the clients, and
 * each call through that binder runs in the service's process, marshalled as between processes.
 */
public final class TwoProcesses {
    public static final int MAIN = 0, GAME = 1;
    private static final Field[] STATICS = {field(EventBus.class, "defaultInstance"), field(SDKHub.class, "instance")};

    private final Application app;
    /** The statics of the process not running; a new process makes its own when first used. */
    private final Object[][] saved = {new Object[STATICS.length], new Object[STATICS.length]};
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
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
    }

    /** Runs on in process p; returns the process it left. */
    public int enter(int p) {
        int was = current;
        if (p != current) {
            try {
                for (int i = 0; i < STATICS.length; i++) {
                    saved[current][i] = STATICS[i].get(null);
                    STATICS[i].set(null, saved[p][i]);
                }
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            current = p;
        }
        return was;
    }

    /** Both processes end: the next test's app starts with a new EventBus and SDKHub. */
    public void end() {
        try {
            for (Field f : STATICS) f.set(null, null);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    public SDKHub hub(int p) {
        int was = enter(p);
        SDKHub hub = SDKHub.getInstance();
        enter(was);
        return hub;
    }

    /** Creates the service in process p and binds it for the intent its clients use. */
    public <S extends Service> ServiceController<S> bind(int p, Class<S> service, String action) {
        Intent intent = new Intent(app, service).setAction(action);
        int was = enter(p);
        ServiceController<S> controller = Robolectric.buildService(service, intent).create();
        IBinder stub = controller.get().onBind(intent);
        enter(was);
        IBinder binder = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                int caller = enter(p);
                try {
                    return stub.transact(code, data, reply, flags);
                } finally {
                    enter(caller);
                }
            }
        };
        binders.put(service, binder);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service), binder);
        return controller;
    }

    IBinder binder(Class<?> service) {
        return binders.get(service);
    }

    private static Field field(Class<?> owner, String name) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }
}
