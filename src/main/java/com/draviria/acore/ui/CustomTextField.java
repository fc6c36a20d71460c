/*
 * A TextField that acts as its own filter and listener. acceptChar limits the length and the kind
 * of character by FieldType, and keyTyped hides the on-screen keyboard on Enter and regroups
 * numeric text. The preferred size comes from two fields, 500 by 30 by default, and not from the
 * style. The Skin-only constructor registers neither the filter nor the listener, so it does no
 * filtering.
 */
package com.draviria.acore.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import java.math.BigInteger;
import java.text.NumberFormat;

/*
 * Common class to manage Various Text Field of the game.
 */
public class CustomTextField extends TextField implements TextField.TextFieldFilter, TextField.TextFieldListener {
	public enum FieldType
	{
		/**
		 * GENERAL and UNICODE both accept every character.
		 */
		GENERAL, NUMERIC, ALPHANUMERIC, ALPHABETIC, UNICODE, INCLUDESPECIALCHARACTERS
	};
	private FieldType fieldType=FieldType.GENERAL;
	private int fieldLength = 255;
	private float textFieldWidth = 500.0f;
	private float textFieldHeight = 30.0f;
	
	public CustomTextField(Skin skin) {
		super("", skin);
	}
	
	public CustomTextField(String text, String msgText, TextFieldStyle style, String name,FieldType fieldType, int fieldLength) {
		super(text, style);
		this.setName(name);
		this.setMessageText(msgText);
		this.fieldType=fieldType;
		this.fieldLength=fieldLength;
		this.setTextFieldFilter(this);
		this.setTextFieldListener(this);
	}

	public CustomTextField(String text, String msgText, TextFieldStyle style, String name,FieldType fieldType) {
		this(text,msgText,style,name,fieldType,255);
		
	}
	public float getPrefWidth()
	{
		return textFieldWidth;
		
	}
	public float getPrefHeight()
	{
		return textFieldHeight;
	}
	public void setFieldType(FieldType fieldType)
	{
		this.fieldType = fieldType;
	}
	public void setFieldLength(int fieldLength) {
		this.fieldLength = fieldLength;
	}
	
	public void setTextFieldWidth(float width) {
		textFieldWidth = width;
	}

	public void setTextFieldHeight(float height) {
		textFieldHeight = height;
	}
	
	public boolean acceptChar(TextField textField, char key) {
		boolean acceptStatus = false;
		// The length is checked before the key is added, so the text can reach exactly
		// fieldLength. For NUMERIC the grouping separators count too: with a limit of 5, "1,234"
		// is already full at four digits.
		if(getText().length() < fieldLength) {
			switch (fieldType)
			{
			case ALPHABETIC:
				acceptStatus = Character.isLetter(key);
				break;
			case ALPHANUMERIC:
				acceptStatus = Character.isLetterOrDigit(key);
				break;
			case GENERAL:
				acceptStatus = true;
				break;
			case NUMERIC:
				acceptStatus = Character.isDigit(key);
				break;
			case UNICODE:
				acceptStatus = true;
				break;
			case INCLUDESPECIALCHARACTERS:
				// Only letters, digits, underscore, hyphen, dot and space pass.
				if(Character.isLetterOrDigit(key) || key == '_' || key == '-' || key == '.' || key == ' ') {
					acceptStatus = true;
				}
			}
		}
		return acceptStatus;
	}

	public void keyTyped(TextField textfield, char key) {
		
		// Either line-ending key hides the on-screen keyboard.
		if(key == '\n' || key == '\r') {
			textfield.getOnscreenKeyboard().show(false);
		}
		
		// Numeric text is reformatted with locale grouping after each key, e.g. 1234567 becomes
		// 1,234,567, and the cursor moves to the end. Every non-digit is removed before parsing.
		if(fieldType == FieldType.NUMERIC && textfield.getText()!=null && !textfield.getText().equals("") ){
			
			// BigInteger keeps digit strings of any length exact.
			textfield.setText(NumberFormat.getInstance().format(new BigInteger(textfield.getText().replaceAll("[^\\p{Nd}]", ""))));
			textfield.setCursorPosition(textfield.getText().length());
			
		}
		
	}
	public void setMessageText(String messageText) {
		// Hyphens in the hint become spaces, so "enter-name" is shown as "enter name".
		super.setMessageText(messageText.replaceAll("-"," "));
	}
}
