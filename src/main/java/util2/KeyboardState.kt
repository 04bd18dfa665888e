/*
 * Keyboard visibility values published by keyboardAsState, which starts as Closed.
 */
package util2

enum class KeyboardState {
    Opened, Closed
}
