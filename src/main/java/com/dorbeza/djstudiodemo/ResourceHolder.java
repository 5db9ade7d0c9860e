/*
 * Declares an empty public final class with no fields or methods.
 */
package com.dorbeza.djstudiodemo;

public final class ResourceHolder {}
