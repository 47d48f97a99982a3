package com.meizu.datamigration.icloud4j.json;

/**
 * One trusted device (a phone number that can receive the verification code), as the device list
 * reply names it; also the body sent when asking for a code.
 */
public class TrustedDevice {
    public String deviceType;
    public String deviceId;
    public String areaCode;
    public String phoneNumber;
}
