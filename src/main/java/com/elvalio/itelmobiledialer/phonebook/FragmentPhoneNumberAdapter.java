package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The contact's numbers on the details pane. A tapped number opens the call / SMS / IMS panel for it.
 */
final class FragmentPhoneNumberAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener
{
	final ShowDetailsFragment activity;

	FragmentPhoneNumberAdapter(ShowDetailsFragment activity, Context context, ArrayList numbers)
	{
		super(context, android.R.layout.simple_list_item_1, numbers);
		this.activity = activity;
		activity.phoneNumberList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		activity.number = getItem(position);
		activity.optionsLayout.setVisibility(View.VISIBLE);
		activity.phoneNumberList.setClickable(false);
	}
}
