package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The dial pad's number field. Keys are handled by the dial pad itself (with their tones), so the
 * field takes no key events and opens no soft keyboard.
 */
public class NumberView extends EditText
{
	public NumberView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setShowSoftInputOnFocus(false);
	}

	/**
	 * Inserts text at the cursor, replacing any selection.
	 */
	public void insertText(String text)
	{
		Editable editable = getText();
		int start = Math.max(getSelectionStart(), 0);
		int end = Math.max(getSelectionEnd(), 0);
		editable.replace(Math.min(start, end), Math.max(start, end), text);
	}

	/**
	 * Deletes the selection, or the character before the cursor.
	 */
	public void deleteCharacter()
	{
		Editable editable = getText();
		int start = Math.min(getSelectionStart(), getSelectionEnd());
		int end = Math.max(getSelectionStart(), getSelectionEnd());
		if(start<end)
			editable.delete(start, end);
		else if(start>0)
			editable.delete(start-1, start);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}
}
