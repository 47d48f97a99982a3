package app.contact;

/**
 * It has one abstract method, so a lambda can implement it.
 */
public interface EntryListener {
    public void onEntry(AppIconLoader2 aloader);
}
