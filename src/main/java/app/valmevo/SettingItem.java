/*
 * Holds one backed-up setting. The category decides how it is restored, and the untyped value is
 * an Integer or Float when captured but a String after reading.
 */
package app.valmevo;

public class SettingItem {

	public String category; // e.g. database, font or ringtone
	public String key;
	public Object value;

	public String getCategory() {
		return category;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(Object value) {
		this.value = value;
	}

}
