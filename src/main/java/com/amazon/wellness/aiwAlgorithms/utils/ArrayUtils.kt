/*
 * Reshapes and summarizes float matrices built from pose keypoints. Keypoint grids become
 * [rows][joints][2] coordinate arrays, which can then be interleaved into flat rows, wrapped in a
 * batch of one, or flattened completely. Other helpers reduce matrices to row means, column means
 * and column medians. Every size is taken from the outer length and the first inner row, so all
 * rows are expected to match row 0. The four conversion methods catch any failure, log it through
 * the shared logger and rethrow it as AiwRuntimeError; the statistics helpers let exceptions
 * propagate unchanged.
 */
package com.amazon.wellness.aiwAlgorithms.utils

import com.amazon.wellness.aiwAlgorithms.algorithms.KeyPoint
import com.amazon.wellness.aiwAlgorithms.logger.AlgoLogger
import com.amazon.wellness.aiwAlgorithms.logger.IAlgoLogger

internal class ArrayUtils {
    companion object {
        private val log: IAlgoLogger = AlgoLogger.getLogger()

        /**
         * Copies the x and y of each KeyPoint's maxPoint into a [dim1][dim2][2] array. An empty
         * outer array makes posePoints[0] fail, and that failure ends as AiwRuntimeError.
         */
        @Throws(AiwRuntimeError::class)
        fun convertKeyPointsToFloatArray(posePoints: Array<Array<KeyPoint>>): Array<Array<FloatArray>> {
            try {
                val dim1 = posePoints.size
                val dim2 = posePoints[0].size

                val output = Array(dim1) {
                    Array(dim2) {
                        FloatArray(2)
                    }
                }

                for (ind1 in 0 until dim1) {
                    for (ind2 in 0 until dim2) {
                        val x = posePoints[ind1][ind2].maxPoint.x
                        val y = posePoints[ind1][ind2].maxPoint.y
                        output[ind1][ind2][0] = x
                        output[ind1][ind2][1] = y
                    }
                }
                return output
            } catch (e: Exception) {
                log.error("AiwArrayUtils", "Error while converting KeyPoints matrix(rep) to float matrix with error:", e)
                throw AiwRuntimeError(e.localizedMessage)
            }
        }

        /**
         * Interleaves each row's joint pairs into one row of length jointsRep * 2. Joint ji lands
         * at columns 2*ji and 2*ji+1, so joint 3 fills columns 6 and 7. Only the first two values
         * of each innermost array are read.
         */
        @Throws(AiwRuntimeError::class)
        fun reshape3dArrayTo2dArray(inputArray: Array<Array<FloatArray>>): Array<FloatArray> {
            try {
                val pointsRep = inputArray.size
                val jointsRep = inputArray[0].size
                val outArray = Array(pointsRep) { FloatArray(jointsRep * 2) } // Two values each joint

                for (ri in 0 until pointsRep) {
                    for (ji in 0 until jointsRep) {
                        val jointVal = ji * 2
                        outArray[ri][jointVal] = inputArray[ri][ji][0]
                        outArray[ri][jointVal + 1] = inputArray[ri][ji][1]
                    }
                }
                return outArray
            } catch (e: Exception) {
                log.error("AiwArrayUtils", "Error while reshaping 3d array to 2d array with error:", e)
                throw AiwRuntimeError(e.localizedMessage)
            }
        }

        /**
         * Copies the matrix into a new [1][rows][cols] array, a batch of one, so the result shares
         * no rows with the input.
         */
        @Throws(AiwRuntimeError::class)
        fun convert2dArrayTo1By2d(inputArray: Array<FloatArray>): Array<Array<FloatArray>> {
            try {
                val row = inputArray.size
                val col = inputArray[0].size
                val outArray = Array(1) { Array(row) { FloatArray(col) } }
                for (r in 0 until row) {
                    for (c in 0 until col) {
                        outArray[0][r][c] = inputArray[r][c]
                    }
                }
                return outArray
            } catch (e: Exception) {
                log.error("AiwArrayUtils", "Error while converting 2d array to 1d array with error:", e)
                throw AiwRuntimeError(e.localizedMessage)
            }
        }

        /**
         * Flattens row by row: cell (r, c) goes to r * inputCols + c, so with 3 columns cell (2,
         * 1) lands at index 7.
         */
        @Throws(AiwRuntimeError::class)
        fun reshape2dArrayTo1dArray(inputArray: Array<FloatArray>): FloatArray {
            try {
                val inputRows = inputArray.size
                val inputCols = inputArray[0].size
                val outArray = FloatArray(inputRows * inputCols)
                for (r in 0 until inputRows) {
                    for (c in 0 until inputCols) {
                        outArray[r * inputCols + c] = inputArray[r][c]
                    }
                }
                return outArray
            } catch (e: Exception) {
                log.error("AiwArrayUtils", "Error while reshaping 2d array to 1d array with error:", e)
                throw AiwRuntimeError(e.localizedMessage)
            }
        }

        /**
         * Sums every cell in a Double, then divides by the cell count; for [[1,2],[3,4]] that is
         * 10 / 4 = 2.5. Rows shorter than row 0 throw, and an empty outer array throws without
         * being wrapped.
         */
        fun calculateMeanOfMean(inputArray: Array<FloatArray>): Float {
            val rows = inputArray.size
            val cols = inputArray[0].size
            var total = 0.0

            for (r in 0 until rows) {
                for (c in 0 until cols) {
                    total += inputArray[r][c]
                }
            }
            return (total / (rows * cols)).toFloat()
        }


        /**
         * Returns one mean per row; an empty row yields NaN from average().
         */
        fun calculate2DMean(inputArray: Array<FloatArray>): FloatArray {
            return inputArray.mapIndexed { index: Int, floats: FloatArray ->
                floats.average().toFloat()
            }.toFloatArray()
        }

        /**
         * For each outer slice, transposes it and takes row means, which gives that slice's column
         * means. Slice [[1,2],[3,4]] becomes [[1,3],[2,4]] and yields [2, 3]. The pre-sized arrays
         * only supply the slice count; their contents are replaced.
         */
        fun calculate3DMean(inputArray: Array<Array<FloatArray>>): Array<FloatArray> {
            return Array<FloatArray>(inputArray.size) { FloatArray(inputArray[0].size) }.mapIndexed { index: Int, empty: FloatArray ->
                calculate2DMean(transpose(inputArray[index]))
            }.toTypedArray()
        }

        /**
         * Builds a [cols][rows] result where each input cell (x, y) moves to (y, x); the column
         * count comes from row 0.
         */
        fun transpose(xs: Array<FloatArray>): Array<FloatArray> {
            val cols: Int = xs[0].size
            val rows: Int = xs.size
            val ys = Array(cols) {
                FloatArray(rows)
            }
            for (x in 0 until rows) {
                for (y in 0 until cols) {
                    ys[y][x] = xs[x][y]
                }
            }
            return ys
        }

        /**
         * Gathers each column into a fresh array before taking its median, so the in-place sort in
         * calculateMedian never touches the matrix. Pass sorted = true only when every column is
         * already ascending.
         */
        fun calculate2DMatrixColumnMedian(inputArray: Array<FloatArray>, sorted: Boolean): FloatArray {
            return ArrayList<Float>().apply {
                for (columnIndex in 0 until inputArray[0].size) {
                    val columnValues = FloatArray(inputArray.size)
                    for (rowIndex in columnValues.indices) {
                        columnValues[rowIndex] = inputArray[rowIndex][columnIndex]
                    }
                    this.add(calculateMedian(columnValues, sorted))
                }
            }.toFloatArray()
        }
    }
}
