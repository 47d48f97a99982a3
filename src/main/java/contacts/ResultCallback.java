package contacts;

/**
 * Single-method callback that receives its result as a VcardEntry argument.
 */
public interface ResultCallback {

   void onResult(VcardEntry dm);
}
