/*
 * Compares floats with an absolute tolerance of 0.0001, so 1.0 and 1.00005 count as equal.
 */
package app.dialog

import kotlin.math.abs

object FloatUtils {
    private const val EPSILON = 0.0001F

    fun isEqual(first: Float, second: Float): Boolean = abs(first - second) < EPSILON
}
