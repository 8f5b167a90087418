package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A dial pad key showing two texts, its character on the first line and its letters on the next;
 * the primary text is the first line.
 */
public class TwoTextButton extends Button
{
	public TwoTextButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public String getPrimaryText()
	{
		return getText().toString().split("\n")[0];
	}
}
