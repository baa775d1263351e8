package com.amazon.sentiment.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import com.amazon.sentiment.library.R
import java.util.EnumMap
import kotlin.properties.Delegates

/**
 * Emotion pattern image that displays the valence and activation of an emotion score.
 *
 * The child views form a grid with one column per [Dimension] and one row per [Level]. Each cell uses the cell
 * drawable assigned via [cellDrawable]. A cell is colored with the active color when its level is at or below the
 * level set for its dimension, and with the inactive color otherwise.
 *
 * Unless overridden, the active color is determined by the valence and activation levels. If the values are LOW,LOW
 * then com_amazon_sentiment_shape_active_color_0 is used, LOW,MED -> com_amazon_sentiment_shape_active_color_1,
 * LOW,HIGH -> com_amazon_sentiment_shape_active_color_2, MED,LOW -> com_amazon_sentiment_shape_active_color_3,
 * MED,MED -> com_amazon_sentiment_shape_active_color_4, MED,HIGH -> com_amazon_sentiment_shape_active_color_5,
 * HIGH,LOW -> com_amazon_sentiment_shape_active_color_6, HIGH,MED -> com_amazon_sentiment_shape_active_color_7,
 * HIGH,HIGH -> com_amazon_sentiment_shape_active_color_8.
 */
class EmotionPatternView @JvmOverloads constructor(
    private val contextKotlin: Context,
    inflater: LayoutInflater = LayoutInflater.from(contextKotlin)
) : FrameLayout(contextKotlin) {
    /**
     * Represents a level that can be set on a dimension.
     */
    enum class Level(internal val index: Int,
                                       internal val stringId: Int) {
        /** Low level. */
        LOW(0, R.string.com_amazon_sentiment_emotion_shape_level_1_name),
        /** Mid level. */
        MED(1, R.string.com_amazon_sentiment_emotion_shape_level_2_name),
        /** High level. */
        HIGH(2, R.string.com_amazon_sentiment_emotion_shape_level_3_name)
    }

    /**
     * Represents the dimension axis that the levels apply to.
     */
    enum class Dimension(internal val index: Int,
                                           internal val stringId: Int) {
        /** Valence dimension. */
        VALENCE(0, R.string.com_amazon_sentiment_emotion_shape_valence_name),
        /** Activation dimension. */
        ACTIVATION(1, R.string.com_amazon_sentiment_emotion_shape_activation_name)
    }

    /** Number of dimensions. */
    private var dimensionCount by Delegates.notNull<Int>()
    /** Number of levels. */
    private var levelCount by Delegates.notNull<Int>()
    /** Color used for an active cell. */
    private var _activeColor by Delegates.notNull<Int>()
    /** Color used for an inactive cell. */
    private var _inactiveColor by Delegates.notNull<Int>()

    /**
     * Returns the active color set on this view. The active color is either set via XML, method call, or computed
     * when setting levels.
     */
    val activeColor: Int
        get() = _activeColor

    /** If true, the color is derived from active and valence. If false, the user has explicitly set the color. */
    private var deriveColorFromValue by Delegates.notNull<Boolean>()
    /** Padding in pixels applied to each cell, or null if not set. */
    private var cellPadding: Int? = null
    /** Main cell image resource id that [cells] use. */
    private var cellDrawable by Delegates.notNull<Int>()

    /** Map of the level values. */
    private val levels = EnumMap<Dimension, Level>(Dimension::class.java)

    init {
        initializeAttributes(contextKotlin, null, 0)
        initializeViews(inflater)
    }

    /** Specifies the level of a given dimension. */
    fun setLevel(dimension: Dimension, level: Level) {
        levels[dimension] = level
        gridView.contentDescription = buildContentDescription()

        // An explicit override set through setColorOverride or the activeColorOverride attribute
        // is kept; only derived colors follow the new levels.
        if (deriveColorFromValue) {
            _activeColor = generateActiveColor()
        }
        updateViewColors()
    }

    /**
     * Overrides the active color, so that [setLevel] no longer derives it from the levels.
     */
    fun setColorOverride(color: Int) {
        _activeColor = color
        // Stays false until clearColorOverride, so later setLevel calls keep this color.
        deriveColorFromValue = false

        updateViewColors()
    }

    /** Clears a previous active color override. */
    fun clearColorOverride() {
        deriveColorFromValue = true
        // The override is dropped, and the color is recomputed from the current levels straight
        // away rather than on the next setLevel.
        _activeColor = generateActiveColor()

        updateViewColors()
    }

    /** Sets the inactive color. Cells above the level of their dimension are displayed using this color. */
    fun setInactiveColor(color: Int) {
        _inactiveColor = color
        updateViewColors()
    }

    /** Sets the padding in pixels of each cell. */
    fun setCellPaddingPixelSize(size: Int) {
        cellPadding = size

        for (d in Dimension.values()) {
            for (l in Level.values()) {
                // Padding goes only on the left and top of each cell; the grid gets the matching
                // right and bottom padding so the outer edges stay even.
                cells[d.index, l.index]!!.setPadding(size, size, 0, 0)
            }
        }

        // Together with the per-cell left and top padding, every gap between cells and at the
        // edges comes to the same size.
        gridView.setPadding(0, 0, size, size)
    }

    /** Sets the image resource used by every cell. */
    fun setCellImageResource(resource: Int) {
        cellDrawable = resource

        for (d in Dimension.values()) {
            for (l in Level.values()) {
                cells[d.index, l.index]!!.setImageResource(resource)
            }
        }

        // Colors are applied again after the image changes so the new drawable carries the current
        // filter.
        updateViewColors()
    }

    /** Container view to child views. */
    private lateinit var gridView: View

    /** Table of cell image views. */
    private lateinit var cells: TwoDimensionalSparseArray<ImageView>

    /** Initialize the values from XML. */
    private fun initializeAttributes(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) {
        dimensionCount = Dimension.values().size
        levelCount = Level.values().size

        for (d in Dimension.values()) {
            // Both dimensions start at HIGH so every cell is active and the derived color is
            // active_color_8 until a level is set.
            levels[d] = Level.HIGH
        }

        // obtainStyledAttributes is always called with null attrs and defStyleAttr 0 here, so
        // every hasValue check below can only see values supplied through the theme or defaults,
        // not per-view XML.
        @SuppressLint("Recycle")
        val a = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.EmotionPatternView,
            defStyleAttr, 0
        )

        try {
            val valenceSet: Boolean
            val activationSet: Boolean

            _inactiveColor = a.getColor(R.styleable.EmotionPatternView_inactiveColor, context.getColorFromTheme(R.color.com_amazon_sentiment_shape_inactive_color
            ))

            cellDrawable = a.getResourceId(R.styleable.EmotionPatternView_cellDrawable, R.drawable.emotion_bar)

            if (a.hasValue(R.styleable.EmotionPatternView_activeColorOverride)) {
                deriveColorFromValue = false

                // Color.WHITE is only a fallback; hasValue has already confirmed that a value is
                // present.
                _activeColor = a.getColor(R.styleable.EmotionPatternView_activeColorOverride, Color.WHITE)
            } else {
                deriveColorFromValue = true
            }

            if (a.hasValue(R.styleable.EmotionPatternView_cellPadding)) {
                // The -1 default is never used, because hasValue has already confirmed that a
                // value is present.
                cellPadding = a.getDimensionPixelSize(R.styleable.EmotionPatternView_cellPadding, -1)
            }

            if (a.hasValue(R.styleable.EmotionPatternView_valenceLevel)) {
                // An integer outside 0..2 throws IllegalArgumentException from toLevel before the
                // pair check runs.
                levels[Dimension.VALENCE] = a.getInteger(R.styleable.EmotionPatternView_valenceLevel, -1).toLevel()
                valenceSet = true
            } else {
                valenceSet = false
            }

            if (a.hasValue(R.styleable.EmotionPatternView_activationLevel)) {
                levels[Dimension.ACTIVATION] = a.getInteger(R.styleable.EmotionPatternView_activationLevel, -1).toLevel()
                activationSet = true
            } else {
                activationSet = false
            }

            // Valence and activation must be given together or not at all; a single one would
            // leave the other at the HIGH default set above and mix an explicit level with an
            // implicit one.
            require(valenceSet == activationSet) {
                if (valenceSet) {
                    "You must specify a value in XML for activation since valence is specified."
                } else {
                    "You must specify a value in XML for valence since activation is specified."
                }
            }
        } finally {
            // Recycled in finally so the typed array is released even when require or toLevel
            // throws.
            a.recycle()
        }
    }

    /** Initializes the cell views. */
    private fun initializeViews(inflater: LayoutInflater) {
        val grid: GridLayout = inflater.inflate(
            R.layout.emotion_grid_view, this, false
        ) as GridLayout

        grid.columnCount = dimensionCount
        grid.rowCount = levelCount

        // Cells are keyed by (dimension index, level index); the capacity argument is the level
        // count.
        cells = TwoDimensionalSparseArray(levelCount)

        for (d in Dimension.values()) {
            for (l in Level.values()) {
                val cell = inflater.inflate(
                    R.layout.emotion_grid_item, grid, false
                ) as ImageView

                val params = GridLayout.LayoutParams()

                // Rows are inverted so that the highest level is at the top
                params.columnSpec = GridLayout.spec(d.index, 1, 1.0f / dimensionCount)
                // With three levels, LOW (index 0) goes to row 2 and HIGH (index 2) goes to row 0.
                params.rowSpec = GridLayout.spec(levelCount - l.index - 1, 1, 1.0f / levelCount)

                // Applied only when padding was given; otherwise the cell keeps the padding from
                // its layout.
                cellPadding?.apply {
                    cell.setPadding(this@apply, this@apply, 0, 0)
                }

                cell.setImageResource(cellDrawable)

                cells.put(d.index, l.index, cell)
                grid.addView(cell, params)
            }
        }

        cellPadding?.apply {
            grid.setPadding(0, 0, this@apply, this@apply)
        }

        // Runs after the levels have been read so the derived color matches the initial levels;
        // when the color is overridden it is kept as read from attributes.
        if (deriveColorFromValue) {
            _activeColor = generateActiveColor()
        }

        // gridView must be assigned before any public setter runs, since setLevel writes its
        // content description.
        gridView = grid
        grid.contentDescription = buildContentDescription()

        updateViewColors()
        addView(grid)
    }

    /** Updates the cell colors. */
    private fun updateViewColors() {
        for (d in Dimension.values()) {
            for (l in Level.values()) {
                // A cell is active when its level index is at or below the dimension's level; with
                // the level at MED, the LOW and MED cells use the active color and HIGH uses the
                // inactive one.
                val color = if (levels[d]!!.index >= l.index) _activeColor else _inactiveColor

                cells[d.index, l.index]!!.setColorFilter(color)
            }
        }
    }

    @SuppressLint("StringFormatInvalid")
    private fun buildContentDescription() = contextKotlin.getString(
        R.string.com_amazon_sentiment_emotion_shape_view_content_description,
        contextKotlin.getString(Dimension.VALENCE.stringId),
        contextKotlin.getString(levels[Dimension.VALENCE]!!.stringId),
        contextKotlin.getString(Dimension.ACTIVATION.stringId),
        contextKotlin.getString(levels[Dimension.ACTIVATION]!!.stringId)
    )

    private fun generateActiveColor(): Int {
        // Row index is valence and column index is activation, so valence MED with activation HIGH
        // reads entry (1, 2), which is active_color_5.
        val index = SCORE_TO_COLOR_MAP[levels[Dimension.VALENCE]!!.index, levels[Dimension.ACTIVATION]!!.index]
        // The color is resolved against the current context on every call rather than cached, so
        // it follows theme changes made before the next setLevel.
        return index!!(contextKotlin)
    }

    private fun Int.toLevel(): Level =
        Level.values().find { it.index == this }
            ?: throw IllegalArgumentException("The value $this does not correspond to a Level.")

    companion object {
        /** Maps a point to a color. */
        private val SCORE_TO_COLOR_MAP = TwoDimensionalSparseArray<(Context) -> Int>(Level.values().size).apply {
            put(Level.LOW.index, Level.LOW.index, { ctx -> ctx.getColorFromTheme(R.color.com_amazon_sentiment_shape_active_color_0) })
            put(Level.LOW.index, Level.MED.index, { ctx -> ctx.getColorFromTheme(R.color.com_amazon_sentiment_shape_active_color_1) })
            put(Level.LOW.index, Level.HIGH.index, { ctx -> ctx.getColorFromTheme(R.color.com_amazon_sentiment_shape_active_color_2) })
            put(Level.MED.index, Level.LOW.index, { ctx -> ctx.getColorFromTheme(R.color.com_amazon_sentiment_shape_active_color_3) })
            put(Level.MED.index, Level.MED.index, { ctx -> ctx.getColorFromTheme(R.color.com_amazon_sentiment_shape_active_color_4) })
            put(Level.MED.index, Level.HIGH.index, { ctx -> ctx.getColorFromTheme(R.color.com_amazon_sentiment_shape_active_color_5) })
            put(Level.HIGH.index, Level.LOW.index, { ctx -> ctx.getColorFromTheme(R.color.com_amazon_sentiment_shape_active_color_6) })
            put(Level.HIGH.index, Level.MED.index, { ctx -> ctx.getColorFromTheme(R.color.com_amazon_sentiment_shape_active_color_7) })
            put(Level.HIGH.index, Level.HIGH.index, { ctx -> ctx.getColorFromTheme(R.color.com_amazon_sentiment_shape_active_color_8) })
        }
    }
}
