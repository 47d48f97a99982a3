/*
 * Bundles a field's autofill items with an optional delegate and an optional change listener.
 */
package autofill

import root.AutofillRoot

data class AutofillField(
    val items: List<AutofillItem>,
    val delegate: AutofillRoot?,
    val onValueChanged: ((String) -> Unit)?,
) {
    companion object {
        const val SIZE: Int = 8
    }
}
