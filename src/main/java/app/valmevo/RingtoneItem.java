/*
 * Extends a setting record with a ringtone type number and two path strings, original and target,
 * which BackupXml writes and reads as extra child elements.
 */
package app.valmevo;

public class RingtoneItem extends SettingItem {

	public int type;
	public String target;
	public String original;

	public String getTarget() {
		return target;
	}

	public String getOriginal() {
		return original;
	}

	public int getType() {
		return type;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public void setType(int type) {
		this.type = type;
	}

}
