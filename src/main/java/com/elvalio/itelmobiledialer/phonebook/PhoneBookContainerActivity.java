/*
 * Hosts the phone book screen and routes contact selection and back presses. On a fresh start it
 * places a PhoneBookFrargment in the fragment_container view. When a contact is chosen,
 * showContact either updates a ShowDetailsFragment already in the layout or adds a new one under
 * the tag "showDetailsFragment". Back presses close the details options panel first, then use the
 * default fragment back handling, and pass to the parent RootActivity only when no details
 * fragment or options layout is found.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

public class PhoneBookContainerActivity extends FragmentActivity implements ContactViewer
{
	/**
	 * A details fragment found by id is reused and just shown the new contact. Otherwise a fresh
	 * fragment is added with the bundle as its arguments, keyed only by tag, which is why the
	 * back-press code also looks it up by tag.
	 */
	@Override
	public final void showContact(final Bundle args)
	{
		ShowDetailsFragment showDetailsFragment = (ShowDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);
		if(showDetailsFragment != null)  {            // details fragment is already in the layout: update it
			showDetailsFragment.showContact(args);
		} else {                                                    // otherwise add a new details fragment under its tag
			ShowDetailsFragment newFragment = new ShowDetailsFragment();
			newFragment.setArguments(args);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(newFragment, "showDetailsFragment");
			// Putting the added details fragment on the back stack lets the default back handling
			// remove it again.
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	private PhoneBookFrargment phoneBookFragment;

	/**
	 * Same checks as onBackPressed but with no parent fallback. It does nothing when no details
	 * fragment exists. If one exists and the options panel is visible, it hides the panel and
	 * makes the number list clickable again; if the panel is hidden, it runs the default back
	 * handling.
	 */
	public final void dismissOptions() {
		boolean isShownShowDetails = false;
		Fragment detailsFragment = getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);
		if (detailsFragment == null)
			detailsFragment = getSupportFragmentManager().findFragmentByTag("showDetailsFragment");
		if (detailsFragment != null)//showing ShowDetailsFragment
			isShownShowDetails = true;
		if (isShownShowDetails)
		{
			final View optionsLayout = findViewById(R.id.show_options_layout);
			final ListView phoneNumberList = ((ListView) findViewById(R.id.phoneno));
			if (optionsLayout != null) {
				if (optionsLayout.getVisibility() == View.VISIBLE) {
					optionsLayout.setVisibility(View.GONE);
					phoneNumberList.setClickable(true);
				}else super.onBackPressed();
			}
		}
	}
	@Override
	public void onBackPressed ()
	{
		boolean isShownShowDetails = false;
		Fragment detailsFragment = getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);
		if (detailsFragment == null)
			detailsFragment = getSupportFragmentManager().findFragmentByTag("showDetailsFragment");
		if (detailsFragment != null)//showing ShowDetailsFragment
			isShownShowDetails = true;
		if (isShownShowDetails)
		{
			final View optionsLayout = findViewById(R.id.show_options_layout);
			final ListView phoneNumberList = ((ListView) findViewById(R.id.phoneno));
			if (optionsLayout != null) {
				if (optionsLayout.getVisibility() == View.VISIBLE) {
					optionsLayout.setVisibility(View.GONE);
					phoneNumberList.setClickable(true);
				}else super.onBackPressed();
				// Once an options layout exists, the press is fully handled here and never reaches
				// RootActivity.
				return;
			}
		}
		( (RootActivity)(getParent()) ).handleBackPressed();
	}
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_phone_book_container);

		// Only layouts that contain fragment_container get the phone book fragment added; in other
		// layouts the title view is hidden instead.
		if(findViewById(R.id.fragment_container) != null)    {
			//previous states are restored
			if (savedInstanceState != null) { //
				// On restore the fragment manager re-creates the earlier fragments itself, so
				// adding another here would stack a duplicate.
				return;
			}

			phoneBookFragment = new PhoneBookFrargment();
			// The launching intent's extras are handed on as the fragment's arguments.
			phoneBookFragment.setArguments(getIntent().getExtras());

			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, phoneBookFragment)
					.commit();
		} else findViewById(R.id.title).setVisibility(View.GONE);
	}
}
