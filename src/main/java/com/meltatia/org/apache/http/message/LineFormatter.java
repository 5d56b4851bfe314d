/*
 * Writes an HTTP protocol version such as "HTTP/1.1", or a status line such as "HTTP/1.1 200 OK",
 * into a CharArrayBuffer. It reserves capacity from a length estimate before appending.
 * formatStatusLine clears or creates its buffer through initBuffer and then appends the version,
 * code and reason through appendStatusLine. formatProtocolVersion appends after whatever the
 * buffer already holds.
 */
package com.meltatia.org.apache.http.message;

import com.meltatia.org.apache.http.ProtocolVersion;
import com.meltatia.org.apache.http.StatusLine;
import com.meltatia.org.apache.http.util.CharArrayBuffer;

@Deprecated
public class LineFormatter
{
  public static final LineFormatter DEFAULT = new LineFormatter();
  
  protected CharArrayBuffer initBuffer(CharArrayBuffer buffer)
  {
    if (buffer != null)
    {
      buffer.clear();
      return buffer;
    }
    return new CharArrayBuffer(64);
  }
  
  public CharArrayBuffer formatProtocolVersion(CharArrayBuffer buffer, ProtocolVersion version)
  {
    if (version == null) {
      throw new IllegalArgumentException("Protocol version may not be null");
    }
    int len = protocolVersionLength(version);
    if (buffer == null) {
      buffer = new CharArrayBuffer(len);
    } else {
      buffer.ensureCapacity(len);
    }
    buffer.append(version.getProtocol());
    buffer.append('/');
    buffer.append(Integer.toString(version.getMajor()));
    buffer.append('.');
    buffer.append(Integer.toString(version.getMinor()));
    return buffer;
  }
  
  protected int protocolVersionLength(ProtocolVersion version)
  {
    // Four covers '/', '.' and one digit each for major and minor: "HTTP" gives 4+4 = 8, the
    // length of "HTTP/1.1".
    return version.getProtocol().length() + 4;
  }
  
  public CharArrayBuffer formatStatusLine(CharArrayBuffer buffer, StatusLine statusLine)
  {
    if (statusLine == null) {
      throw new IllegalArgumentException("Status line may not be null");
    }
    CharArrayBuffer buffer1 = initBuffer(buffer);
    appendStatusLine(buffer1, statusLine);
    return buffer1;
  }
  
  protected void appendStatusLine(CharArrayBuffer buffer, StatusLine statusLine)
  {
    // Five covers two spaces and a three-digit code, so "HTTP/1.1 200 OK" is 8+5+2 = 15
    // characters; with no reason phrase the line ends in the trailing space.
    int len = protocolVersionLength(statusLine.getProtocolVersion()) + 5;
    
    String reasonPhrase = statusLine.getReasonPhrase();
    if (reasonPhrase != null) {
      len += reasonPhrase.length();
    }
    buffer.ensureCapacity(len);
    formatProtocolVersion(buffer, statusLine.getProtocolVersion());
    buffer.append(' ');
    buffer.append(Integer.toString(statusLine.getStatusCode()));
    buffer.append(' ');
    if (reasonPhrase != null) {
      buffer.append(reasonPhrase);
    }
  }
}
