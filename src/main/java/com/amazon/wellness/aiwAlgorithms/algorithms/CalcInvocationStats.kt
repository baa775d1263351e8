package com.amazon.wellness.aiwAlgorithms.algorithms

/**
 * The purpose of this struct is to keep track of the invocation statistics of a certain calculator
 */
class CalcInvocationStats(
        var calcName: CalcName,
        var numCalls: Int = 0,
        var numSuccessfulCalls: Int = 0,
        var numDroppedCalls: Int = 0,
        var totalLatency: Long = 0,
        var maxLatency: Long = 0,
        var minLatency: Long = Long.MAX_VALUE
) {

}
