package install

/** Progress and result of one package install (BxInstaller / AsyncPackageInstaller). */
interface InstallCallback {
    fun onStatusChange(status: InstallStatus)
    fun onSuccess()
    fun onFailure(error: InstallError)
}

/** The stages an install passes through before its result arrives. */
enum class InstallStatus {
    PARSING,
    WRITING,
    COMMITTING
}

/** Why an install failed: the package installer's failure statuses and the installer's own checks. */
enum class InstallError {
    UNKNOWN,
    SCHEME_UNKNOWN,
    INVALID_APK,
    PACKAGE_ERROR,
    CONFLICT,
    OUT_OF_STORAGE,
    INCOMPATIBLE,
    ABORTED,
    BLOCKED
}
