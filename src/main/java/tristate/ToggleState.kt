/*
 * Enum of exactly three states, declared in the order On, Off, Indeterminate, which fixes their
 * ordinals at 0, 1 and 2.
 */
package tristate

/**
 * 选中，未选中、部分选中。
 */
enum class ToggleState {
    On,
    Off,
    Indeterminate
}
