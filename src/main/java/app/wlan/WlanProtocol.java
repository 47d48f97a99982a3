/*
 * Negotiates which features two migration peers share and decides whether the app should be
 * updated. Each side builds its own Capability from the device (5G Wi-Fi, tar streams, system
 * type) and sends it via toProtocolMessage; adoptCapability turns the peer's message into the
 * adopted Capability and narrows it with mergeFrom against the local one. Queries such as
 * supportsOpCode, getUpdateDecision and isAdoptedThirdParty read that adopted value, so they give
 * default answers until adoptCapability has run and again after resetAdoptedCapability.
 * getInstance hands out one shared object, and per-app third-party flags are filled separately
 * from a bit mask by updateThirdPartyFlags.
 */
package app.wlan;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import app.migration.session.MigrationSession;

import com.meizu.datamigration.util.AppUtils;
import com.meizu.datamigration.util.DeviceUtil;
import com.meizu.datamigration.util.MigrationLog;
import com.meizu.datamigration.util.WifiApHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Protocol for wlan. It is used to do the handshake between client and server.
 */
public class WlanProtocol {

    //The context is typed of Context of application that does not contain activity.
    private Context appContext = null;

    //Capability for protocol.
    public class Capability {
        /**
         * Protocol version.
         */
        private int protocolVersion;

        /**
         * App version.
         */
        private int versionCode;

        /**
         * In the own capability these hold this device's flags; in the adopted one they hold the
         * values left after mergeFrom.
         */
        private boolean support5G;
        private boolean supportTarStream;
        /**
         * Set to 1 or 2 by initFromContext and 0 when unknown; getUpdateDecision and
         * isAdoptedThirdParty compare these codes.
         */
        private int mSystemType;
        /**
         * Filled only from key 262 of a received message; toProtocolMessage does not send it and
         * initFromContext leaves it false.
         */
        private boolean mRemoteFlymeLiteOs;

        /**
         * Starts from the defaults of the no-argument constructor and then overwrites them from
         * the device; versionCode keeps the fixed default.
         */
        public Capability(Context context) {
            this();
            initFromContext(context);
        }

        /**
         * Fields absent from the message keep the defaults set by this(), except versionCode and
         * mSystemType, which fall back to 0.
         */
        public Capability(ActionRecord msg) {
            this();
            initFromMessage(msg);
        }

        public Capability() {
            versionCode = 11000036;
            protocolVersion = WIFI_PROTOCOL_VERSION;
            support5G = false;
            supportTarStream = false;
            mSystemType = 0;
            mRemoteFlymeLiteOs = false;
        }

        /**
         * Writes five keys; mRemoteFlymeLiteOs is not part of the message.
         */
        public ActionRecord toProtocolMessage() {
            ActionRecord msg = new ActionRecord();
            msg.put(779, versionCode);
            msg.put(774, protocolVersion);
            msg.put(258, support5G);
            msg.put(259, supportTarStream);
            msg.put(780, mSystemType);
            return msg;
        }

        public int getProtocolVersion() {
            return protocolVersion;
        }

        public int getSystemType() {
            return mSystemType;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public boolean isRemoteFlymeLiteOs() {
            return mRemoteFlymeLiteOs;
        }

        /**
         * Call be called on adopted capability with own capability.
         * @param other own capability.
         */
        public void mergeFrom(Capability other) {
            // protocolVersion becomes the lower of the two, e.g. remote 5 and own 6 give 5, so
            // supportsOpCode then rejects opcodes whose minimum is 6. 5G also needs
            // getUpdateDecision to be UPDATE_DECISION_NONE; because adoptCapability assigns
            // mAdoptedCapability before calling this, that decision sees the peer's unmerged
            // values.
            protocolVersion = (protocolVersion > other.protocolVersion) ? other.protocolVersion : protocolVersion;
            support5G = support5G && other.support5G && getUpdateDecision() == UPDATE_DECISION_NONE;
            supportTarStream = supportTarStream && other.supportTarStream;
        }

        public boolean isSupport5G() {
            return support5G;
        }

        public boolean isSupportTarStream() {
            return supportTarStream;
        }

        //Init from remote message.
        public final void initFromMessage(ActionRecord msg) {
            // A missing versionCode becomes 0, which getUpdateDecision and isAdoptedThirdParty
            // treat as nothing to compare.
            Integer i = (Integer) msg.get(779);
            if (null != i) versionCode = i;
            else versionCode = 0;

            i = (Integer) msg.get(774);
            if (null != i) protocolVersion = i;

            Boolean b = (Boolean) msg.get(258);
            if (b != null) support5G = b;

            b = (Boolean) msg.get(259);
            if (b != null) supportTarStream = b;

            i = (Integer) msg.get(780);
            if (i != null) mSystemType = i;
            else mSystemType = 0;

            b = (Boolean) msg.get(262);
            if (b != null) mRemoteFlymeLiteOs = b;
        }

        //Init from local context.
        public final void initFromContext(Context context) {
            protocolVersion = WIFI_PROTOCOL_VERSION;

            // Capability is an inner class, so this reads the enclosing instance's
            // countrySupports5G; setCountrySupports5G calls this method again to refresh the
            // result.
            support5G = WlanProtocol.this.isSupport5G(context);
            supportTarStream = true;
            // 1 for MEIZU devices, 2 for others.
            mSystemType = DeviceUtil.isMeizuDevice() ? 1 : 2;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(" versionCode = ").append(versionCode).append("; ");
            sb.append("protocolVersion = ").append(protocolVersion).append("; ");
            sb.append("support5G = ").append(support5G).append("; ");
            sb.append("supportTarStream = ").append(supportTarStream).append("; ");
            sb.append("mSystemType = ").append(mSystemType).append("; ");
            sb.append("mRemoteFlymeLiteOs = ").append(mRemoteFlymeLiteOs).append(";");
            return sb.toString();
        }
    }

    static final String MIGRATION_EMAIL_APP_NAME = "com.android.email";

    // Comparison results of app version codes.
    public static final int UPDATE_DECISION_NONE = 0;
    /**
     * Returned when the peer's versionCode is higher and none of the suppressing rules apply.
     */
    public static final int UPDATE_DECISION_OURS_LOWER = 1;
    /**
     * Returned when our versionCode is higher than the peer's and no rule suppresses it; equal
     * versions give UPDATE_DECISION_NONE.
     */
    public static final int UPDATE_DECISION_EQUAL_VERSION = 2;

    // Current wifi protocol version.
    static final int WIFI_PROTOCOL_VERSION = 6;

    // Whether the country supports 5G.
    private boolean countrySupports5G;

    // Dict:
    // Key: opcode, Value: minimum wifi protocol version.
    private static final Map<Integer, Integer> minProtocolVersions;

    // Minimum app version codes of the third-party apps.
    private static final Map<String, Integer> thirdPartyVersions;

    static {
        // Opcodes missing from the first map need only protocol version 1 (see getMinVersion); the
        // second map lists the only apps isThirdPartySupported can accept.
        minProtocolVersions = new HashMap<>();
        thirdPartyVersions = new HashMap<>();
        minProtocolVersions.put(65795, 2);
        minProtocolVersions.put(67845, 2);
        minProtocolVersions.put(67846, 2);
        minProtocolVersions.put(67847, 4);
        minProtocolVersions.put(196865, 5);
        minProtocolVersions.put(67848, 6);
        minProtocolVersions.put(67849, 6);
        minProtocolVersions.put(67850, 6);
        thirdPartyVersions.put(MIGRATION_EMAIL_APP_NAME, 102004011);
        thirdPartyVersions.put("com.meizu.flyme.input", 6004070);
        thirdPartyVersions.put("com.meizu.account", 6002008);

    }

    // The capability for this device.
    private Capability mOwnCapability;

    // The capability adopted by two devices (both self and remote are equal to this).
    private Capability mAdoptedCapability;

    // A object for synchronization.
    private Object mCapabilityLock = new Object();

    // Remote in setup mode or not.
    private boolean mRemoteInSetupMode;

    private boolean enteredFromBootUp;

    /**
     * Filled by updateThirdPartyFlags; an app with no entry counts as disabled.
     */
    private Map<String, Boolean> mThirdPartyAppEnabled = new HashMap<>();

    private static WlanProtocol instance = null;
    private static Object instanceLock = new Object();

    /**
     * Creates the object on the first call and returns that same object afterwards, ignoring the
     * context passed later.
     */
    public static WlanProtocol getInstance(Context appContext) {
        if (instance == null) {
            instance = new WlanProtocol(appContext);
        }
        return instance;
    }

    public WlanProtocol(Context appContext) {
        // Only the application context is kept, while the own capability is built from the context
        // as passed in.
        this.appContext = appContext.getApplicationContext();
        mOwnCapability = new Capability(appContext);
    }

    // Creates a default capability if none has been adopted yet.
    public Capability getAdoptedCapability() {
        // Never returns null: with nothing adopted it stores and returns a default Capability
        // (protocol version 6, own default versionCode), after which supportsOpCode no longer sees
        // a missing adoption.
        synchronized (mCapabilityLock) {
            if (null == mAdoptedCapability) {
                MigrationLog.logVerboseTagged("WlanProtocol",
                        "error. the adopted capability is null, create a new one.");
                mAdoptedCapability = new Capability();
            }
            return mAdoptedCapability;
        }
    }

    public boolean isEnteredFromBootUp() {
        return enteredFromBootUp;
    }

    public int getMinVersion(int opCode) {
        Integer version = minProtocolVersions.get(opCode);
        if (null != version) return version;

        return 1;
    }

    public Capability getOwnCapability() {
        return mOwnCapability;
    }

    /**
     * Returns NONE when there is nothing to compare (nothing adopted, or the peer's versionCode is
     * 0) or when both versions are equal. With different versions the checks run in order: either
     * side of system type 2, a lite-OS flag that differs between local and peer, or the local chip
     * check in DeviceUtil together with a lite-OS peer each give NONE. Then a lower own version
     * gives OURS_LOWER unless the session has role 1 and is active, and a higher one gives
     * EQUAL_VERSION unless the role is 0 and the peer is in setup mode.
     */
    public int getUpdateDecision() {
        MigrationLog.logDebugTagged("WlanProtocol", "mAdoptedCapability : " + mAdoptedCapability + ", mOwnCapability : " + mOwnCapability);
        if (null == mAdoptedCapability || null == mOwnCapability || mAdoptedCapability.versionCode == 0) {
            // Nothing to compare.
        } else if (mAdoptedCapability.versionCode != mOwnCapability.versionCode) {
            if (null != mAdoptedCapability && null != mOwnCapability) {
                if (mAdoptedCapability.getSystemType() == 2 || mOwnCapability.getSystemType() == 2) {
                    MigrationLog.logDebugTagged("WlanProtocol", "if one peer is not meizu system, we don't update datamigration");
                    return UPDATE_DECISION_NONE;
                }
            }

            if (null != mAdoptedCapability) {
                if (DeviceUtil.isFlymeLiteOs() != mAdoptedCapability.isRemoteFlymeLiteOs()) {
                    MigrationLog.logDebugTagged("WlanProtocol", "if one peer is flymelite os(unisoc or mblue), we don't update datamigration");
                    MigrationLog.logDebugTagged("WlanProtocol", "local isFlymeLiteOs=" + DeviceUtil.isFlymeLiteOs()+" remote isFlymeLiteOs="+mAdoptedCapability.isRemoteFlymeLiteOs());
                    return UPDATE_DECISION_NONE;
                }
                if (DeviceUtil.isUnisoc() && mAdoptedCapability.isRemoteFlymeLiteOs()) {
                    MigrationLog.logDebugTagged("WlanProtocol", " unisoc and (mblue or unisoc), we don't update datamigration");
                    return UPDATE_DECISION_NONE;
                }
            }

            // Example: an own versionCode of 11000036 against a peer's 11000040 takes this branch.
            if (mOwnCapability.versionCode < mAdoptedCapability.versionCode) {
                if (MigrationSession.getInstance(appContext).getRole() == 1 && MigrationSession.getInstance(appContext).isSessionActive()) {
                    MigrationLog.logDebugTagged("WlanProtocol", " role server and mEnterFromBootUpApplication = true");
                    return UPDATE_DECISION_NONE;
                }
                return UPDATE_DECISION_OURS_LOWER;
            }else if(MigrationSession.getInstance(appContext).getRole() == 0 && mRemoteInSetupMode){
                MigrationLog.logDebugTagged("WlanProtocol", " role client and mRemoteInSetupMode = "+mRemoteInSetupMode);
                return UPDATE_DECISION_NONE;
            } else {
                return UPDATE_DECISION_EQUAL_VERSION;
            }
        }

        return UPDATE_DECISION_NONE;
    }

    /**
     * Afterwards supportsOpCode returns false and getUpdateDecision returns NONE until
     * adoptCapability runs or getAdoptedCapability creates a default.
     */
    public void resetAdoptedCapability() {
        mAdoptedCapability = null;
        mRemoteInSetupMode = false;
    }

    public boolean supportsOpCode(int opCode) {
        if (null == mAdoptedCapability) {
            MigrationLog.logErrorTagged("WlanProtocol", "The adopted is null!");
            return false;
        }

        // Example: opcode 67847 needs version 4, so a merged version of 3 rejects it, while
        // opcodes not in the table pass with any version of 1 or more.
        return mAdoptedCapability.protocolVersion >= getMinVersion(opCode);
    }

    public boolean isThirdPartySupported(String appName) {
        Integer min = thirdPartyVersions.get(appName);
        if ( min == null ) {
            return false;
        }

        // For a listed app, the version installed on this device must reach the table's minimum;
        // unlisted apps are rejected above.
        return AppUtils.getVersionCode(appContext, appName) >= min;
    }
    /**
     * True only when the versions differ, the peer has system type 2, this side has type 1 and our
     * versionCode is higher; every other case, including nothing adopted, gives false.
     */
    public boolean isAdoptedThirdParty() {
        MigrationLog.logDebugTagged("WlanProtocol", "isAdoptedThird--> mAdoptedCapability : " + mAdoptedCapability + ", mOwnCapability : " + mOwnCapability);
        if (null == mAdoptedCapability || null == mOwnCapability || mAdoptedCapability.versionCode == 0) {
            // Nothing to compare.
        } else if (mAdoptedCapability.versionCode != mOwnCapability.versionCode) {
            if (null != mAdoptedCapability && null != mOwnCapability) {
                if (mAdoptedCapability.getSystemType() == 2 && mOwnCapability.getSystemType() == 1) {
                    if (mOwnCapability.versionCode > mAdoptedCapability.versionCode) {
                        MigrationLog.logDebugTagged("WlanProtocol", "mAdoptedCapability other and mOwnCapability mz");
                        return true;
                    }
                }
            }

        }
        return false;
    }

    public boolean isThirdPartyEnabled(String appName) {
        Boolean enabled = mThirdPartyAppEnabled.get(appName);
        if ( enabled == null ) return false;

        return enabled.booleanValue();
    }

    //
    // Operations.
    //
    // Check whether this device supports wifi 5G.
    public boolean isSupport5G(Context context) {
        // The checks run in order and the first failure returns false: the device check, the
        // country flag below Android O, a non-null Wi-Fi country code on O and later, then
        // dual-band support, with a fallback to WifiManager.is5GHzBandSupported only when
        // DeviceUtil enables it.
        if (!DeviceUtil.isMeizuDevice()) { // Only devices made by MEIZU.
            MigrationLog.logDebugTagged("WlanProtocol", "Support 5G = false for not made by MEIZU");
            return false;
        }

        // Below Android O, 5G needs the country support.
        if (!countrySupports5G && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            MigrationLog.logDebugTagged("WlanProtocol", "Country unsupport 5G = false and (SDK_INT < O)");
            return false;
        }

        MigrationLog.logDebugTagged("WlanProtocol", " wifimanager country code " + WifiApHelper.getInstance(context).getCountryCode());
        // If we can get country code, we believe the country support 5G.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && null == WifiApHelper.getInstance(context).getCountryCode()) {
            MigrationLog.logDebugTagged("WlanProtocol", "unsupport 5G = false and (SDK_INT >= O)");
            return false;
        }

        // Check whether current build support 5G
        boolean support5G = WifiApHelper.getInstance(context).isDualBandSupported();
        MigrationLog.logDebugTagged("WlanProtocol", "Dual band support 5G = " + support5G);
        if (!support5G && DeviceUtil.useWifiManager5GCheck()) {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            support5G = manager.is5GHzBandSupported();
            MigrationLog.logDebugTagged("WlanProtocol", " is5GHzBandSupported " + support5G);
        }
        return support5G;
    }

    // Adopts the remote capability, merged with our own capability.
    public void adoptCapability(ActionRecord msg) {
        // The assignment must come before mergeFrom, because mergeFrom calls getUpdateDecision,
        // which reads mAdoptedCapability and so sees the peer's raw versionCode and system type.
        synchronized (mCapabilityLock) {
            mAdoptedCapability = new Capability(msg);
            mAdoptedCapability.mergeFrom(mOwnCapability);
        }
    }

    // Set a flag for whether the specific country support 5G.
    public void setCountrySupports5G(boolean support) {
        // Only the own capability is rebuilt; an adopted capability keeps its earlier merged 5G
        // value until adoptCapability runs again.
        countrySupports5G = support;
        // Need update own capability in case the one has been calculated before.
        mOwnCapability.initFromContext(appContext);
    }

    public void setEnteredFromBootUp(boolean bootUp) {
        enteredFromBootUp = bootUp;
    }

    /**
     * Read by getUpdateDecision when this side has role 0 and a higher versionCode; cleared by
     * resetAdoptedCapability.
     */
    public void setRemoteInSetupMode(boolean setupMode) {
        mRemoteInSetupMode = setupMode;
    }

    public void updateThirdPartyFlags(ActionRecord record) {
        // Advanced app data.
        Integer enabledFlag = (Integer) record.get(775);
        // Without key 775 the earlier flags stay as they were.
        if ( ( enabledFlag == null ) ) return;

        // Bit 0 is the email app, bit 1 the input app and bit 2 the account app; e.g. 5 (binary
        // 101) enables email and account and disables input. Higher bits are ignored.
        mThirdPartyAppEnabled.put("com.android.email", (enabledFlag & 1) == 1);
        mThirdPartyAppEnabled.put("com.meizu.flyme.input", (enabledFlag & 2) == 2);
        mThirdPartyAppEnabled.put("com.meizu.account", (enabledFlag & 4) == 4);
    }
}
