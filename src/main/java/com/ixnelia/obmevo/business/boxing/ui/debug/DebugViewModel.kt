package com.ixnelia.obmevo.business.boxing.ui.debug

import androidx.lifecycle.ViewModel

/**
 * The view model the shared-store debug screens look up, to show whether they get one instance.
 */
class DebugViewModel : ViewModel()
