/*
 * Turns a sentiment bin index from 0 to 4 into a color by looking up a lambda in a shared
 * companion SparseArrayCompat and calling it with this instance's Context. The theme color is
 * resolved on every call, not cached.
 */
package com.amazon.sentiment.widget

import android.annotation.SuppressLint
import android.content.Context
import androidx.collection.SparseArrayCompat
import com.amazon.sentiment.library.R

class LiveSentimentColorMapping(private val context: Context) {

    /**
     * For example, bin 3 resolves live_mode_pe_bin_sad, while bin 7 or -1 has no entry and gets
     * bin 2's neutral color; the !! relies on bin 2 being put below.
     */
    fun convertPeTwoDBinToColor(peTwoDBin: Int): Int {
        // Unknown bins fall back to the neutral color
        return (LIVE_COLORS_MAP[peTwoDBin] ?: LIVE_COLORS_MAP[CIRCUMPLLEX_2D_NEUTRAL_BIN])!!.invoke(
            context
        )
    }

    companion object {
        /**
         * Only sets the array's initial capacity; the array can still hold more entries.
         */
        private var NUMBER_OF_BINS = 5
        private const val CIRCUMPLEX_2D_HAPPY_BIN = 0
        private const val CIRCUMPLLEX_2D_CALM_BIN = 1
        private const val CIRCUMPLLEX_2D_NEUTRAL_BIN = 2
        private const val CIRCUMPLLEX_2D_SAD_BIN = 3
        private const val CIRCUMPLLEX_2D_ANGRY_BIN = 4
        /**
         * Entries store functions instead of colors because no Context exists in the companion;
         * the caller's Context is supplied at lookup.
         */
        @SuppressLint("ResourceAsColor")
        private val LIVE_COLORS_MAP = SparseArrayCompat<(Context) -> Int>(
            NUMBER_OF_BINS
        ).apply {
            put(
                CIRCUMPLEX_2D_HAPPY_BIN
            ) { context: Context ->
                context.getColorFromTheme(
                    R.color.live_mode_pe_bin_happy
                )
            }
            put(
                CIRCUMPLLEX_2D_CALM_BIN
            ) { context: Context ->
                context.getColorFromTheme(
                    R.color.live_mode_pe_bin_calm
                )
            }
            put(
                CIRCUMPLLEX_2D_NEUTRAL_BIN
            ) { context: Context ->
                context.getColorFromTheme(
                    R.color.live_mode_pe_bin_neutral
                )
            }
            put(
                CIRCUMPLLEX_2D_SAD_BIN
            ) { context: Context ->
                context.getColorFromTheme(
                    R.color.live_mode_pe_bin_sad
                )
            }
            put(CIRCUMPLLEX_2D_ANGRY_BIN) { context: Context ->
                context.getColorFromTheme(
                    R.color.live_mode_pe_bin_angry
                )
            }
        }
    }
}
