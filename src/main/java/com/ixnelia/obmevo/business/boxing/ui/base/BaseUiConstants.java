/*
 * Empty final class that declares no members, constants or methods.
 */
package com.ixnelia.obmevo.business.boxing.ui.base;

public final class BaseUiConstants {
}
