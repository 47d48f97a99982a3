/*
 * Moves media information between the device's MediaStore and the migration model. queryFiles
 * reads rows for one file type into FileBean objects, and for special types it calls
 * queryGalleryInfo on the current row to copy album, favorite, trash and date-taken columns into
 * an attribute map. On the receiving side, scanMediaToLibrary runs the media scanner on a
 * TransEntity's file and, on completion, updateMediaDb writes the entity's kvExtra attributes,
 * parsed by CsvAttrCodec, as MediaStore columns. syncExifDate restamps EXIF dates and the file's
 * modified time from the entity, and loadThumbnail and scanPaths stand on their own.
 */
package com.ixnelia.obmevo.migration.utils

import android.content.Context
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.exifinterface.media.ExifInterface
import com.ixnelia.obmevo.base.common.utils.BitmapUtils
import com.ixnelia.obmevo.base.common.utils.FileUtils
import com.ixnelia.obmevo.base.common.utils.IOUtils
import com.ixnelia.obmevo.base.common.utils.SysUtils
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.isSpecialType
import app.transfer.group.TransEntity
import file.FileHandle
import logging.BaseLogger
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

object MediaScanHelper : BaseLogger("BX-MIGRATION", "FileProviderUtils") {

    /**
     * Returns an empty list for any fileType other than 40 to 43, and for 40 the extensions become
     * OR-ed LIKE suffix patterns. interruptCheck runs before each row. Anything it throws reaches
     * the Throwable handler below, which closes the cursor and returns the rows gathered so far.
     */
    fun queryFiles(
        context: Context,
        fileType: Int,
        extensions: Array<String> = arrayOf(),
        interruptCheck: () -> Unit,
    ): List<FileBean> {
        val list = mutableListOf<FileBean>()
        var selection = ""
        val uri: Uri = when (fileType) {
            41 -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            43 -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            42 -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            // 按后缀查询文件
            40 -> {
                selection += "("

                for (i in extensions.indices) {
                    if (i != 0) {
                        selection += " OR "
                    }
                    // With extensions [".pdf", ".doc"], the selection reads "(_data LIKE '%.pdf'
                    // OR _data LIKE '%.doc') AND ", and the Android-directory exclusion is then
                    // appended after it.
                    selection += MediaStore.Files.FileColumns.DATA + " LIKE '%" + extensions[i] + "'"
                }

                selection += ") AND "
                MediaStore.Files.getContentUri("external")
            }

            else -> return list
        }
        /**
         * 排除Android目录
         */
        selection += MediaStore.Files.FileColumns.DATA + " NOT LIKE '/storage/emulated/0/Android%'"

        // The query sits outside the try, so an exception it throws reaches the caller, while a
        // null cursor just yields an empty list.
        val cursor =
            context.contentResolver.query(uri, null, selection, null, null)

        try {
            if (cursor != null) {

                // getColumnIndex gives -1 for a missing column, and reading at -1 throws, which
                // the per-row handlers below catch and log.
                val dataIdx = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)
                val nameIdx = cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE)
                val timeIdx =
                    cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED)

                while (cursor.moveToNext()) {

                    interruptCheck()

                    var fileBean: FileBean
                    var filePath: String

                    try {
                        // A null DATA value fails the non-null assignment to filePath, so the row is
                        // logged and skipped rather than aborting the scan.
                        filePath = cursor.getString(dataIdx)
                        val file = File(filePath)
                        if (FileUtils.isValidFile(file)) {
                            fileBean = FileBean(filePath)
                        } else {
                            logError("_media_, invalid path = $filePath")
                            continue
                        }

                    } catch (e: Exception) {
                        logError("get multimedia failed: " + e.message)
                        e.printStackTrace()
                        continue
                    }

                    val attrMap = mutableMapOf<String, String>()

                    // A failure here is only logged. The bean is still added below with whatever
                    // fields were set before the exception, and attrMap is not attached if the
                    // failure comes before addAttributes.
                    try {
                        val file = File(filePath)
                        fileBean.name = cursor.getString(nameIdx)
                        fileBean.type = fileType
                        fileBean.size = file.length()

                        var dataModifyTime =
                            cursor.getLong(timeIdx)
                        if (dataModifyTime == 0L) {
                            //在db查询为0时调用File中的lastModified补救
                            dataModifyTime = file.lastModified()
                        }
                        logError("_media_, db query success, data=$filePath, lastModified=$dataModifyTime, ${file.lastModified()}" )

                        // 秒级时间戳转为毫秒
                        if (dataModifyTime.toString().length <= 10) {
                            // A 10-digit seconds value such as 1700000000 becomes 1700000000000. A
                            // 13-digit value from lastModified() is left as it is, and 0 stays 0.
                            dataModifyTime *= 1000
                        }

                        fileBean.lastModified = dataModifyTime

                        // queryGalleryInfo reads from the cursor's current row, so it has to run
                        // before the next moveToNext.
                        if (isSpecialType(fileType)) {
                            queryGalleryInfo(cursor, context, filePath, fileType, attrMap)
                        }
                        fileBean.addAttributes(attrMap)
                    } catch (e: Exception) {
                        logError("get data with $fileType with exception:$e")
                        e.printStackTrace()
                    }

                    try {
                        list.add(fileBean)
                        logInfo("_media_, $fileBean")
                    } catch (e: Exception) {
                        logError("get multimedia failed: " + e.message)
                        e.printStackTrace()
                    }
                }
                logError(
                    "_media_, db query success," + cursor.count + ",with type " + fileType
                )
            }
        } catch (e: Throwable) {
            logError("getSpecificTypeFiles failed. $e")
        } finally {
            // Runs on every exit, including an interruption, so the cursor is closed before the
            // list is returned.
            IOUtils.closeQuietly(cursor)
        }

        return list
    }

    /**
     * 获取指定路径文件的缩略图
     *
     * @param userId 计算应用缩略图时使用
     */
    fun loadThumbnail(
        appCtx: Context,
        filePath: String?,
        type: Int,
        userId: Int,
        defRes: Int,
    ): Bitmap? {
        if (filePath == null) {
            logError("filePath is null")
            return null
        }
        var bitmap: Bitmap? = null
        val resources: Resources = appCtx.resources
        // Types 41 and 43 decode the file or a video frame, and 42 uses defRes, each scaled
        // through scaleThumbnail with 100, 100. Type 30 converts the app icon without scaling. Any
        // other type, or a decode that yields null, returns null.
        when (type) {
            41 -> {
                val origBitmap: Bitmap? = try {
                    FileInputStream(File(filePath)).use { BitmapFactory.decodeStream(it) }
                } catch (e: FileNotFoundException) {
                    // Only a missing file falls back to defRes. A file that exists but does not
                    // decode leaves origBitmap null, and the result is null.
                    BitmapFactory.decodeResource(resources, defRes)
                }

                if (origBitmap != null) {
                    bitmap = VideoThumbnailUtils.scaleThumbnail(
                        origBitmap, 100, 100
                    )
                }
            }

            43 -> {
                val origBitmap: Bitmap? = try {
                    val videoThumbnail = VideoThumbnailUtils.getVideoThumbnail(filePath)
                    logDebug("end")
                    videoThumbnail
                } catch (e: Exception) {
                    logError("getThumbnailBitmap with exception $e")
                    e.printStackTrace()
                    // Unlike the image branch, any exception from the video frame extraction falls
                    // back to defRes.
                    BitmapFactory.decodeResource(resources, defRes)
                }
                if (origBitmap != null) {
                    bitmap = VideoThumbnailUtils.scaleThumbnail(
                        origBitmap, 100, 100
                    )
                }
            }

            42 -> {
                // 使用默认图标
                val origBitmap = BitmapFactory.decodeResource(resources, defRes)
                bitmap = VideoThumbnailUtils.scaleThumbnail(
                    origBitmap, 100, 100
                )
            }

            // 应用
            30 -> {
                val appIcon: Drawable? = AppUtils2.getAppThumbnail(appCtx, filePath, userId)
                bitmap = if (appIcon != null) BitmapUtils.drawableToBitmap(appIcon)
                else BitmapFactory.decodeResource(resources, defRes)
            }
        }
        return bitmap
    }

    /**
     * Runs as the completion callback of scanMediaToLibrary and hands the same TransEntity to
     * updateMediaDb, so the MediaStore row is written only after the scanner has finished with the
     * file.
     */
    private fun onMediaScanned(
        path: String,
        context: Context,
        media: TransEntity,
        scannedPath: String?,
        uri: Uri?
    ) {
        logInfo("_media_, 完成扫描入库: $path")
        updateMediaDb(context, media)
    }

    fun scanPaths(context: Context, filePathArray: Array<String>) {
        val mimeTypeMap = MimeTypeMap.getSingleton()
        // Mime types come from the text after the last dot: "a/b.jpg" gives "jpg" and then
        // image/jpeg. A path without a dot uses its whole string as the extension, and an unknown
        // extension gives a null entry.
        val mimeTypeArray = filePathArray.map {
            val extension = it.substringAfterLast(".")
            mimeTypeMap.getMimeTypeFromExtension(extension)
        }
        // No completion listener is passed, so nothing follows this scan, unlike
        // scanMediaToLibrary.
        MediaScannerConnection.scanFile(
            context,
            filePathArray,
            mimeTypeArray.toTypedArray(),
            null
        )
    }

    /**
     * 使用Scan操作手动扫描文件,
     * 扫描完成后更新媒体库
     * */
    fun scanMediaToLibrary(context: Context, media: TransEntity) {
        // These are single-element arrays because MediaScannerConnection.scanFile takes arrays of
        // paths and mime types.
        val path = arrayOfNulls<String>(1)
        val mimeTypes = arrayOfNulls<String>(1)
        val filePath = media.data.getPath()
        val file = File(filePath)

        val mimeTypeMap = MimeTypeMap.getSingleton()
        logInfo("_media_, 开始扫描入库: $filePath")

        path[0] = file.toString()
        mimeTypes[0] = mimeTypeMap.getMimeTypeFromExtension(path[0].toString().substringAfterLast("."))
        MediaScannerConnection.scanFile(context, path, mimeTypes) { scannedPath, uri ->
            onMediaScanned(filePath, context, media, scannedPath, uri)
        }
    }
    /**
     * 获取图库属性信息
     * */
    fun queryGalleryInfo(
        cursor: Cursor,
        context: Context,
        path: String,
        fileType: Int,
        attrMap: MutableMap<String, String>,
    ) {
        val favoriteIdx = cursor.getColumnIndex(MediaStore.Files.FileColumns.IS_FAVORITE)
        val bucketIdIdx = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID)
        val bucketNameIdx =
            cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME)
        val trashedIdx = cursor.getColumnIndex(MediaStore.Files.FileColumns.IS_TRASHED)
        val takenIdx = cursor.getColumnIndex(
            MediaStore.Files.FileColumns.DATE_TAKEN
        )

        // Each missing column falls back to a default: favorite 0, bucket id -1, bucket name
        // empty, trashed 0 and date taken 0.
        val favorite = readColumnOrNull(favoriteIdx) { cursor.getInt(it) } ?: 0
        val bucketId = readColumnOrNull(bucketIdIdx) { cursor.getInt(it) } ?: -1
        val bucketName = readColumnOrNull(bucketNameIdx) { cursor.getString(it) } ?: ""
        val trashed = readColumnOrNull(trashedIdx) { cursor.getInt(it) } ?: 0
        val dateTaken = readColumnOrNull(takenIdx) { cursor.getLong(it) } ?: 0L

        // A bucket id of -1, whether read or defaulted, leaves out both bucket entries. IS_TRASHED
        // is written only when positive, but IS_FAVORITE is always written, for example "0".
        if (bucketId != -1) {
            attrMap[MediaStore.Files.FileColumns.BUCKET_ID] = bucketId.toString()
            attrMap[MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME] = bucketName
        }
        if (trashed > 0) {
            attrMap[MediaStore.Files.FileColumns.IS_TRASHED] = "1"
        }
        attrMap[MediaStore.Files.FileColumns.IS_FAVORITE] = favorite.toString()
        // "type" is not a MediaStore column, and updateMediaDb removes it before inserting.
        attrMap["type"] = fileType.toString()
        // When the SysUtils device flag is set, date taken comes from the vendor gallery provider
        // instead of this cursor. That callback is invoked synchronously, so attrMap holds the
        // entry before the log below.
        if (SysUtils.isMeizu) {
            queryGalleryDateTaken(context, path, fileType) {
                attrMap[MediaStore.Files.FileColumns.DATE_TAKEN] = it.toString()
            }
        } else {
            attrMap[MediaStore.Files.FileColumns.DATE_TAKEN] = dateTaken.toString()
        }

        logInfo("_media_, queryGalleryAlumInfo, path=$path, attrMap=$attrMap")
    }

    /**
     * 从厂商图库中查询拍摄时间
     * */
    fun queryGalleryDateTaken(
        context: Context, path: String,
        fileType: Int,
        onFinished: (time: Long) -> Unit
    ) {
        // Types 43 and 41 pick the provider's video and image tables, and every other type uses
        // its files table.
        val uri = when (fileType) {
            43 -> {
                Uri.parse("content://com.meizu.media.gallery.store/external/video/media")
            }
            41 -> {
                Uri.parse("content://com.meizu.media.gallery.store/external/images/media")
            }
            else -> {
                Uri.parse("content://com.meizu.media.gallery.store/external/files/media")
            }
        }

        val selection = MediaStore.MediaColumns.DATA + " = ?"

        val queryGallery =
            context.contentResolver.query(uri, null, selection, arrayOf(path), null)

        var dateTaken = 0L
        try {
            if (queryGallery != null) {
                val idx =
                    queryGallery.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_TAKEN)
                // Rows are matched by exact path. When several rows match, the last row's value
                // wins, and no match leaves 0.
                while (queryGallery.moveToNext()) {
                    dateTaken = queryGallery.getLong(idx)
                }
            }
            // Once the query has returned, onFinished is called on both the success path and the
            // error path. It gets 0 when the column is missing, which makes getColumnIndexOrThrow
            // throw, or when reading fails.
            IOUtils.closeQuietly(queryGallery)
            onFinished(dateTaken)
        } catch (e: Throwable) {
            IOUtils.closeQuietly(queryGallery)
            logError("_media_, queryMzGalleryInfo failed. $e")
            onFinished(dateTaken)
        }
    }
    /**
     * EXIF时间同步，并更新文件本身的修改时间
     * */
    fun syncExifDate(media: TransEntity) {
        // A null kvExtra ends the call for every special type. For type 41, an unparsable kvExtra
        // also ends it early, before the modified time is set.
        val type = media.type
        if (!isSpecialType(type)) {
            return
        }
        val kv = media.kvExtra ?: return
        val filePath = media.data.getPath()

        if (type == 41) {
            val cv = CsvAttrCodec.parseAttributes(kv) ?: return
            val dateTaken = cv.getAsString(MediaStore.Files.FileColumns.DATE_TAKEN)
            // A date string of one character or less is skipped. Otherwise the same string is set
            // on both the original and the general EXIF date tags.
            if (dateTaken.length > 1) {
                try {
                    logInfo("_media_, 开始同步EXIF: $filePath, kvExtra -> $kv")
                    val exif = ExifInterface(filePath)
                    exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, dateTaken)
                    exif.setAttribute(ExifInterface.TAG_DATETIME, dateTaken)
                    logInfo("_media_, 更新后EXIF, $filePath -> ${exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)}, ${exif.getAttribute(ExifInterface.TAG_DATETIME)}")
                } catch (e: Exception) {
                    logError("last modify with error($filePath): $e")
                }
            }
        }

        logInfo("_media_, 更新修改时间:  $filePath -> ${media.lastModified}")
        val file = File(filePath)
        // This is reached for every special type that passed the early returns, whether or not the
        // EXIF step ran.
        file.setLastModified(media.lastModified)

        logInfo("_media_, 完成同步EXIF: $filePath -> ${File(filePath).lastModified()}")

    }

    /**
     * 通过contentProvider把文件插入到媒体库
     */
    fun updateMediaDb(context: Context, media: TransEntity) {
        val type = media.type
        if (!isSpecialType(type)) {
            return
        }
        val filePath = media.data.getPath()
        val kv = media.kvExtra ?: return
        val cv = CsvAttrCodec.parseAttributes(kv) ?: return

        // Type 41 goes to the image collection, and every other special type goes to the video
        // collection.
        val uri = if (type == 41) MediaStore.Images.Media.EXTERNAL_CONTENT_URI
         else MediaStore.Video.Media.EXTERNAL_CONTENT_URI

        // "type" is a key that queryGalleryInfo adds to attribute maps, and it is not a MediaStore
        // column. DATA is set to the local path so the new row points at this file.
        cv.remove("type")
        cv.put(MediaStore.Files.FileColumns.DATA, filePath)
        logInfo("_media_, 开始更新媒体数据库: $filePath, cvs -> $cv")
        try {
            if (cv.getAsString(MediaStore.Files.FileColumns.DATA) == null) {
                logError("MediaStore.Files.FileColumns.DATA null")
                return
            }
            // insert失败时改为按路径update
            context.contentResolver.insert(uri, cv)
        } catch (e: Exception) {
            logError("updateMediaDB insert error:$e ,uri:$uri, kvExtra:$kv, cvs:$cv")
            try {
                // The fallback finds the existing row by path, so DATA moves from the values into
                // the where clause. A second failure is only logged.
                cv.remove(MediaStore.Files.FileColumns.DATA)
                context.contentResolver.update(uri, cv, MediaStore.Files.FileColumns.DATA + "=?",
                    arrayOf(filePath)
                )
            } catch (e: Exception) {
                logError("updateMediaDB update error:$e,uri:$uri,kvExtra:$kv,cvs:$cv")
            }
        }
        logInfo("_media_, 完成更新媒体数据库: $filePath")

    }

    /**
     * 如果获取不到字段(index < 0)，返回null
     * 否则通过query获取具体的value
     * */
    fun <T> readColumnOrNull(
        index: Int,
        query: (index: Int) -> T
    ): T? =
        if (index >= 0) query.invoke(index) else null
}
