package app.theme

/**
 * Named type styles that the token objects refer to instead of concrete text styles.
 */
enum class TypeScale {
    LabelLarge,
}
