/*
 * Maps ids to fields; dispatchValue returns null when the id is unknown or the field has no
 * listener.
 */
package autofill

class AutofillTree {
    val fields: MutableMap<Int, AutofillField> = mutableMapOf()

    fun dispatchValue(id: Int, value: String): Unit? {
        val field = fields[id] ?: return null
        return field.onValueChanged?.invoke(value)
    }
}
