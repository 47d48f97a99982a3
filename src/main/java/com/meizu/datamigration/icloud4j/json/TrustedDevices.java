/*
 * Wraps a set of trusted devices in one public array field.
 */
package com.meizu.datamigration.icloud4j.json;

public class TrustedDevices {
    public TrustedDevice[] devices;
}
