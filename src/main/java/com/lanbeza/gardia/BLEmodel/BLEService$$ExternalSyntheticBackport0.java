/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.lanbeza.gardia.BLEmodel;

public final class BLEService$$ExternalSyntheticBackport0 {}
