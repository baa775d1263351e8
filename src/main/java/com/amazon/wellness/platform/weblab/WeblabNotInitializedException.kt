/*
 * Message-only exception that AxleWeblabModule maps to the NOT_INITIALIZED promise code.
 */
package com.amazon.wellness.platform.weblab

class WeblabNotInitializedException(msg: String): Exception(msg)
