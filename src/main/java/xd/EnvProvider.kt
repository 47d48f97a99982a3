package xd

import android.os.Environment
import java.io.File

/**
 * Where the app's logs go: {externalStorage}/obmevo/log, the log file named "obmevo.log"
 * (its previous part "_obmevo.log"), and the performance logs under the same folder.
 */
object EnvProvider {

    private const val LOG_TAG = "obmevo"

    @JvmStatic
    fun getLogDir(): String =
        Environment.getExternalStorageDirectory().path + File.separator + "obmevo" + File.separator + "log"

    /** The folder Logger2 writes the log file to. */
    @JvmStatic
    fun getLogConfig(): String = getLogDir()

    /** The log file's name without ".log". */
    @JvmStatic
    fun getLogTag(): String = LOG_TAG

    /** The folder BxPerf keeps its performance folder in. */
    @JvmStatic
    fun getPerfConfig(): String = getLogDir()
}
