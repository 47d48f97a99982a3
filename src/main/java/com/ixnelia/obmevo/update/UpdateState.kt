/*
 * Closed set of states an update run emits through UpdateOption.flow; being sealed, a when over it
 * can be exhaustive.
 */
package com.ixnelia.obmevo.update

import java.io.File

sealed class UpdateState {

    object Ready : UpdateState()

    object Connected : UpdateState()

    object Transfer : UpdateState()

    class Error(val error: UpdateError) : UpdateState()

    class Progress(val i: Int) : UpdateState()

    class ReceiveFileSuccess(val file: File) : UpdateState()

    object SendFileSuccess : UpdateState()

}
