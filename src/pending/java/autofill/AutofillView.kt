/*
 * Ties a View to an AutofillTree, fetching the system AutofillManager when it is constructed and
 * marking the view as important for autofill.
 */
package autofill

import android.view.View
import android.view.autofill.AutofillManager

class AutofillView(
    val view: View,
    val autofillTree: AutofillTree,
) : AutofillHost {
    /**
     * Construction fails with IllegalStateException when the service is unavailable.
     */
    val autofillManager: AutofillManager =
        view.context.getSystemService(AutofillManager::class.java)
            ?: throw IllegalStateException("Autofill service could not be located.")

    init {
        this@AutofillView.view.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_YES
    }
}
