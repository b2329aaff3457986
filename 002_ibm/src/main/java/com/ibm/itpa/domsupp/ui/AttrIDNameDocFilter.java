package com.ibm.itpa.domsupp.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Keeps an ID or name field to at most maxLength letters, digits and underscores; IDs are upper case.
 */
public class AttrIDNameDocFilter extends DocumentFilter
{
	private int		_maxLength;
	private boolean	_isId;

	public AttrIDNameDocFilter(int maxLength, boolean isId)
	{
		_maxLength = maxLength;
		_isId = isId;
	}

	public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException
	{
		replace(fb, offset, 0, string, attr);
	}

	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException
	{
		// Room left once the replaced selection is gone
		int	room = _maxLength - (fb.getDocument().getLength() - length);
		StringBuffer	result = new StringBuffer();
		for (int i = 0; text != null && i < text.length() && result.length() < room; i++)
		{
			char	c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_')
				result.append(_isId ? Character.toUpperCase(c) : c);
		}
		super.replace(fb, offset, length, result.toString(), attrs);
	}
}
