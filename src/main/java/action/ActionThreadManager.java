/*
 * Hands out HandlerThreads shared by key: getThreadKey maps an action type to a name, and each
 * name owns one ThreadEntry that starts its thread on first use. A type registers on an entry when
 * getThread is called with append true, and stopThread unregisters it, quitting the thread and
 * dropping the entry once no type remains. All map and entry access happens under the static lock,
 * and init must run before getThreadKey, since the keys for 522 and 525 read the session role.
 */
package action;

import android.content.Context;
import android.os.HandlerThread;

import com.meizu.datamigration.util.MigrationConstants;
import com.meizu.datamigration.util.MigrationLog;

import java.util.HashMap;

import app.migration.session.MigrationSession;

public class ActionThreadManager {
    public static Object lock = new Object();
    public static volatile ActionThreadManager instance;
    public MigrationSession storage;
    public HashMap<String, ThreadEntry> threadMap;
    public Context appContext = null;

    /**
     * Double-checked locking on the volatile field; only the first caller's context is used, and
     * init keeps its application context.
     */
    public static ActionThreadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ActionThreadManager();
                    instance.init(context);
                }
            }
        }
        return instance;
    }

    /**
     * Different types can share one thread: 257 and 523 both map to app, and types without a case
     * share file.
     */
    public HandlerThread getThread(int actionType, boolean isNeedAppend) {
        synchronized (lock) {
            String key = getThreadKey(actionType);
            ThreadEntry threadEntry = threadMap.get(key);
            if (threadEntry == null) {
                threadEntry = new ThreadEntry();
                threadMap.put(key, threadEntry);
            }

            HandlerThread thread = threadEntry.startThread(actionType, isNeedAppend);
            return thread;
        }
    }

    public String getThreadKey(int actionType) {
        String typeString;
        switch (actionType) {
            case 265:
                typeString = "setting";
                break;
            case 258:
                typeString = "sms";
                break;
            case 261:
                typeString = "mms";
                break;
            case 259:
                typeString = "contact";
                break;
            case 260:
                typeString = "calllog";
                break;
            case 257:
            case 523:
                typeString = "app";
                break;
            case 522:
                // Role 0 gives these types their own keys; any other role puts them on the shared
                // file thread.
                if (storage.getRole() == 0) {
                    typeString = "folder";
                } else {
                    typeString = "file";
                }
                break;
            case 525:
                if (storage.getRole() == 0) {
                    typeString = "safe";
                } else {
                    typeString = "file";
                }
                break;
            case 769:
                typeString = "report";
                break;
            default:
                typeString = "file";
                break;
        }

        return typeString;
    }

    public final void init(Context context) {
        appContext = context.getApplicationContext();
        threadMap = new HashMap<>();
        storage = MigrationSession.getInstance(context);
    }

    public void stopThread(int actionType) {
        synchronized (lock) {
            String key = getThreadKey(actionType);
            ThreadEntry threadEntry = threadMap.get(key);
            if (threadEntry == null) {
                MigrationLog.logDebugTagged("ActionThreadManager", "The thread is null with action type " + key);
                return;
            }

            int stopType = actionType;
            if (threadEntry.stopType(stopType)) {
                threadMap.remove(key);
            }
        }
    }

    /**
     * typeFlags serves as a set of registered types; every value stored is true.
     */
    public class ThreadEntry {
        public HandlerThread thread;
        public HashMap<Integer, Boolean> typeFlags = new HashMap<>();

        public HandlerThread startThread(int actionType, boolean needAppend) {
            if (thread == null) {
                String key = getThreadKey(actionType);
                // The second argument is the thread priority; the thread starts at once so its
                // looper is ready for the caller.
                thread = new HandlerThread(MigrationConstants.withDmPrefix(key), 1);
                thread.start();
            }

            if (needAppend) {
                typeFlags.put(actionType, true);
            }

            return thread;
        }

        /**
         * Removing an unregistered type is harmless; a thread started with append false has no
         * flags, so the first stopType for any type sharing its key quits it.
         */
        public boolean stopType(int type) {
            MigrationLog.logDebugTagged("ActionThreadManager", "Stop called with type = " + type);
            typeFlags.remove(type);
            if (typeFlags.size() == 0 && thread != null) {
                // quit discards queued messages, and clearing thread lets a later startThread
                // create a fresh one.
                thread.getLooper().quit();
                thread.interrupt();
                thread = null;
                MigrationLog.logDebugTagged("ActionThreadManager", "Thread quit. type = " + getThreadKey(type));
                return true;
            }

            return false;
        }
    }
}
