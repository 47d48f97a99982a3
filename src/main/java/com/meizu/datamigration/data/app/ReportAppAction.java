/*
 * Builds and reads an XML report of the apps in a migration. When sending, runTask writes
 * reportApp.xml under dataRoot and then sends that folder with sendCommand. The file holds a
 * report element with the session id and device build fields, and an appList with one appItem per
 * app, taken from the type-257 action plus the first item of a selected type-523 action. When
 * receiving, handleEvent parses the file into appInfoList and osVersion and passes the header and
 * items to MigrationUsageStats. For an iOS report it also maps entries to package names and keeps
 * those not installed here. readReportFile must run before getMovedAppInfos or getValidPackageList
 * give results.
 */
package com.meizu.datamigration.data.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Xml;

import action.ActionBase;
import action.ActionItem;
import action.AppInfo2;
import action.IoHelper;
import app.batch.BatchInfo;
import app.batch.ItemInfo2;
import com.meizu.datamigration.util.AppUtils;
import app.migration.session.MigrationSession;
import app.migration.session.MigrationUsageStats;
import app.wlan.WlanProtocol;
import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.MigrationLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class ReportAppAction  extends ActionBase {
    /**
     * Destination path passed as the second argument of sendCommand in runTask.
     */
    public static final String REPORT_DIR = "/Download/DataMigration" + File.separator + "ReportApp";
    /**
     * Set from the report's osVersion attribute when a file is read, and left unchanged if the
     * file is missing. An exact "iOS" triggers package mapping, while a value containing "android"
     * enables getMovedAppInfos.
     */
    public String osVersion;
    public Context context;
    /**
     * One map per appItem, keyed packageName, appVersion, versionCode, selectStatus and osVersion.
     * It is cleared at the start of every readReportFile.
     */
    public List<Map<String, String>> appInfoList;
    public List<String> packageNames;
    public List<String> validPackages;

    public ReportAppAction(Context context, WeakReference<Handler> reference) {
        super(context, reference);
        this.context = context;
        // The ReportApp subfolder keeps the written and the received reportApp.xml apart from
        // other actions' data.
        this.dataRoot = this.dataRoot + File.separator + "ReportApp";
        this.ioHelper = new IoHelper();
        this.name = "reportApp";
        this.sortOrder = R.drawable.action_app;
        this.nameResId = R.string.action_name_default;
        this.actionType = 0x301;
        // Starting unready makes the first runTask call only arm the action.
        this.ready = false;
        this.selected = true;
        this.canRetry = true;
        this.appInfoList = new ArrayList<>();
        this.packageNames = new ArrayList<>();
        this.validPackages = new ArrayList<>();
        this.failedCount = 519;
    }

    /**
     * Writes one appItem tag per AppInfo2 item and writes nothing when no type-257 action exists.
     * An exception on one item is logged and the loop goes on, so later items are still written.
     */
    public final void writeAppList(XmlSerializer serializer) {
        ActionBase appAction = this.dataManager.findActionByType(257);
        if(appAction == null) {
            return;
        }

        List<ActionItem> items = appAction.copyItems();
        ActionItem firstAppItem = this.getFirstAppItem();
        if(firstAppItem != null) {
            items.add(firstAppItem);
        }

        Iterator<ActionItem> iterator = items.iterator();
        while(iterator.hasNext()) {
            ActionItem item = iterator.next();
            // Entries that are not AppInfo2 are skipped, so they never reach the report.
            if(!(item instanceof AppInfo2)) {
                continue;
            }

            AppInfo2 appItem = (AppInfo2)item;
            String versionName = appItem.getVersionName();
            // The version code comes from the package installed on this device, not from the item,
            // while the version name comes from the item.
            String versionCode = String.valueOf(AppUtils.getVersionCode(context, appItem.getPackageName()));
            // An empty version name is written as the literal text "null" so the attribute is
            // always present.
            if(TextUtils.isEmpty(versionName)) {
                versionName = "null";
            }

            try {
                serializer.startTag(null, "appItem");
                serializer.attribute(null, "packageName", appItem.getPackageName());
                serializer.attribute(null, "appVersion", versionName);
                serializer.attribute(null, "versionCode", versionCode);
                // selectStatus is "1" for a selected item and "0" otherwise; getMovedAppInfos
                // later skips any value containing "0".
                serializer.attribute(null, "selectStatus", String.valueOf((appItem.selected ? 1 : 0)));
                serializer.endTag(null, "appItem");
            }
            catch(Exception e) {
                MigrationLog.logErrorTagged("ReportAppAction", "addAppInfo Exception : " + e);
            }
        }
    }

    @Override
    public boolean handleEvent(ItemInfo2 itemInfo) {
        MigrationLog.logDebugTagged("ReportAppAction", "startRecoverImpl(ItemInfo2 itemInfo)");
        this.selected = false;
        this.readReportFile(itemInfo);
        // Needs an exact "iOS" match, unlike the "android" substring test in getMovedAppInfos.
        if((!TextUtils.isEmpty(this.osVersion)) && ((this.osVersion.equals("iOS")))) {
            this.packageNames.clear();
            PackageMapHelper.getInstance(this.context).loadPackageNames(this.appInfoList, this.packageNames);
            this.filterValidPackages();
        }

        return true;
    }

    @Override
    public boolean handleTask(BatchInfo batchInfo) {
        MigrationLog.logDebugTagged("ReportAppAction", "startRecoverImpl(BatchInfo batchInfo)");
        return false;
    }

    /**
     * Returns null only if an exception happens before the File is created. Otherwise it returns
     * the File even when writing failed part-way. runTask ignores the result.
     */
    public final File writeReportToFile() {
        File file = null;
        OutputStream stream = null;
        try {
            this.createDir(this.dataRoot);
            file = new File(this.dataRoot + File.separator + "reportApp.xml");
            stream = new FileOutputStream(file);
            String reportId = MigrationSession.getInstance(this.context).getSessionId();
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(stream, "utf-8");
            serializer.startDocument("utf-8", Boolean.TRUE);
            serializer.startTag(null, "report");
            serializer.attribute(null, "reportId", reportId);
            // Always "android", which is what lets a receiving device's getMovedAppInfos accept
            // this report.
            serializer.attribute(null, "osVersion", "android");
            serializer.attribute(null, "product_model", Build.MODEL);
            serializer.attribute(null, "sdk_int", String.valueOf(Build.VERSION.SDK_INT));
            serializer.attribute(null, "system_display", Build.DISPLAY);
            serializer.startTag(null, "appList");
            this.writeAppList(serializer);
            serializer.endTag(null, "appList");
            serializer.endTag(null, "report");
            serializer.endDocument();
        }
        catch(Exception e) {
            MigrationLog.logErrorTagged("ReportAppAction", "writeReportAppToFile : " + e);
        }
        finally {
            // Closing in finally releases the stream even when serializing throws.
            if(stream != null) {
                try {
                    stream.close();
                }
                catch(Exception e) {
                    MigrationLog.logErrorTagged("ReportAppAction", "Exception : " + e);
                }
            }
        }

        return file;
    }

    @Override
    public void onEventHandled(ItemInfo2 itemInfo) {
        this.selected = false;
    }

    @Override
    public void onProgress(int state) {
        if(state != 1) {
            return;
        }

        WlanProtocol protocol = WlanProtocol.getInstance(this.context);
        if(protocol.getAdoptedCapability().getProtocolVersion() >= protocol.getMinVersion(0x30201)) {
            return;
        }

        MigrationLog.logDebugTagged("ReportAppAction", "adoptedVersion is not support ReportApp File");
        this.selected = false;
    }

    @Override
    public boolean runTask() {
        // The first call only sets ready; the report is written and sent from the second
        // call on.
        if(this.ready) {
            this.writeReportToFile();
            this.sendCommand(this.dataRoot, REPORT_DIR, 0x30201);
        }
        else {
            this.ready = true;
        }

        return true;
    }

    // Keeps the reported packages that are not installed as user apps on this device.
    public final void filterValidPackages() {
        // With no package names it returns before clearing, so validPackages keeps whatever an
        // earlier call stored.
        if((this.packageNames == null) || (this.packageNames.size() == 0)) {
            return;
        }

        this.validPackages.clear();
        for(String packageName : this.packageNames) {
            // The installed list is fetched again for each reported name, so the cost grows with
            // names times installed packages.
            PackageManager packageManager = this.context.getPackageManager();
            boolean notInstalled = true;
            for(PackageInfo info : packageManager.getInstalledPackages(0)) {
                // System packages are ignored. A reported name that matches only a system app
                // still counts as not installed, so it is added to validPackages.
                if((ApplicationInfo.FLAG_SYSTEM & info.applicationInfo.flags) > 0 || !packageName.equals(info.packageName)) {
                    continue;
                }

                notInstalled = false;
                break;
            }

            if(notInstalled) {
                this.validPackages.add(packageName);
            }
        }

        MigrationLog.logDebugTagged("ReportAppAction", "mValidPackageList size : " + this.validPackages.size());
    }

    /**
     * Returns the first item of the type-523 action only if that action exists, is selected and
     * has at least one item; otherwise null.
     */
    public final ActionItem getFirstAppItem() {
        ActionBase action = this.dataManager.findActionByType(523);
        if((action == null) || (!action.isSelected())) {
            return null;
        }

        List<ActionItem> items = action.copyItems();
        if((items != null) && (items.size() > 0)) {
            return items.get(0);
        }

        return null;
    }

    /**
     * Returns null when osVersion is empty, lacks "android", or no entries were read. Otherwise it
     * returns pairs for entries whose versionCode is all digits and whose selectStatus is
     * non-empty without "0". For example, ("a", "123", "1") gives ("a", 123), while versionCode
     * "null" or selectStatus "0" are dropped.
     */
    public List<Pair<String, Integer>> getMovedAppInfos() {
        MigrationLog.logDebugTagged("ReportAppAction", "getMovedAppInfos");
        if (!TextUtils.isEmpty(this.osVersion)) {
            if (!this.osVersion.contains("android")) {
                return null;
            }
            if ((this.appInfoList == null) || (this.appInfoList.size() == 0)) {
                return null;
            }
            List<Pair<String, Integer>> movedApps = new ArrayList<>();
            Iterator<Map<String, String>> iterator = this.appInfoList.iterator();

            while(iterator.hasNext()) {
                Map<String, String> appInfo = iterator.next();
                String packageName = appInfo.get("packageName");
                String versionCode = appInfo.get("versionCode");
                String selectStatus = appInfo.get("selectStatus");
                if ((!TextUtils.isEmpty(versionCode)) && (versionCode.matches("[\\d]+")) && (!TextUtils.isEmpty(selectStatus)) && (!selectStatus.contains("0"))) {
                    int versionCodeValue = Integer.valueOf(versionCode);
                    Pair<String, Integer> pair = new Pair<>(packageName, versionCodeValue);
                    MigrationLog.logDebugTagged("ReportAppAction", "mStore maybe move : " + (String)pair.first + ", " + pair.second);
                    movedApps.add(pair);
                }
            }

            return movedApps;
        } else {
            return null;
        }
    }

    /**
     * Returns the field itself, so the caller sees later changes made by filterValidPackages.
     */
    public List<String> getValidPackageList() {
        return this.validPackages;
    }

    /**
     * The parser must be positioned on the report start tag. Nothing is reported when
     * product_model is empty, while an empty sdk_int or system_display is still passed on as read.
     */
    public final void parseReportHeader(XmlPullParser parser, String reportid) {
        Map<String, String> params;
        String model = parser.getAttributeValue(null, "product_model");
        String sdkInt = parser.getAttributeValue(null, "sdk_int");
        String systemDisplay = parser.getAttributeValue(null, "system_display");
        if (TextUtils.isEmpty(model)) {
            MigrationLog.logDebugTagged("ReportAppAction", "product_model is empty");
            return;
        }
        params = new HashMap<>();
        params.put("product_model", model);
        params.put("sdk_int", sdkInt);
        params.put("system_display", systemDisplay);
        MigrationUsageStats.getInstance(this.context).reportClientModel(params, reportid);
    }

    /**
     * A missing file returns early with appInfoList empty. If parsing throws, the items read so
     * far stay in appInfoList but none are passed to reportClient, because that step runs only
     * after the whole document is parsed.
     */
    public final void readReportFile(ItemInfo2 itemInfo) {
        XmlPullParser parser;
        String packagename;
        String appVersion;
        String versionCode;
        String selectStatus;
        Map<String, String> params;
        String filePath = this.getFilePath(itemInfo);
        MigrationLog.logDebugTagged("ReportAppAction", "reportAppUsageStats : " + filePath);
        this.appInfoList.clear();
        InputStream stream = null;
        try {
            File file = new File(filePath);
            if(!file.exists()) {
                return;
            }

            stream = new FileInputStream(file);
            parser = Xml.newPullParser();
            parser.setInput(stream, "UTF-8");
            String reportid = "";
            String reportOsVersion = "";
            // Only start tags matter. Each appItem copies the osVersion of the report tag seen
            // before it; any appItem that comes before that tag gets "".
            for(int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                if(eventType != XmlPullParser.START_TAG) {
                    continue;
                }

                String tagName = parser.getName();
                if("appItem".equals(tagName)) {
                    packagename = parser.getAttributeValue(null, "packageName");
                    appVersion = parser.getAttributeValue(null, "appVersion");
                    versionCode = parser.getAttributeValue(null, "versionCode");
                    selectStatus = parser.getAttributeValue(null, "selectStatus");
                    params = new HashMap<>();
                    params.put("packageName", packagename);
                    params.put("appVersion", appVersion);
                    params.put("versionCode", versionCode);
                    params.put("selectStatus", selectStatus);
                    params.put("osVersion", reportOsVersion);
                    this.appInfoList.add(params);
                }
                else if("report".equals(tagName)) {
                    reportid = parser.getAttributeValue(null, "reportId");
                    reportOsVersion = parser.getAttributeValue(null, "osVersion");
                    this.osVersion = reportOsVersion;
                    this.parseReportHeader(parser, reportid);
                }
            }

            // Every parsed item is reported with the reportId taken from the report tag, or "" if
            // there was none.
            MigrationUsageStats usageStats = MigrationUsageStats.getInstance(this.context);
            Iterator<Map<String, String>> iterator = this.appInfoList.iterator();
            while(iterator.hasNext()) {
                usageStats.reportClient(iterator.next(), reportid);
            }
        }
        catch(Exception e) {
            MigrationLog.logDebugTagged("ReportAppAction", "reportAppUsageStats Exception : " + e);
        }
        finally {
            if(stream != null) {
                try {
                    stream.close();
                }
                catch(Exception e) {
                    MigrationLog.logErrorTagged("ReportAppAction", "Exception : " + e);
                }
            }
        }
    }
}
