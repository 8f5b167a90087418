package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A line of the dial pad's info bar (operator, status, balance).
 */
public class DynamicTextView extends TextView
{
	public DynamicTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
