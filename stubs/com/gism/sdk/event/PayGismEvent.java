// Stand-in for the UC Gism SDK's pay event builder, which is not served.
package com.gism.sdk.event;

public class PayGismEvent {

    public static class Builder extends GismEvent.Builder<Builder> {
        public Builder() {
            super("pay");
        }

        public Builder isPaySuccess(boolean success) {
            return putKeyValue("success", success);
        }

        public Builder payAmount(float amount) {
            return putKeyValue("amount", amount);
        }

        public Builder payChannelName(String channel) {
            return putKeyValue("channel", channel);
        }
    }
}
