package com.amazon.weblab.mobile;

/**
 * Final class that declares no fields, methods or constructors.
 */
public final class MobileWeblabClientSingletonImpl
{
}
