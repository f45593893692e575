/*
 * Holds three shared table colours (highlight, editable, uneditable) in static fields; a setter
 * changes what every later getter call returns, but tables already drawn are not told of the
 * change.
 */
package com.ellelia.simulator.view;

import java.awt.Color;

public class ScenarioTablesSettings {
	private static Color highLightColor = new Color(173, 216, 230);
	private static Color editableColor = new Color(171, 229, 162);
	private static Color uneditableColor = new Color(211, 211, 211);

	public static Color getHighLightColor() {
		return highLightColor;
	}

	public static Color getEditableColor() {
		return editableColor;
	}

	public static Color getUneditableColor() {
		return uneditableColor;
	}

	public static void setHighLightColor(Color color) {
		highLightColor = color;
	}

	public static void setEditableColor(Color color) {
		editableColor = color;
	}

	public static void setUneditableColor(Color color) {
		uneditableColor = color;
	}
}
