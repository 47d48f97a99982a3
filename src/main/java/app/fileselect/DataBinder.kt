/*
 * Carries an arbitrary value inside an Android Binder, exposed read-only as data.
 */
package app.fileselect

import android.os.Binder

class DataBinder<T>(val data: T) : Binder()
