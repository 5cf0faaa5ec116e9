/*
 * The axis that SwipeBackLayout drags along; VERTICAL is its default.
 */
package swipe

enum class SwipeDirection { VERTICAL, HORIZONTAL }
