// Stand-in for the Kuaishou Turbo monitor SDK's game server type, which is not served.
package com.kwai.monitor.log;

public enum ServerType {
    DedicatedServer
}
