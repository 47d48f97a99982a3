package media

import android.content.Context
import com.ixnelia.obmevo.migration.base.TaskInfo

/** Videos (file type 43). */
class MovieTask(context: Context, taskInfo: TaskInfo) : MediaTask(context, taskInfo, "MovieTask")
