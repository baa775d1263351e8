/*
 * Names the fourteen bins that positivity/energy pairs fall into.
 */
package com.amazon.sentiment.data

enum class TwoDBins {
    ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN,
    EIGHT, NINE, TEN, ELEVEN, TWELVE, THIRTEEN, FOURTEEN
}
