package media

import android.content.Context
import com.ixnelia.obmevo.migration.base.TaskInfo

/** Music (file type 42). */
class MusicTask(context: Context, taskInfo: TaskInfo) : MediaTask(context, taskInfo, "MusicTask")
