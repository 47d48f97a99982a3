package app.result

/**
 * Errors a migration task reports to its callback (onError(code, msg)).
 */
enum class ErrorCode(val code: Int, val msg: String) {
    EXCEPTION(1000, "task exception"),
    NULL_CALLBACK(1001, "task callback is null"),
    NULL_RESTORE_DATA(1002, "no restore data"),
    NULL_COLLECT_DATA(1003, "no data collected"),
    RESTORE_NOT_SUPPORTED(1004, "restore not supported"),
    INTERRUPTED(1005, "task interrupted"),
    TIMEOUT(1006, "task timeout"),
    IO_EXCEPTION(1007, "io exception"),
    FILE_BROKEN(1008, "restore file broken"),
    NO_SMS_WRITE_PERMISSION(1009, "no permission to write sms"),
    APP_DATA_NOT_INSTALLED(2000, "app of the data is not installed"),
    APP_DATA_NO_APPLICATION_INFO(2001, "no application info"),
    APP_DATA_NULL_PACKAGE(2002, "package name is null"),
    APP_BLOCKED(2100, "install blocked"),
    APP_ABORTED(2101, "install aborted"),
    APP_INVALID_APK(2102, "invalid apk"),
    APP_CONFLICT(2103, "install conflict"),
    APP_OUT_OF_STORAGE(2104, "out of storage"),
    APP_INCOMPATIBLE(2105, "incompatible apk"),
    APP_SCHEME_UNKNOWN(2106, "unknown scheme"),
    APP_PACKAGE_ERROR(2107, "package error"),
    APP_UNKNOWN(2108, "unknown install error");
}
