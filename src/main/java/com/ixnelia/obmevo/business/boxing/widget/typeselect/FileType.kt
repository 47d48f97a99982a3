package com.ixnelia.obmevo.business.boxing.widget.typeselect

/** The categories shown on the type selection and transfer screens, in display order. */
enum class FileType {
    CONTACT, SMS, CALL, CALENDAR, AUDIO, VIDEO, DOC, APP, PIC, SETTING
}
