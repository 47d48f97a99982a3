/*
 * Holds one contact group's provider row id and its non-null title.
 */
package com.ixnelia.obmevo.migration.message.contact

data class GroupEntity(val groupId: Long, val groupName: String)
