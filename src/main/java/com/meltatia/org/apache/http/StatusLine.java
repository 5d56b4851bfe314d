/*
 * Holds the three parts of a response status line as given, for example an HTTP/1.1
 * ProtocolVersion, 404 and "Not Found". Nothing is checked, so nulls and any code are kept.
 */
package com.meltatia.org.apache.http;

public class StatusLine {
    private final ProtocolVersion protocolVersion;
    private final int statusCode;
    private final String reasonPhrase;

    public StatusLine(ProtocolVersion protocolVersion, int statusCode, String reasonPhrase) {
        this.protocolVersion = protocolVersion;
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    public ProtocolVersion getProtocolVersion() {
        return protocolVersion;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }
}
