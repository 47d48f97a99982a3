package com.ixnelia.obmevo.common.widget.theme

import androidx.compose.ui.unit.dp

/** Padding around a page's content blocks (the linking layout's subtitle is twice this plus its text line). */
val contentPadding = 16.dp
