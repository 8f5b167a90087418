package com.elvalio.itelmobiledialer.dialer;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Hands every change of the number field to RootActivity, which asks the engine for the rate.
 */
final class NumberTextWatcher implements TextWatcher
{
	final MainViewInitializer initializer;

	NumberTextWatcher(MainViewInitializer initializer)
	{
		this.initializer = initializer;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		initializer.gui.passInput(s.toString());
	}
}
