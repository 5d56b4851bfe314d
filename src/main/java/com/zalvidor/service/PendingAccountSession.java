/*
 * Holds the latest account session change, either new JSON or a clear, until it is delivered; the
 * version counter keeps delivery of an older snapshot from erasing a newer change, and every
 * method locks on the instance.
 */
package com.zalvidor.service;

final class PendingAccountSession {
    enum Type {
        NONE,
        CHANGED,
        CLEARED
    }

    static final class Snapshot {
        final long version;
        final Type type;
        final String json;

        Snapshot(long version, Type type, String json) {
            this.version = version;
            this.type = type;
            this.json = json;
        }
    }

    private long version;
    private Type type = Type.NONE;
    private String json;

    synchronized void changed(String json) {
        version++;
        type = Type.CHANGED;
        this.json = json;
    }

    synchronized void cleared() {
        version++;
        type = Type.CLEARED;
        json = null;
    }

    synchronized Snapshot snapshot() {
        return new Snapshot(version, type, json);
    }

    // Only clears the pending state if nothing changed since the snapshot was taken
    synchronized void markDelivered(Snapshot snapshot) {
        // Example: a snapshot taken at version 3, then changed() raises it to 4; markDelivered
        // with version 3 leaves CHANGED pending.
        if (snapshot.version == version) {
            type = Type.NONE;
            json = null;
        }
    }
}
