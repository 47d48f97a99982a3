package screen

/** Stage of the app update between the two phones on a linking screen. */
enum class UpdateStage {
    INIT, READY, TRANSFER, SUCCESS
}
