/*
 * Holds a text menu's rect and optional copy, paste, cut and select-all callbacks; only the
 * destroy callback cannot be reassigned.
 */
package textmenu

import geometry.AutofillRoot

class TextActionMenuState(
    val onActionModeDestroy: (() -> Unit)? = null,
    var rect: AutofillRoot = AutofillRoot.Companion.empty(),
    var onCopyRequested: (() -> Unit)? = null,
    var onPasteRequested: (() -> Unit)? = null,
    var onCutRequested: (() -> Unit)? = null,
    var onSelectAllRequested: (() -> Unit)? = null,
)
