/*
 * Adds a verification code and a trust-browser flag to the fields inherited from TrustedDevice.
 */
package com.meizu.datamigration.icloud4j.json;

public class TrustedDeviceResponse extends TrustedDevice {

    public String verificationCode;
    public boolean trustBrowser;
}
