/*
 * Holds the state of one device-to-device migration as a single process-wide instance. This state
 * covers the remote peer's identifiers, the session id, the role, and the connection, Wi-Fi and
 * timeout values. Callers obtain it through getInstance and read or write fields through plain
 * getters and setters that take no lock. reset returns the per-session identity and connection
 * status to their starting values between migrations.
 */
package app.migration.session;

import android.content.Context;

public final class MigrationSession
{
    /**
     * Guards only the creation of the instance in getInstance; the field reads and writes are not
     * done under it.
     */
    public static final Object lock = new Object();
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to threads that skip the lock.
     */
    public static volatile MigrationSession instance;
    public boolean sessionActive;
    public String localDeviceId;
    public long timeout;
    public String sessionId;
    public String remoteImei;
    public boolean remoteMeizu;
    public String remoteName;
    public String remoteNumber;
    public int role;
    public int connectStatus;
    public int wifiState;
    public int reservedCode;
    public int sdkVersion;

    public MigrationSession(Context context)
    {
        // Long.MAX_VALUE means no finite timeout applies until setTimeout is called.
        this.timeout = Long.MAX_VALUE;
        this.sessionId = null;
        this.remoteImei = null;
        this.remoteNumber = null;
        this.role = 0;
        this.connectStatus = 2;
        this.wifiState = 0;
        this.reservedCode = 0;
        this.remoteMeizu = true;
        this.sdkVersion = 21;
    }

    /**
     * The unlocked null check keeps later calls lock-free. The second check under the lock stops
     * two threads that both saw null from each creating an instance. Once the instance exists,
     * later calls ignore their argument.
     */
    public static MigrationSession getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (lock)
            {
                if (instance == null)
                {
                    instance = new MigrationSession(context);
                }
            }
        }
        return instance;
    }

    public long getTimeout()
    {
        return this.timeout;
    }

    public String getLocalDeviceId()
    {
        return this.localDeviceId;
    }

    public boolean isSessionActive()
    {
        return this.sessionActive;
    }

    public String getRemoteImei()
    {
        return this.remoteImei;
    }

    public boolean isRemoteMeizu()
    {
        return this.remoteMeizu;
    }

    public String getRemoteNumber()
    {
        return this.remoteNumber;
    }

    public int getRole()
    {
        return this.role;
    }

    public String getSessionId()
    {
        return this.sessionId;
    }

    public int getWifiState()
    {
        return this.wifiState;
    }

    public int getConnectStatus()
    {
        return this.connectStatus;
    }

    public int getSdkVersion()
    {
        return this.sdkVersion;
    }

    /**
     * Restores connectStatus 2 as in the constructor. remoteName becomes an empty string rather
     * than null, and the other fields keep their current values.
     */
    public void reset()
    {
        this.sessionId = null;
        this.remoteImei = null;
        this.connectStatus = 2;
        this.remoteName = "";
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    public void setTimeout(long timeout)
    {
        this.timeout = timeout;
    }

    public void setLocalDeviceId(String localDeviceId)
    {
        this.localDeviceId = localDeviceId;
    }

    public void setSessionActive(boolean sessionActive)
    {
        this.sessionActive = sessionActive;
    }

    public void setRemoteName(String remoteName)
    {
        this.remoteName = remoteName;
    }

    public void setRemoteImei(String remoteImei)
    {
        this.remoteImei = remoteImei;
    }

    public void setRemoteMeizu(boolean remoteMeizu)
    {
        this.remoteMeizu = remoteMeizu;
    }

    public void setRemoteNumber(String remoteNumber)
    {
        this.remoteNumber = remoteNumber;
    }

    public void setRole(int role)
    {
        this.role = role;
    }

    public void setWifiState(int wifiState)
    {
        this.wifiState = wifiState;
    }

    public void setConnectStatus(int connectStatus)
    {
        this.connectStatus = connectStatus;
    }

    public void setSdkVersion(int sdkVersion)
    {
        this.sdkVersion = sdkVersion;
    }
}
