/*
 * Defines four actions whose string values become Halo.Action entries for policy checks.
 */
package com.amazon.axle.vbc.util.kratos

enum class KratosActions(internal val value: String) {
    READ("amzn1.halo.action.read"),
    WRITE("amzn1.halo.action.write"),
    LIST("amzn1.halo.action.list"),
    DELETE("amzn1.halo.action.delete")
}
