/*
 * Backs device contacts up into protobuf slice files and restores them from those files. On
 * backup, backupAllContacts walks the aggregated contacts, fillContactFromCursor turns each
 * contact's data rows into a Contact message, and writeSliceFile writes every maxCount contacts to
 * a numbered tempSlice file. On restore, restoreDirectory passes each slice file to restoreSlice,
 * which parses a ContactList, has buildContactOperations turn each contact into one raw-contact
 * insert followed by data-row inserts that back-reference it, and hands batches to
 * applyOperations, which splits a rejected batch at contact boundaries. restoreFailedCount is
 * shared by the two restore steps: restoreSlice resets it, applyOperations adds to it, and
 * restoreSlice reports it through onRestoreCompleted, so slices must be restored one at a time.
 */
package com.ixnelia.obmevo.migration.message.contact

import android.annotation.SuppressLint
import android.content.ContentProviderOperation
import android.content.ContentProviderResult
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.OperationApplicationException
import android.database.Cursor
import android.net.Uri
import android.os.TransactionTooLargeException
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.GroupMembership
import android.provider.ContactsContract.CommonDataKinds.Im
import android.util.Base64
import app.result.ErrorCode
import com.ixnelia.obmevo.base.common.utils.IOUtils
import com.ixnelia.obmevo.migration.base.MigrationCallback
import proto.Phone
import proto.PostalAddress
import proto.ImAccount
import proto.Remark
import proto.Contact
import proto.ContactList
import proto.Email
import proto.Nickname
import proto.Event
import proto.Group
import proto.Organization
import proto.Name
import proto.Website
import kotlin.jvm.internal.Ref
import logging.BaseLogger
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * Description: 联系人迁移控制
 */
object ContactMigrator : BaseLogger("BX-MIGRATION") {
    // Raw contacts whose batch could not be applied during the current restoreSlice call.
    private var restoreFailedCount = 0

    /**
     * Returns one Data insert per event, in list order; an empty list gives an empty list.
     * backReferenceIndex must be the position of this contact's raw-contact insert within the
     * batch that will be applied, so the provider fills RAW_CONTACT_ID from that insert's result.
     */
    fun buildEventOperations(
        eventList: List<Event>,
        backReferenceIndex: Int,
    ): ArrayList<ContentProviderOperation> {
        val operations = arrayListOf<ContentProviderOperation>()
        eventList.forEach { event ->
            val operation =
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).apply {
                    withValue(
                        ContactsContract.CommonDataKinds.Event.MIMETYPE,
                        ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE
                    )
                    withValue(ContactsContract.CommonDataKinds.Event.TYPE, event.getType())
                    withValue(ContactsContract.CommonDataKinds.Event.START_DATE, event.getData())
                    // The label is written only when the getter returns non-null; otherwise the
                    // column is left out of the insert, so the provider's default applies.
                    event.getLabel()?.also { label ->
                        withValue(ContactsContract.Data.DATA3, label)
                    }
                    // Links the row to the raw contact inserted earlier in the same batch, because
                    // its id does not exist until the batch runs.
                    withValueBackReference(
                        ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID,
                        backReferenceIndex
                    )
                }
            // Rows are appended in input order, so buildContactOperations can add them right after
            // the name and nickname rows.
            operations.add(operation.build())
        }

        return operations
    }

    /**
     * Unlike the other builders, this one writes to the provider before the batch runs: a group
     * title that is missing on the device is inserted at once through insertGroup. That group
     * therefore stays even if the contact's batch later fails. Existing groups are queried again
     * on each call, which means once per restored contact. Entries with a null or blank name are
     * skipped.
     */
    fun buildGroupOperations(
        groupList: List<Group>,
        contentResolver: ContentResolver,
        backReferenceIndex: Int,
    ): ArrayList<ContentProviderOperation> {
        val operations = arrayListOf<ContentProviderOperation>()
        // Groups are keyed by title. If two device groups share a title, associateBy keeps the
        // last one, so membership goes to that group.
        val map = ContactGroupQuery.queryGroups(contentResolver).associateBy { it.groupName }
            .toMutableMap()

        // A single ContentValues is reused for every insert in this call. insertGroup overwrites
        // TITLE each time, so no title leaks from one group to the next.
        val values = ContentValues()
        groupList.forEach { group ->
            if (group.getGroupName().isNullOrBlank()) {
                return@forEach
            }
            // -1 marks "no usable group id". It stays -1 only when the title is missing and
            // insertGroup returns null.
            var groupId = map[group.getGroupName()]?.groupId ?: -1L

            // A newly created group is added to the map, so a title that appears twice in
            // groupList is inserted only once.
            if (map[group.getGroupName()] == null) {
                insertGroup(group.getGroupName(), values, contentResolver)?.also { groupEntity ->
                    map[groupEntity.groupName] = groupEntity
                    groupId = groupEntity.groupId
                }
            }

            // Skips the membership row instead of writing a row with an invalid GROUP_ROW_ID. The
            // rest of the contact is still restored.
            if (groupId == -1L) {
                logWarn("[contact:restore] groupId process failed.")
                return@forEach
            }

            val operation =
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).apply {
                    withValue(
                        ContactsContract.Data.MIMETYPE,
                        GroupMembership.CONTENT_ITEM_TYPE
                    )
                    withValueBackReference(GroupMembership.RAW_CONTACT_ID, backReferenceIndex)
                    // The group already exists in the provider, so its real row id is used rather
                    // than a back reference.
                    withValue(GroupMembership.GROUP_ROW_ID, groupId)
                }
            operations.add(operation.build())
        }

        return operations
    }

    /**
     * Puts the title into the caller's ContentValues and inserts it into Groups. Any other keys
     * already in contentValues are inserted as well. The returned entity carries the id parsed
     * from the new row's URI. The result is null when the provider returns no URI.
     */
    fun insertGroup(
        groupName: String,
        contentValues: ContentValues,
        contentResolver: ContentResolver,
    ): GroupEntity? {
        contentValues.put(ContactsContract.Groups.TITLE, groupName)
        return contentResolver.insert(ContactsContract.Groups.CONTENT_URI, contentValues)
            ?.let { GroupEntity(ContentUris.parseId(it), groupName) }
    }

    /**
     * Always produces exactly one StructuredName row. Each field is passed on exactly as the Name
     * getters return it, so empty strings from the backup are restored as empty strings, not as
     * absent columns.
     */
    fun buildNameOperation(
        name: Name,
        backReferenceIndex: Int,
    ): ContentProviderOperation {
        val operation =
            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).apply {
                withValue(
                    ContactsContract.CommonDataKinds.StructuredName.MIMETYPE,
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                )
                withValue(
                    ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                    name.getDisplayName()
                )
                withValue(
                    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                    name.getGivenName()
                )
                withValue(
                    ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                    name.getFamilyName()
                )
                withValue(
                    ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
                    name.getMiddleName()
                )
                withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX, name.getPrefix())
                withValue(ContactsContract.CommonDataKinds.StructuredName.SUFFIX, name.getSuffix())
                withValue(
                    ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME,
                    name.getPhoneticFamilyName()
                )
                withValue(
                    ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME,
                    name.getPhoneticMiddleName()
                )
                withValue(
                    ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME,
                    name.getPhoneticGivenName()
                )
                withValueBackReference(
                    ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                    backReferenceIndex
                )
            }.build()

        return operation
    }

    /**
     * DATA2 and DATA1 are the raw columns behind Nickname.TYPE and Nickname.NAME, which are the
     * columns fillContactFromCursor reads on backup. A nickname row is built even when the backup
     * held no nickname.
     */
    fun buildNicknameOperation(
        nickname: Nickname,
        backReferenceIndex: Int,
    ): ContentProviderOperation {
        val operation =
            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).apply {
                withValue(
                    ContactsContract.CommonDataKinds.Nickname.MIMETYPE,
                    ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE
                )
                withValue(ContactsContract.Data.DATA2, nickname.getType())
                withValue(ContactsContract.Data.DATA1, nickname.getData())
                withValueBackReference(
                    ContactsContract.CommonDataKinds.Nickname.RAW_CONTACT_ID,
                    backReferenceIndex
                )
            }.build()

        return operation
    }

    /**
     * One StructuredPostal insert per address, in list order. Every address part is copied from
     * the proto, and the label is written only when the getter returns non-null.
     */
    fun buildPostalOperations(
        postalList: List<PostalAddress>,
        backReferenceIndex: Int
    ): ArrayList<ContentProviderOperation> {
        val operations = arrayListOf<ContentProviderOperation>()
        postalList.forEach { postal ->
            val operation =
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).apply {
                    withValue(
                        ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
                    )
                    withValue(
                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                        postal.getType()
                    )
                    withValue(
                        ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
                        postal.getFormattedAddress()
                    )
                    withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, postal.getStreet())
                    withValue(
                        ContactsContract.CommonDataKinds.StructuredPostal.POBOX,
                        postal.getPobox()
                    )
                    withValue(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD, postal.getNeighborhood())
                    withValue(
                        ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                        postal.getCity()
                    )
                    withValue(
                        ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                        postal.getRegion()
                    )
                    withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, postal.getPostcode())
                    withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, postal.getCountry())
                    postal.getLabel()?.also { label ->
                        withValue(ContactsContract.Data.DATA3, label)
                    }
                    withValueBackReference(
                        ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID,
                        backReferenceIndex
                    )
                }
            operations.add(operation.build())
        }

        return operations
    }

    /**
     * One Website insert per entry. The type, URL and optional label are copied, and the row is
     * tied to the raw contact by back reference.
     */
    fun buildWebsiteOperations(
        websites: List<Website>,
        backReferenceIndex: Int
    ): ArrayList<ContentProviderOperation> {
        val operations = arrayListOf<ContentProviderOperation>()
        websites.forEach { website ->
            val operation =
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).apply {
                    withValue(
                        ContactsContract.CommonDataKinds.Website.MIMETYPE,
                        ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
                    )
                    withValue(ContactsContract.CommonDataKinds.Website.TYPE, website.getType())
                    withValue(ContactsContract.CommonDataKinds.Website.URL, website.getUrl())
                    website.getLabel()?.also { label ->
                        withValue(ContactsContract.Data.DATA3, label)
                    }
                    withValueBackReference(
                        ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID,
                        backReferenceIndex
                    )
                }

            operations.add(operation.build())
        }
        return operations
    }


    /**
     * One Email insert per address. Email.DATA holds the address itself, which is the same column
     * backup reads into setAddress.
     */
    fun buildEmailOperations(
        emails: List<Email>,
        backReferenceIndex: Int
    ): ArrayList<ContentProviderOperation> {
        val operations = arrayListOf<ContentProviderOperation>()
        emails.forEach { email ->
            val operation =
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).apply {
                    withValue(
                        ContactsContract.CommonDataKinds.Email.MIMETYPE,
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                    )
                    withValue(ContactsContract.CommonDataKinds.Email.TYPE, email.getType())
                    // The address goes into Email.DATA, the column backup reads from.
                    withValue(ContactsContract.CommonDataKinds.Email.DATA, email.getAddress())
                    withValue(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, email.getDisplayName())
                    email.getLabel()?.also { label ->
                        withValue(ContactsContract.Data.DATA3, label)
                    }
                    withValueBackReference(
                        ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
                        backReferenceIndex
                    )
                }
            operations.add(operation.build())
        }
        return operations
    }

    /**
     * Every IM account is restored with protocol -1 and the protocol name in CUSTOM_PROTOCOL,
     * because backup stores only a name (see protocolName). For example, a row backed up as "QQ"
     * comes back with PROTOCOL -1 and CUSTOM_PROTOCOL "QQ".
     */
    fun buildImOperations(
        imList: List<ImAccount>,
        backReferenceIndex: Int
    ): ArrayList<ContentProviderOperation> {
        val operations = arrayListOf<ContentProviderOperation>()
        imList.forEach { im ->
            val operation =
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).apply {
                    withValue(
                        ContactsContract.CommonDataKinds.Im.MIMETYPE,
                        ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE
                    )
                    // -1 is the value protocolName maps back to the custom name, so a second
                    // backup of a restored contact gives the same string.
                    withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL, -1)
                    withValue(ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL, im.getProtocol())
                    withValue(ContactsContract.CommonDataKinds.Im.DATA, im.getAccount())
                    withValueBackReference(
                        ContactsContract.CommonDataKinds.Im.RAW_CONTACT_ID,
                        backReferenceIndex
                    )
                }
            operations.add(operation.build())
        }
        return operations
    }

    /**
     * One Organization insert per entry. All fields are copied from the proto, except the phonetic
     * name, which is added only when it is non-blank.
     */
    fun buildOrganizationOperations(
        organizeList: List<Organization>,
        backReferenceIndex: Int
    ): ArrayList<ContentProviderOperation> {
        val operations = arrayListOf<ContentProviderOperation>()
        organizeList.forEach { organize ->
            val operation =
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).apply {
                    withValue(
                        ContactsContract.CommonDataKinds.Organization.MIMETYPE,
                        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
                    )
                    withValue(ContactsContract.CommonDataKinds.Organization.TYPE, organize.getType())
                    withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, organize.getCompany())
                    withValue(ContactsContract.CommonDataKinds.Organization.TITLE, organize.getTitle())
                    withValue(
                        ContactsContract.CommonDataKinds.Organization.DEPARTMENT,
                        organize.getDepartment()
                    )
                    withValue(
                        ContactsContract.CommonDataKinds.Organization.JOB_DESCRIPTION,
                        organize.getJobDescription()
                    )
                    withValue(
                        ContactsContract.CommonDataKinds.Organization.SYMBOL,
                        organize.getSymbol()
                    )
                    // The phonetic name column is set only when the value is neither null nor
                    // blank, so an empty phonetic name from the backup leaves the column unset.
                    organize.getPhoneticName()?.takeIf { it.isNotBlank() }?.also { label ->
                        withValue(ContactsContract.Data.DATA8, organize.getPhoneticName())
                    }
                    withValue(
                        ContactsContract.CommonDataKinds.Organization.OFFICE_LOCATION,
                        organize.getOfficeLocation()
                    )
                    withValue(
                        ContactsContract.CommonDataKinds.Organization.PHONETIC_NAME_STYLE,
                        organize.getPhoneticNameStyle()
                    )
                    withValueBackReference(
                        ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID,
                        backReferenceIndex
                    )
                }
            operations.add(operation.build())
        }
        return operations
    }

    /**
     * One Phone insert per number. Numbers arrive already stripped of '-' and spaces by
     * readPhoneNumber on backup, so they are restored in that compact form.
     */
    fun buildPhoneOperations(
        phoneList: List<Phone>,
        backReferenceIndex: Int
    ): ArrayList<ContentProviderOperation> {
        val operations = arrayListOf<ContentProviderOperation>()
        phoneList.forEach { phone ->
            val operation =
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).apply {
                    withValue(
                        ContactsContract.CommonDataKinds.Phone.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                    )
                    withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phone.getType())
                    withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.getNumber())
                    phone.getLabel()?.also { label ->
                        withValue(ContactsContract.Data.DATA3, label)
                    }

                    withValueBackReference(
                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                        backReferenceIndex
                    )
                }
            operations.add(operation.build())
        }
        return operations
    }

    /**
     * One Note insert per remark. The note text is the only value copied besides the back
     * reference.
     */
    fun buildNoteOperations(
        noteList: List<Remark>,
        backReferenceIndex: Int
    ): ArrayList<ContentProviderOperation> {
        val operations = arrayListOf<ContentProviderOperation>()
        noteList.forEach { remark ->
            val operation =
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).apply {
                    withValue(
                        ContactsContract.CommonDataKinds.Note.MIMETYPE,
                        ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE
                    )
                    withValue(ContactsContract.CommonDataKinds.Note.NOTE, remark.getData())
                    withValueBackReference(
                        ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID,
                        backReferenceIndex
                    )
                }
            operations.add(operation.build())
        }
        return operations
    }

    /**
     * 构造插入头像数据的字节流
     */
    fun buildPhotoOperation(
        contact: Contact,
        backReferenceIndex: Int,
    ): ContentProviderOperation? {
        // Stays null when the contact has no photo string or when decoding yields no bytes.
        // buildContactOperations then adds no photo row.
        var operation: ContentProviderOperation? = null

        // A blank string counts as "no photo", so decoding is never attempted on it.
        if (null != contact.getPhoto() && contact.getPhoto().isNotBlank()) {
            // 解码为 byte[]
            val photoBytes = Base64.decode(contact.getPhoto(), Base64.DEFAULT)
            // Guards against input that decodes to zero bytes, so an empty PHOTO row is never
            // inserted.
            if (null != photoBytes && photoBytes.isNotEmpty()) {
                operation =
                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).apply {
                        // Specify the MIME type for the photo data.
                        withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                        )
                        // The photo data for a single contact.
                        withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, photoBytes)
                        // Marks this photo row as the raw contact's primary photo. It is the only
                        // photo row this code creates for a contact.
                        withValue(ContactsContract.Data.IS_PRIMARY, 1)
                        withValueBackReference(
                            ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID,
                            backReferenceIndex
                        )
                    }.build()
            }
        }
        return operation
    }


    /**
     * Appends one contact's inserts to operationList, which may already hold earlier contacts of
     * the same batch. startIndex is taken before anything is appended, so it is the position of
     * this contact's raw-contact insert. For example, if 14 ops are already queued, the raw
     * contact goes in at 14 and every data row back-references 14. The order is: raw contact,
     * name, nickname, list rows, optional photo, then group memberships.
     */
    fun buildContactOperations(
        context: Context,
        contact: Contact,
        operationList: ArrayList<ContentProviderOperation>,
    ) {

        // Must be read before the raw-contact insert is added. Reading it afterwards would point
        // every back reference one position too far.
        val startIndex = operationList.size

        // Null account name and type create a local raw contact that is not tied to any sync
        // account. Starred is set on the raw contact itself.
        val operationBuilder =
            ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(
                    ContactsContract.CommonDataKinds.StructuredName.STARRED,
                    contact.getStarred()
                )
        // The raw contact is the first op of each contact. applyOperations relies on this when it
        // finds contact boundaries by matching RawContacts.CONTENT_URI.
        operationList.add(operationBuilder.build())

        // 插入rawContactId作为数据部分的一部分
        val name = contact.getName()
        // A name row is always added, even when the backup's name fields are empty.
        operationList.add(buildNameOperation(name, startIndex))

        val nickname = contact.getNickName()
        // A nickname row is always added, like the name row, whether or not the backup had a
        // nickname.
        operationList.add(buildNicknameOperation(nickname, startIndex))

        // 插入电话号码数据行
        operationList.addAll(buildPhoneOperations(contact.getPhonesList(), startIndex))

        // 插入邮箱数据行
        operationList.addAll(buildEmailOperations(contact.getEmailsList(), startIndex))

        // 插入备注数据行
        operationList.addAll(buildNoteOperations(contact.getRemarkList(), startIndex))

        // 插入网址数据行
        operationList.addAll(buildWebsiteOperations(contact.getWebsitesList(), startIndex))

        // 插入地址数据行
        operationList.addAll(buildPostalOperations(contact.getPostalList(), startIndex))

        // 插入组织数据行
        operationList.addAll(buildOrganizationOperations(contact.getOrganizationsList(), startIndex))

        // 插入日程事件数据行
        operationList.addAll(buildEventOperations(contact.getEventsList(), startIndex))

        // 插入IM即时通讯数据行
        operationList.addAll(buildImOperations(contact.getImsList(), startIndex))

        //插入头像数据行
        buildPhotoOperation(contact, startIndex)?.also {
            // Added only when buildPhotoOperation returned a row.
            operationList.add(it)
        }

        // 插入分组数据行
        val groupNames = contact.getGroupsList()
        // Built last. buildGroupOperations may insert missing groups into the provider right now,
        // before this batch is applied.
        operationList.addAll(
            buildGroupOperations(
                groupNames,
                context.contentResolver,
                startIndex
            )
        )
    }


    /**
     * Applies one batch. On TransactionTooLargeException or OperationApplicationException it
     * splits the batch recursively at contact boundaries. Any other error counts every raw contact
     * in the batch as failed. The caller's list is never modified: both halves are new lists. Each
     * recursive call runs interruptCheck again and adds its own failures to restoreFailedCount.
     */
    fun applyOperations(
        opsList: ArrayList<ContentProviderOperation>,
        interruptCheck: () -> Unit,
        context: Context,
    ) {
        // An empty batch returns at once, without an interrupt check or a provider call.
        if (opsList.isEmpty()) {
            return
        }

        // Runs before every provider call, including each recursive half, so an interrupt check
        // can stop a long split sequence between halves.
        interruptCheck.invoke()
        var startTime = System.currentTimeMillis()
        try {
            val result =
                context.contentResolver.applyBatch(ContactsContract.AUTHORITY, opsList)

            // An empty result is only logged. It is not added to restoreFailedCount, so the
            // contacts in that batch still count as restored.
            if (result.isEmpty()) {
                logError(
                    "[contact:restore] batch insert opsSize:${opsList.size} contacts cost: " +
                            "${System.currentTimeMillis() - startTime} ms, result:failed."
                )
            } else {
                // result[0] belongs to the first op, which is always a raw-contact insert, so the
                // log shows the URI of the first contact in the batch.
                logInfo(
                    "[contact:restore] batch insert opsSize:${opsList.size} contacts cost: " +
                            "${System.currentTimeMillis() - startTime} ms, result:${result[0].uri}"
                )
            }
        } catch (e: Throwable) {
            // When the binder rejects the batch as too large, or the provider rejects it, the list
            // is cut at the contact start nearest its middle and each part is applied recursively.
            // For example, 60 ops of 6 contacts of 10 ops become 30 + 30, then 10 + 20, and so on,
            // until a batch succeeds or a single contact fails.
            when (e) {
                is TransactionTooLargeException, is OperationApplicationException -> {
                    // 单个联系人无法再拆分，直接记录失败
                    if (opsList.count { it.uri == ContactsContract.RawContacts.CONTENT_URI } <= 1) {
                        // At most one contact is left, so there is nothing to split further. The
                        // contact is logged and counted as failed.
                        logError("[contact:restore] batch insert failed. msg:${e.localizedMessage}")
                        restoreFailedCount += opsList.count { it.uri == ContactsContract.RawContacts.CONTENT_URI }
                        return
                    }
                    //根据抛出异常,减半批量插入的数据量（在联系人的起点处拆分）
                    val count = opsList.indices.filter { it > 0 && opsList[it].uri == ContactsContract.RawContacts.CONTENT_URI }
                        .minBy { Math.abs(it - opsList.size / 2) }
                    // count is the index of the raw-contact insert closest to the middle, with
                    // index 0 excluded, so each half starts with a raw contact and holds at least
                    // one whole contact. For example, with 60 ops and raw inserts at 0, 14, 27 and
                    // 41, the middle is 30, the distances are 16, 3 and 11, and count is 27.
                    val halfList = arrayListOf<ContentProviderOperation>()
                    // The upper half starts at index 0, so its existing back references stay valid
                    // and need no rewriting.
                    halfList.addAll(opsList.subList(0, count))
                    //执行上半部分数据
                    applyOperations(
                        halfList,
                        interruptCheck,
                        context
                    )
                    //清空halfList
                    halfList.clear()
                    // Back references are absolute positions in a batch, so each data row of the
                    // lower half is rebuilt to point at its raw contact's position in that half.
                    val noResults = Array(opsList.size) { ContentProviderResult(0) }
                    // rawIndex is the position, within the lower half, of the raw contact that the
                    // current data row belongs to.
                    var rawIndex = 0
                    // The placeholder results cover the full list length, so every old
                    // back-reference index resolves. The old reference yields a dummy value that
                    // only lets the row's values be copied. The new back reference then replaces
                    // RAW_CONTACT_ID when the half is applied. For example, from count 27: the raw
                    // insert at 27 becomes 0, data rows 28 to 40 reference 0, and the raw insert
                    // at 41 becomes 14.
                    opsList.subList(count, opsList.size).forEachIndexed { i, op ->
                        if (op.uri == ContactsContract.RawContacts.CONTENT_URI) rawIndex = i
                        // Raw-contact inserts are kept unchanged because they carry no back
                        // reference. Every other op is rebuilt as an insert to the same URI.
                        halfList.add(if (i == rawIndex) op else ContentProviderOperation.newInsert(op.uri)
                            .withValues(op.resolveValueBackReferences(noResults, noResults.size)!!)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawIndex).build())
                    }
                    //执行下半部分数据
                    applyOperations(
                        halfList,
                        interruptCheck,
                        context
                    )
                    // Logged once per split level, after both halves have been attempted.
                    logWarn("[contact:restore] contact restore size too long")
                }
                else -> {
                    // Errors other than the two size or apply failures are not retried. Every raw
                    // contact in the batch is counted as failed.
                    val msg = e.localizedMessage
                    e.printStackTrace()
                    logError("[contact:restore] batch insert failed. msg:$msg ${Unit}")
                    restoreFailedCount += opsList.count { it.uri == ContactsContract.RawContacts.CONTENT_URI }
                }
            }
        }
    }

    /**
     * 对通讯录各字段空值进行补填
     */
    fun nullToEmpty(string: String?): String {
        // Every string read from a cursor passes through here before reaching a proto setter, so a
        // null column is backed up as an empty string.
        return string ?: ""
    }

    /**
     * Restores every file in the directory as a slice and reports overall progress against
     * totalCount, which the caller supplies. It returns without calling successHandler when the
     * path is not an existing directory or when totalCount is 0. Files are restored in the order
     * listFiles returns them.
     */
    fun restoreDirectory(
        context: Context,
        path: String,
        totalCount: Int,
        interruptCheck: () -> Unit,
        callback: MigrationCallback?,
        successHandler: (Int, Int) -> Unit,
    ) {
        // path must be a directory of slice files, such as the ones writeSliceFile creates.
        val restoreDirFile = File(path)
        if (!restoreDirFile.exists() || !restoreDirFile.isDirectory || totalCount == 0) {
            return
        }

        // IntRef boxes let the anonymous callback below add to counters that outlive each slice.
        var successCount = Ref.IntRef()
        var failedCount = Ref.IntRef()
        // If listFiles returns null, no slice is restored, and successHandler still receives zero
        // failures.
        restoreDirFile.listFiles()?.forEach { file ->
            interruptCheck()
            logInfo("[contact:restore] restore, slice: ${file.canonicalPath}")
            // 将分片进度换算为整体进度，并累计成功与失败数
            val wrapperCallback = object : MigrationCallback {
                // Overall progress is the successes of earlier slices plus the contacts submitted
                // so far in this slice. For example, with 40 earlier successes, 20 inserted in
                // this slice and totalCount 120, it reports 60 and 50 percent.
                override fun onInsertProgress(inserted: Int, totalSize: Int, percent: Int) {
                    callback?.let {
                        // Read before the sum is formed. successCount changes only in
                        // onRestoreCompleted, which runs after the slice's progress calls.
                        val element = successCount.element
                        it.onInsertProgress(
                            element + inserted,
                            totalCount,
                            (element + inserted) * 100 / totalCount
                        )
                    }
                }

                // sliceTotal minus sliceFailed counts as success. A slice of 50 with 3 failures
                // adds 47 to successCount and 3 to failedCount.
                override fun onRestoreCompleted(sliceFailed: Int, sliceTotal: Int) {
                    failedCount.element += sliceFailed
                    successCount.element += sliceTotal - sliceFailed
                    logWarn(
                        "[contact:restore] restore finished, totalFailed=${failedCount.element}, totalInserted=" +
                                "${successCount.element}, total=$totalCount"
                    )
                }

                // Errors from a slice are passed straight to the outer callback, if there is one.
                override fun onError(code: Int, msg: String) {
                    callback?.onError(code, msg)
                }
            }
            restoreSlice(
                context,
                file.canonicalPath,
                interruptCheck,
                wrapperCallback
            )
        }

        // Runs after all slices, with the summed failures and the caller's totalCount, not the
        // number of contacts actually parsed.
        successHandler(failedCount.element, totalCount)
    }

    /**
     * Delegates to backupAllContacts, with step used as the number of contacts per slice file. It
     * returns the number of contacts the provider reported.
     */
    fun backupContacts(
        context: Context,
        backupFilePath: String,
        step: Int,
        interruptCheck: () -> Unit,
    ): Int {
        val count = backupAllContacts(context, backupFilePath, step, interruptCheck)
        return count
    }

    /**
     * Restores one slice file. It parses the whole ContactList, builds operations contact by
     * contact, and flushes them through applyOperations in batches. It reports progress after each
     * batch and reports the failure count when it finishes. If the file cannot be read, it reports
     * IO_EXCEPTION and returns without calling onRestoreCompleted.
     */
    fun restoreSlice(
        context: Context,
        path: String,
        interruptCheck: () -> Unit,
        callback: MigrationCallback?,
    ) {
        // Only IOException is caught here. Any other exception from parsing propagates to the
        // caller.
        val contactGroup: ContactList? = try {
            FileInputStream(path).use { ContactList.parseFrom(it) }
        } catch (e: IOException) {
            e.printStackTrace()
            callback?.onErrorOccurred(
                ErrorCode.IO_EXCEPTION
            )
            null
        }

        if (contactGroup == null) {
            logInfo("[contact:restore] restoreContactsFromFile, contactGroup is null")
            return
        }

        // Reset before any batch runs, because applyOperations adds to this shared counter. Two
        // slices restored at the same time would mix their counts.
        restoreFailedCount = 0
        var insertedCount = 0
        // This is a soft limit. The size check runs only after a whole contact has been appended.
        val OPERATIONS_SIZE = 60
        // 使用Protobuf直接写入Contacts数据库
        val insertCount = contactGroup.getContactsCount()
        val operationList = arrayListOf<ContentProviderOperation>()

        var contactCount = 0
        var processedCount = 0

        // An empty file skips the loop, so onRestoreCompleted(0, 0) is reported.
        for (contact in contactGroup.getContactsList()) {
            interruptCheck()

            contactCount++

            buildContactOperations(
                context,
                contact,
                operationList
            )

            // insertedCount counts the contacts in the pending batch. It is reset after each
            // flush.
            insertedCount++

            // 每20个联系人或累计60条操作进行一次批量操作，或者在达到最后一个联系人时进行批量操作
            if (insertedCount >= 20 || (contactCount == insertCount && operationList.size > 0) || operationList.size >= OPERATIONS_SIZE) {

                // A flush happens after 20 contacts, at 60 or more ops, or at the last contact.
                // Because the check follows a whole contact, no contact is ever split across
                // batches, but a batch can go past 60. For example, five contacts of 14 ops each
                // reach 70 before the flush.
                applyOperations(
                    operationList,
                    interruptCheck,
                    context
                )

                // Progress counts contacts submitted, including any that applyOperations recorded
                // as failed.
                processedCount += insertedCount
                // insertCount is at least 1 here, because the loop only runs when the file has
                // contacts.
                callback?.onInsertProgress(processedCount, insertCount, processedCount * 100 / insertCount)

                insertedCount = 0
                // Clearing is done after applyOperations returns. applyOperations copies any
                // halves it needs into new lists, so nothing still refers to this list.
                operationList.clear()
            }
        }
        // applyOperations counts the raw contacts of batches that could not be applied, and the
        // slice reports them as failed.
        callback?.onRestoreCompleted(restoreFailedCount, insertCount)
    }


    /**
     * 联系人信息进行protobuf编码转换，输出备份文件
     */
    @SuppressLint("Range")
    fun backupAllContacts(
        context: Context,
        backupFilePath: String,
        maxCount: Int,
        interruptCheck: () -> Unit,
    ): Int {

        // Only _ID is queried. Each contact's data rows are fetched later with a separate query
        // per contact.
        val cursor = context.contentResolver.query(
            ContactsContract.Contacts.CONTENT_URI,
            arrayOf(ContactsContract.Contacts._ID),
            null,
            null,
            null
        )

        // A null cursor ends the backup with a count of 0 and no files written.
        if (cursor == null) {
            logError("[contact:backup] getAllContacts, cursor is null")
            return 0
        }

        // Returns the cursor's row count, which includes contacts whose data read failed or was
        // skipped.
        var backupCount = 0
        kotlin.runCatching {
            // 获取手机联系人分组信息
            val groupMap = ContactGroupQuery.queryGroups(context.contentResolver)
                .associateBy { it.groupId }

            // Holds the contacts of the slice being built. It is cleared after each
            // writeSliceFile.
            val sliceList = arrayListOf<Contact>()
            // A single builder is reused for all contacts. fillContactFromCursor clears it first,
            // and build() takes a snapshot before the next contact.
            val contactBuilder = Contact.newBuilder()
            val count = cursor.count
            logInfo("[contact:backup] getAllContacts, count: $count")
            backupCount = count
            // 逐页写入到临时文件里
            var hasWriteCount = 0
            // currentSliceCount counts the contacts in sliceList since the last write.
            var currentSliceCount = 0
            // Kept outside the try block so the finally clause can close the data cursor when
            // reading a contact throws.
            var dataCursor: Cursor? = null
            // 遍历联系人游标
            while (cursor.moveToNext()) {
                // Errors are handled per contact: a failing contact is logged and skipped, and the
                // walk goes on with the next one.
                try {
                    interruptCheck()
                    //获取联系人ID
                    val contactId = cursor.getInt(0)
                    // 查询联系人的数据行
                    val contactDataCursor = context.contentResolver.query(
                        Uri.withAppendedPath(
                            ContentUris.withAppendedId(
                                ContactsContract.Contacts.CONTENT_URI,
                                contactId.toLong()
                            ),
                            ContactsContract.Contacts.Data.CONTENT_DIRECTORY
                        ),
                        null,
                        null,
                        null,
                        null
                    ) ?: continue
                    // If the data query returns null, the loop continues, and dataCursor still
                    // refers to the previous contact's cursor. That cursor is already closed, so
                    // the finally clause leaves it alone.
                    dataCursor = contactDataCursor

                    fillContactFromCursor(
                        context,
                        contactDataCursor,
                        contactBuilder,
                        contactId,
                        groupMap,
                        interruptCheck
                    )

                    //生成contact进行列表保存
                    sliceList.add(contactBuilder.build())
                    // Closed as soon as the contact is built. The isClosed check in finally
                    // prevents a second close.
                    IOUtils.closeQuietly(contactDataCursor)
                    currentSliceCount++
                    if (currentSliceCount >= maxCount ||
                        (sliceList.isNotEmpty() && hasWriteCount * maxCount + currentSliceCount == count)
                    ) {
                        // A slice is written when it reaches maxCount, or when written slices
                        // times maxCount plus the current count equals the cursor count. For
                        // example, with 250 contacts and maxCount 100, slices 0 and 1 hold 100
                        // each and slice 2 is written at 50, because 2*100+50 = 250.
                        writeSliceFile(sliceList, backupFilePath, hasWriteCount)
                        sliceList.clear()
                        // hasWriteCount is both the number of slices written and the index of the
                        // next slice file.
                        hasWriteCount += 1
                        currentSliceCount = 0
                    }
                } catch (e: Throwable) {
                    logError("[contact:backup] get single contact data failed. msg:${e.message}")
                } finally {
                    if (dataCursor != null && !dataCursor.isClosed) {
                        IOUtils.closeQuietly(dataCursor)
                    }
                }
            }
            // Contacts left over when the last-slice condition never matched are written here.
            if (sliceList.isNotEmpty()) {
                // Written under the next index, continuing the numbering.
                writeSliceFile(sliceList, backupFilePath, hasWriteCount)
            }
            // 关闭游标
            IOUtils.closeQuietly(cursor)
        }.onFailure {
            // On failure the outer cursor is still closed. Slice files already written stay on
            // disk.
            IOUtils.closeQuietly(cursor)
            logError("[contact:backup] saveToFile failed. $it")
        }
        return backupCount
    }

    /**
     * 功能描述: 写入单个临时文件
     */
    @Throws(IOException::class)
    fun writeSliceFile(
        itemList: ArrayList<Contact>,
        filePath: String,
        sliceIndex: Int,
    ) {
        //一个分片对应一个文件
        val sliceFileName = "$filePath${File.separator}tempSlice_$sliceIndex.proto"
        // The file name is the directory filePath plus tempSlice_<index>.proto. Indexes run 0, 1,
        // 2 in write order, and restoreDirectory restores every file in the directory.
        logInfo("writeSliceTempFile, slice: ${itemList.size}, file = $sliceFileName")
        // Wraps the slice in a ContactList, the message restoreSlice reads back with parseFrom.
        val contactGroup = ContactList.newBuilder()
        contactGroup.addAllContacts(itemList)
        val contactList = contactGroup.build()

        val sliceFile = File(sliceFileName)
        // Creates the slice directory, and any missing parents, on first use.
        val parentFile = sliceFile.parentFile
        parentFile?.apply {
            if (!exists()) parentFile.mkdirs()
        }
        // An existing file with the same index is deleted and recreated, so a repeated backup
        // replaces it rather than appending.
        if (sliceFile.exists()) sliceFile.delete()
        sliceFile.createNewFile()
        // writeTo emits the plain serialized message with no length prefix, which matches
        // ContactList.parseFrom on restore.
        FileOutputStream(sliceFileName).use { contactList.writeTo(it) }
        // Clears only the local builder. The caller clears its own itemList after this call
        // returns.
        contactGroup.clearContacts()
    }

    /**
     * Turns an IM protocol code into the name that is stored in the backup. -1 uses the custom
     * name, or "" when it is null. Known platform protocols get fixed names, and any other code
     * becomes "Other". On restore every name goes into CUSTOM_PROTOCOL with protocol -1, so the
     * original code is not kept.
     */
    fun protocolName(protocol: Int, customProtocol: String?): String {
        return when (protocol) {
            -1 -> customProtocol ?: ""
            Im.PROTOCOL_AIM -> "AIM"
            Im.PROTOCOL_MSN -> "MSN"
            Im.PROTOCOL_YAHOO -> "Yahoo"
            Im.PROTOCOL_SKYPE -> "Skype"
            Im.PROTOCOL_QQ -> "QQ"
            Im.PROTOCOL_GOOGLE_TALK -> "Google Talk"
            Im.PROTOCOL_ICQ -> "ICQ"
            Im.PROTOCOL_JABBER -> "Jabber"
            Im.PROTOCOL_NETMEETING -> "NetMeeting"
            else -> "Other"
        }
    }

    /**
     * Fills contactBuilder from one contact's data cursor, moving from the cursor's current
     * position to its end. Each MIME type goes into its proto field. Rows whose non-blank HASH_ID
     * has already been seen are skipped, and rows of other MIME types are ignored. Name and
     * nickname keep the last matching row, the photo keeps the first one read successfully, and
     * the list fields collect every row.
     */
    @SuppressLint("Range")
    fun fillContactFromCursor(
        context: Context,
        cursor: Cursor,
        contactBuilder: Contact.Builder,
        contactId: Int,
        groupMap: Map<Long, GroupEntity>,
        interruptCheck: () -> Unit,
    ) {
        // The builder is shared across contacts, so it must be cleared before each one.
        contactBuilder.clear()
        // The sub-builders are reused across rows of this contact. Each branch sets every field it
        // writes before calling build, so no value carries over from one row to the next.
        val nameBuilder = Name.newBuilder()
        val appDataBuilder = Phone.newBuilder()
        val nicknameBuilder = Nickname.newBuilder()
        val organizationBuilder = Organization.newBuilder()
        val eventBuilder = Event.newBuilder()
        val imBuilder = ImAccount.newBuilder()
        val remarkBuilder = Remark.newBuilder()
        val websiteBuilder = Website.newBuilder()
        val emailBuilder = Email.newBuilder()
        val addressBuilder = PostalAddress.newBuilder()
        val groupBuilder = Group.newBuilder()

        // Tracks HASH_ID values so that identical data rows are stored only once.
        val idSeen = mutableSetOf<String?>()
        // 包括姓名，电话，邮箱等等
        while (cursor.moveToNext()) {
            interruptCheck()

            //去重逻辑
            val hashId =
                cursor.getString(cursor.getColumnIndex(ContactsContract.Data.HASH_ID))
            // Rows with a null or blank HASH_ID are never deduplicated.
            if (!hashId.isNullOrBlank()) {
                if (idSeen.contains(hashId)) {
                    continue
                }
                idSeen.add(hashId)
            }

            // Set from every row that is kept, so the last row's value is the one stored.
            contactBuilder.setStarred(
                cursor.getString(cursor.getColumnIndex(ContactsContract.Data.STARRED))
            )
            // Rows with a MIME type not listed below fall through, and nothing is stored for them.
            when (cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE))) {
                // setNickName replaces any earlier value, so only the last nickname row is kept.
                ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE -> {
                    nicknameBuilder.setType(
                        cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.TYPE))
                    )
                    nicknameBuilder.setData(
                        nullToEmpty(
                            cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME))
                        )
                    )
                    contactBuilder.setNickName(nicknameBuilder.build())
                }

                // Several photo rows can exist. Only the first one that produces a Base64 string
                // is kept.
                ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE -> {
                    //仅在尚未取得头像时读取头像
                    val oldPhoto = contactBuilder.getPhoto()
                    if (oldPhoto.isNullOrBlank()) {
                        try {
                            // Exceptions from reading the photo are logged here, so a photo
                            // failure does not drop the rest of the contact.
                            loadContactPhoto(contactId, cursor, context)?.run {
                                contactBuilder.setPhoto(this)
                            }
                        } catch (e: Exception) {
                            logError("catch exception: ${e.message}")
                        }
                    }
                }

                // The type, the number with separators removed, and the label from DATA3 make one
                // Phone entry per row.
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE -> {
                    appDataBuilder.setType(
                        cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))
                    )
                    appDataBuilder.setNumber(
                        nullToEmpty(readPhoneNumber(cursor))
                    )
                    // DATA3 is the label column that buildPhoneOperations writes the label back
                    // into.
                    appDataBuilder.setLabel(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA3)))
                    )
                    contactBuilder.addPhones(appDataBuilder.build())
                }

                // DATA1 to DATA9 are the raw columns behind the StructuredName constants that
                // buildNameOperation writes: display, given, family, prefix, middle, suffix, then
                // phonetic given, middle and family. If there are several name rows, the last one
                // wins.
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE -> {
                    nameBuilder.setDisplayName(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1)))
                    )
                    nameBuilder.setPrefix(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA4)))
                    )
                    nameBuilder.setFamilyName(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA3)))
                    )
                    nameBuilder.setMiddleName(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA5)))
                    )
                    nameBuilder.setGivenName(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA2)))
                    )
                    // 名字后缀
                    nameBuilder.setSuffix(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA6)))
                    )
                    // 拼音姓氏
                    nameBuilder.setPhoneticFamilyName(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA9)))
                    )
                    // phonetic name
                    nameBuilder.setPhoneticMiddleName(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA8)))
                    )
                    // phonetic name
                    nameBuilder.setPhoneticGivenName(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA7)))
                    )
                    // setName replaces any earlier name, so a later StructuredName row overrides
                    // an earlier one.
                    contactBuilder.setName(nameBuilder.build())
                }

                // Each email row becomes one Email entry, with null columns turned into empty
                // strings.
                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE -> {
                    emailBuilder.setType(
                        cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE))
                    )
                    emailBuilder.setAddress(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)))
                    )
                    emailBuilder.setDisplayName(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME)))
                    )
                    emailBuilder.setLabel(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL)))
                    )
                    contactBuilder.addEmails(emailBuilder.build())
                }

                // Each address row becomes one PostalAddress entry, with every part kept
                // separately as well as the formatted form.
                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE -> {
                    addressBuilder.setType(
                        cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE))
                    )
                    addressBuilder.setFormattedAddress(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS)))
                    )
                    addressBuilder.setStreet(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET)))
                    )
                    addressBuilder.setPobox(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX)))
                    )
                    addressBuilder.setNeighborhood(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD)))
                    )
                    addressBuilder.setCity(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY)))
                    )
                    addressBuilder.setRegion(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION)))
                    )
                    addressBuilder.setPostcode(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE)))
                    )
                    addressBuilder.setCountry(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY)))
                    )
                    addressBuilder.setLabel(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LABEL)))
                    )

                    contactBuilder.addPostal(addressBuilder.build())
                }

                // Each website row becomes one Website entry. The label is read from DATA3, the
                // column buildWebsiteOperations writes.
                ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE -> {
                    websiteBuilder.setType(
                        cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.TYPE))
                    )
                    websiteBuilder.setUrl(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL)))
                    )
                    websiteBuilder.setLabel(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA3)))
                    )
                    contactBuilder.addWebsites(websiteBuilder.build())
                }

                // Each note row becomes one Remark entry holding just the note text.
                ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE -> {
                    remarkBuilder.setData(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE)))
                    )
                    contactBuilder.addRemark(remarkBuilder.build())
                }

                ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE -> {

                    // The numeric protocol is not stored. Only its name is kept, as resolved by
                    // protocolName.
                    imBuilder.setProtocol(
                        nullToEmpty(
                            protocolName(
                                cursor.getInt(
                                    cursor.getColumnIndex(
                                        ContactsContract.CommonDataKinds.Im.PROTOCOL
                                    )
                                ),
                                cursor.getString(
                                    cursor.getColumnIndex(
                                        ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL
                                    )
                                )
                            )
                        )
                    )
                    imBuilder.setAccount(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA)))
                    )
                    contactBuilder.addIms(imBuilder.build())
                }

                // Each organization row becomes one Organization entry. The phonetic name style is
                // read as a string, like the other fields.
                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE -> {
                    organizationBuilder.setType(
                        cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TYPE))
                    )
                    organizationBuilder.setCompany(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY)))
                    )
                    organizationBuilder.setTitle(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE)))
                    )
                    organizationBuilder.setDepartment(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT)))
                    )
                    organizationBuilder.setJobDescription(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.JOB_DESCRIPTION)))
                    )
                    organizationBuilder.setSymbol(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.SYMBOL)))
                    )
                    organizationBuilder.setPhoneticName(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.PHONETIC_NAME)))
                    )
                    organizationBuilder.setOfficeLocation(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.OFFICE_LOCATION)))
                    )
                    organizationBuilder.setPhoneticNameStyle(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.PHONETIC_NAME_STYLE)))
                    )
                    contactBuilder.addOrganizations(organizationBuilder.build())
                }

                // Each event row becomes one Event entry, with the start date stored as the
                // provider's string.
                ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE -> {
                    eventBuilder.setType(
                        cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE))
                    )
                    eventBuilder.setData(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE)))
                    )
                    eventBuilder.setLabel(
                        nullToEmpty(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.LABEL)))
                    )

                    contactBuilder.addEvents(eventBuilder.build())
                }

                // Memberships are stored by group name, because group row ids differ between
                // devices. On restore they are matched by title.
                ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE -> {
                    //仅当能在groupMap中找到分组名时添加分组
                    val groupId =
                        cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID))
                    // Memberships whose group id is not in groupMap are dropped. A name already in
                    // the contact's list is not added again.
                    groupMap[groupId]?.groupName?.let {
                        //检查现有contactBuilder中的分组列表是否已包含该分组名
                        val groupNames = contactBuilder.getGroupsList().map { it.getGroupName() }
                        if (!groupNames.contains(it)) {
                            groupBuilder.setGroupName(it)
                            contactBuilder.addGroups(groupBuilder.build())
                        }
                    }
                }
            }
        }
    }

    /**
     * 读取数据库的电话号码，处理电话中的“-”和空格
     */
    @SuppressLint("Range")
    fun readPhoneNumber(cursor: Cursor): String {
        // Removes every '-' and space from the stored number. For example, "555-0100 22" becomes
        // "555010022".
        return cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
            .replace("-", "").replace(" ", "")
    }

    /**
     * 读取联系人头像并编码为Base64：PHOTO_FILE_ID 大于0时读取 display_photo 的头像文件，否则读取数据行中的头像数据
     */
    @SuppressLint("Range")
    @Throws(FileNotFoundException::class)
    fun loadContactPhoto(
        contactId: Int,
        cursor: Cursor,
        context: Context,
    ): String? {
        // Stays null when no bytes are found, and the method then returns null.
        var imageDataBlob: ByteArray? = null
        // Per the doc comment, DATA14 holds the photo file id. A value above 0 means a full-size
        // photo file exists.
        val photoid = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts.Data.DATA14))
        if (photoid > 0) {
            // Reads the contact's display photo through the aggregated contact URI, not through
            // this particular data row.
            val uri = Uri.withAppendedPath(
                ContentUris.withAppendedId(
                    ContactsContract.Contacts.CONTENT_URI,
                    contactId.toLong()
                ), ContactsContract.Contacts.Photo.DISPLAY_PHOTO
            )
            // openAssetFileDescriptor can return null. In that case imageDataBlob stays null and
            // no photo is stored.
            val fd = context.contentResolver.openAssetFileDescriptor(uri, "r")
            if (fd != null) {
                try {
                    // The buffer is sized from the descriptor's reported length and filled by one
                    // read call.
                    imageDataBlob = ByteArray(fd.length.toInt())
                    val input = fd.createInputStream()
                    input.read(imageDataBlob)
                    input.close()
                } catch (e: Throwable) {
                    e.printStackTrace()
                    logError("[contact:backup] get contact icon failed. msg:${e.localizedMessage}")
                } finally {
                    // The descriptor is closed whether or not the read succeeded.
                    IOUtils.closeQuietly(fd)
                }
            }
        } else {
            // Without a photo file, the photo bytes stored in the data row itself are used.
            imageDataBlob =
                cursor.getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO))
        }
        if (null == imageDataBlob) return null
        // Encoded with the same DEFAULT flag that buildPhotoOperation uses to decode it on
        // restore.
        val data = Base64.encodeToString(imageDataBlob, Base64.DEFAULT)
        return data
    }
}
