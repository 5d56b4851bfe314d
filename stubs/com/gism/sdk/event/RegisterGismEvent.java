// Stand-in for the UC Gism SDK's register event builder, which is not served.
package com.gism.sdk.event;

public class RegisterGismEvent {

    public static class Builder extends GismEvent.Builder<Builder> {
        public Builder() {
            super("register");
        }

        public Builder isRegisterSuccess(boolean success) {
            return putKeyValue("success", success);
        }

        public Builder registerType(String type) {
            return putKeyValue("type", type);
        }
    }
}
