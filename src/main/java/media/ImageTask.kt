package media

import android.content.Context
import com.ixnelia.obmevo.migration.base.TaskInfo

/** Photos (file type 41). */
class ImageTask(context: Context, taskInfo: TaskInfo) : MediaTask(context, taskInfo, "ImageTask")
