/*
 * Policy format versions; the builder stamps V_05_2020 on new instances.
 */
package com.amazon.soter.types.policy;

public enum PolicyVersion
{
    V_05_2020
}
