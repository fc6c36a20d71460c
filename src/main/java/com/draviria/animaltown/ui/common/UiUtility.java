/*
 * Static helpers that fetch label styles from a skin, copy a text button style, and cut strings to
 * a maximum length.
 */
package com.draviria.animaltown.ui.common;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

public class UiUtility {
	
	public static TextButton.TextButtonStyle cloneTextButtonStyle(TextButton.TextButtonStyle textButtonStyle) {
		
		// The new style shares the same drawable and font objects. Fields other than those passed
		// in and fontColor keep their defaults.
		TextButton.TextButtonStyle clonedStyle = new TextButton.TextButtonStyle(textButtonStyle.down, textButtonStyle.up,
				textButtonStyle.checked, textButtonStyle.font);
		clonedStyle.font = textButtonStyle.font;
		clonedStyle.fontColor = textButtonStyle.fontColor;

		return clonedStyle;
	}
	public static Label.LabelStyle getLabelStyle(Skin skin, String styleName)
	{
		return skin.get(styleName, Label.LabelStyle.class);
	}
	
	public static String getTrimmedString(String value, int len)
	{
		int length = value.length();
		// Strings of len characters or fewer come back unchanged; "abcdef" with len 4 gives
		// "abcd".
		if(length >= len)
		{
			value = value.substring(0, len);
		}
		return value;
	}



}
