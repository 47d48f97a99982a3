/*
 * Callback that receives one parsed vCard entry at a time.
 */
package app.contact;

import contacts.VcardEntry;

public interface EntryListener {
    public void onEntry(VcardEntry aloader);
}
