/*
 * Subclasses the AndroidX FileProvider without changes, giving it its own class.
 */
package com.ixnelia.obmevo.migration.message.sms.export

import androidx.core.content.FileProvider

class BXPbFileProvider : FileProvider()
