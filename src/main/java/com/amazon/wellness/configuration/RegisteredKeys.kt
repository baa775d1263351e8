/*
 * Lists the only key names that setValue accepts, matched by name.
 */
package com.amazon.wellness.configuration

enum class RegisteredKeys{
  AURA_LITE_FEATURE_TREATMENT
}
