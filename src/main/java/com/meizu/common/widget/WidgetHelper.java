/*
 * Empty final class in the common widget package that declares no members.
 */
package com.meizu.common.widget;

public final class WidgetHelper {
}
