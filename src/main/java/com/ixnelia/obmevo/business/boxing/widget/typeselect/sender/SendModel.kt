/*
 * Mutable holder for four lists used in a send: type selections, app data selections, file
 * transfer groups and group send beans. Each list starts empty and can be replaced.
 */
package com.ixnelia.obmevo.business.boxing.widget.typeselect.sender

import app.fileselect.GroupSendBean
import app.transfer.group.TransGroup
import com.ixnelia.obmevo.business.boxing.widget.typeselect.TypeSelectBean
import com.ixnelia.obmevo.migration.base.AppDataSelectBean
import com.ixnelia.obmevo.migration.base.FileBean

data class SendModel(
    var typeList: ArrayList<TypeSelectBean> = ArrayList(),
    var appList: ArrayList<AppDataSelectBean> = ArrayList(),
    var groups: ArrayList<TransGroup<FileBean>> = ArrayList(),
    var apps: ArrayList<GroupSendBean> = ArrayList(),
)
