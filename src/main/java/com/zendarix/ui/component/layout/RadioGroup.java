/*
 * Subclasses LinearLayout unchanged, inheriting its horizontal or vertical child arrangement and
 * measuring.
 */
package com.zendarix.ui.component.layout;

public class RadioGroup extends LinearLayout {
}
