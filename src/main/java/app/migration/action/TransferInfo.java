/*
 * Extends the key, label and data holder with a file path, name, integer type and content Uri for
 * an item to transfer; every accessor reads or writes its public field directly, without checks.
 */
package app.migration.action;

import android.net.Uri;

public class TransferInfo extends SettingItem {
    public String path;
    public String name;
    public int type;
    public Uri uri;

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
