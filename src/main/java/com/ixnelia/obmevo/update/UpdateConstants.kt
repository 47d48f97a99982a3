/*
 * Shared values for the update transfer: message keys, the server port, timeouts, version-type
 * selectors, error codes and message codes.
 */
package com.ixnelia.obmevo.update

/**
 * UpdateManager.start acts only on VERSION_HIGH (client role) and VERSION_LOW (server role);
 * VERSION_EQUAL falls to its unknown-type error.
 */
object UpdateConstants {
    const val CLIENT_REQUEST_APK = "request_apk"
    const val SERVER_READY_APK = "ready_apk"
    const val UPDATE_SERVER_PORT = 27696
    const val HEADER_SIZE = 4

    const val TIME_OUT = 10000
    const val CONNECT_TIME_OUT = 5000
    //车上有新新二代，优先使用新二代服务
    const val VERSION_EQUAL = 0x1FFF
    //车系统版本超过新二代版本优先使用新二代服务
    const val VERSION_HIGH = 0X7FFF
    //新二代版本号低,后续需要升级时会触发车端升级
    const val VERSION_LOW = 0X3FFF

    //升级最低版本
    const val MIN_SUPPORT_VERSION = 10000169

    //升级错误信息
    const val ERROR_UNKNOW_TYPE = 15
    /**
     * UpdateManager emits ERROR_UNKNOW_TYPE, ERROR_HOST_NULL and ERROR_SOCKET; ErrorDef also
     * accepts ERROR_PORT_IN_USE and ERROR_FILE_GET_FAIL.
     */
    const val ERROR_HOST_NULL = 12
    const val ERROR_PORT_IN_USE = 13
    const val ERROR_SOCKET = 11
    const val ERROR_INTERRUPT = 10
    const val ERROR_FILE_GET_FAIL = 17
    const val ERROR_NEED_CLOSE_LAST_SOCKET = 16


    //升级相关状态码
    const val UPDATE_CODE_FILE_INFO = 0X01 //文件信息
    const val UPDATE_CODE_FILE_ERROR = 0X02
    const val UPDATE_CODE_COMPLETE = 0X03
    const val UPDATE_CODE_CAN_CLOSE = 0X04 //文件不需要更新结束数据传输
    const val UPDATE_CODE_NEED_FILE = 0X05 //客户端发送是否需要文件
    const val UPDATE_CODE_NEED_FILE_INFO = 0X06 //服务端需要文件信息
    const val UPDATE_APK_DIR = "update_apk"
}
