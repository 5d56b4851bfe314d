// Stand-in for the UC Gism SDK's event builder entry, which is not served.
package com.gism.sdk;

import com.gism.sdk.event.GismEvent;
import com.gism.sdk.event.PayGismEvent;
import com.gism.sdk.event.RegisterGismEvent;

public class GismEventBuilder {

    public static RegisterGismEvent.Builder onRegisterEvent() {
        return new RegisterGismEvent.Builder();
    }

    public static PayGismEvent.Builder onPayEvent() {
        return new PayGismEvent.Builder();
    }

    public static GismEvent.Builder<?> onRoleEVent() {
        return new GismEvent.Builder<>("role");
    }
}
