package app.theme

/**
 * Named corner sizes that the token objects refer to instead of concrete shapes.
 */
enum class CornerSize {
    CornerFull,
    CornerMedium,
    CornerNone,
}
