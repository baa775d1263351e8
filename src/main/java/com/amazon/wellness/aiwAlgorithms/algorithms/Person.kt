/*
 * Holds one person's key points, a score and four float fields, all starting empty or zero.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms

class Person {
    var keyPoints : List<KeyPoint> = emptyList()

    var score : Float = 0.0f

    var msInput : Float = 0.0f

    var msModel : Float = 0.0f

    var msOutput : Float = 0.0f

    var msPostProc : Float = 0.0f
}
