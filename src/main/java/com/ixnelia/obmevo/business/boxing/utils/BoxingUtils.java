/*
 * Empty final class that declares no members or helper methods.
 */
package com.ixnelia.obmevo.business.boxing.utils;

public final class BoxingUtils {
}
