// Stand-in for the MSA device-identifier SDK 1.2.5 listener, which OaidInit125Version reaches by reflection.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
