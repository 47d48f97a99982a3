package com.ixnelia.obmevo.business.boxing.widget.typeselect.sender

import appdata.AppData
import com.ixnelia.obmevo.business.boxing.widget.typeselect.TypeItem
import com.ixnelia.obmevo.migration.base.AppBean
import com.ixnelia.obmevo.migration.base.FileBean
import grouping.ItemGroup

/**
 * Mutable holder for what is chosen to send: types, apps and file groups.
 */
data class SendModel(
    var typeList: List<TypeItem> = ArrayList(),
    var appList: List<AppBean> = ArrayList(),
    var groups: ArrayList<ItemGroup<FileBean>> = ArrayList(),
    var apps: List<AppData> = ArrayList(),
)
