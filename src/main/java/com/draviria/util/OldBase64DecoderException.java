package com.draviria.util;

/**
 * Checked exception for failures while decoding with the older Base64 decoder.
 */
public class OldBase64DecoderException extends Exception 
{
	private static final long serialVersionUID = 1L;
		/**
	 * Constructs an <code>OldBase64DecoderException</code> without a detail
	 * message.
	 */
	public OldBase64DecoderException() {
		super();
	}

	/**
	 * Constructs an <code>OldBase64DecoderException</code> with a detail message.
	 *
	 * @param s
	 *            the detail message.
	 */
	public OldBase64DecoderException(String s) {
		super(s);
	}
}
