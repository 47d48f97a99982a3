package contacts;

import android.accounts.Account;

/**
 * Receives the entries a restorer parses, puts them in the target account and hands them to its
 * entry handler.
 */
public class VcardImportTask {
    public final int vcardType;
    public final Account account;
    public VcardEntryHandler entryHandler;

    public VcardImportTask(int vcardType, Account account) {
        this.vcardType = vcardType;
        this.account = account;
    }

    public void setEntryHandler(VcardEntryHandler entryHandler) {
        this.entryHandler = entryHandler;
    }

    public void onEntry(VcardEntry entry) {
        entry.account = account;
        if (entryHandler != null) {
            entryHandler.handleEntry(entry);
        }
    }
}
