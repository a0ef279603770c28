/*
 * Declares a class with no members that extends neither UIComponent nor Layout.
 */
package com.zendarix.ui.component.layout;

public class RelativeLayout {
}
