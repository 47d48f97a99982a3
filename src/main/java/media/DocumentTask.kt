package media

import android.content.Context
import com.ixnelia.obmevo.migration.base.FileTypeConfig
import com.ixnelia.obmevo.migration.base.TaskInfo

/** Documents (file type 40): the files whose names end with one of the document extensions. */
class DocumentTask(context: Context, taskInfo: TaskInfo) :
    MediaTask(context, taskInfo, "DocumentTask", FileTypeConfig.getExtensions())
