/*
 * Every append goes through ensureCapacity, and len counts the chars in use.
 */
package com.meltatia.org.apache.http.util;

/**
 * A growable char buffer.
 */
public final class CharArrayBuffer {
    private char[] buffer;
    private int len;

    public CharArrayBuffer(int capacity) {
        buffer = new char[Math.max(capacity, 1)];
    }

    public void ensureCapacity(int required) {
        if (buffer.length - len < required) {
            // Grows to the larger of double the size or just enough. With 4 slots and 3 used,
            // appending 5 chars gives max(8, 8) = 8; appending 10 gives 13.
            char[] grown = new char[Math.max(buffer.length << 1, len + required)];
            System.arraycopy(buffer, 0, grown, 0, len);
            buffer = grown;
        }
    }

    public void append(String str) {
        // A null string is appended as the four letters null.
        String s = str != null ? str : "null";
        ensureCapacity(s.length());
        s.getChars(0, s.length(), buffer, len);
        len += s.length();
    }

    public void append(char ch) {
        ensureCapacity(1);
        buffer[len++] = ch;
    }

    public void clear() {
        len = 0;
    }

    @Override
    public String toString() {
        return new String(buffer, 0, len);
    }
}
