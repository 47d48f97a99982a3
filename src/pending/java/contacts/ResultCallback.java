package contacts;

/**
 * Single-method callback that receives its result as an AppIconLoader2 argument.
 */
public interface ResultCallback {

   void onResult(AppIconLoader2 dm);
}
