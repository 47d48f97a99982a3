// Stand-in for the Meizu update component's log (renamed package id, not served).
package id;

import android.util.Log;

public class UpdateManager2 {
    public static void log(String msg) {
        Log.i("MzUpdate", msg);
    }
}
