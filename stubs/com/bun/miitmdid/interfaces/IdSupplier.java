// Stand-in for the MSA device-identifier SDK 1.2.5 id supplier.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    /**
     * Only getOAID here; the real supplier also has getVAID and getAAID.
     */
    String getOAID();
}
