/*
 * An immutable protocol name with major and minor numbers, such as "HTTP", 1, 1 for HTTP/1.1. It
 * defines no equality or ordering of its own.
 */
package com.meltatia.org.apache.http;

public class ProtocolVersion {
    protected final String protocol;
    protected final int major;
    protected final int minor;

    public ProtocolVersion(String protocol, int major, int minor) {
        this.protocol = protocol;
        this.major = major;
        this.minor = minor;
    }

    public final String getProtocol() {
        return protocol;
    }

    public final int getMajor() {
        return major;
    }

    public final int getMinor() {
        return minor;
    }
}
