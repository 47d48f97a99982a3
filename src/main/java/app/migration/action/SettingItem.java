/*
 * Plain holder that pairs a setting key and display label with an untyped data value; the
 * accessors just read and write the public fields.
 */
package app.migration.action;

public class SettingItem {
    public String key;
    public String label;
    public Object data;

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public Object getData() {
        return data;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
