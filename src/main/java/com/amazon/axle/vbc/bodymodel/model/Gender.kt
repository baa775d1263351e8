/*
 * Gender option whose toString returns its lowercase desc, so MALE prints male.
 */
package com.amazon.axle.vbc.bodymodel.model

enum class Gender(val desc:String) {
    MALE("male"),
    FEMALE("female");

    override fun toString(): String {
        return desc
    }

}
