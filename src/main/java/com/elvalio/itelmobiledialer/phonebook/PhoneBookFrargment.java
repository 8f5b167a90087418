/*
 * Builds a two-page pager with contacts on page 0 and favourites on page 1, plus tab views and
 * indicator bars above it. Clicking a tab moves its indicator and selects the matching page. Page
 * changes reach onPageSelected through a PhoneBookPageChangeListener built with this fragment.
 * When a details fragment is present in the activity layout, that method refreshes the list on the
 * newly selected page.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

import java.util.ArrayList;

public class PhoneBookFrargment extends Fragment implements View.OnClickListener, PageSelectionListener {
    private LinearLayout contactsTab;
    private LinearLayout favouritesTab;
    View contactsIndicator;
    View favouritesIndicator;
    View rootView;
    private ViewPager viewPager;
    private ContactsFragment contactsFragment;
    private FavouritesFragment favouritesFragment;
    private PhoneBookPagerAdapter pagerAdapter;

    public PhoneBookFrargment() {
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.phonebook_main, container, false);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);

        final ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        contactsFragment = new ContactsFragment();
        favouritesFragment = new FavouritesFragment();

        fragments.add(contactsFragment);
        fragments.add(favouritesFragment);

        // The order of this list sets the page indices: contacts is 0 and favourites is 1, the
        // values used by onClick and onPageSelected.
        pagerAdapter = new PhoneBookPagerAdapter(this, fragments);
        viewPager.setAdapter(pagerAdapter);

        // The pager opens on contacts, and the indicators below are set to match.
        viewPager.setCurrentItem(0);

        contactsIndicator = rootView.findViewById(R.id.contacts_indicator);
        favouritesIndicator = rootView.findViewById(R.id.favourites_indicator);

        contactsIndicator.setVisibility(View.VISIBLE);
        favouritesIndicator.setVisibility(View.INVISIBLE);

        contactsTab = (LinearLayout) rootView.findViewById(R.id.contacts);
        favouritesTab = (LinearLayout) rootView.findViewById(R.id.favourites);

        contactsTab.setOnClickListener(this);
        favouritesTab.setOnClickListener(this);

        // This fragment is passed in as the PageSelectionListener that receives the selected page
        // number.
        viewPager.setOnPageChangeListener(new PhoneBookPageChangeListener(this));
        return rootView;

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs only when the activity layout holds a fragment with id showdetails_fragment; otherwise
     * no list is refreshed. The adapter is asked for the fragment at the selected position, and
     * that fragment's refreshList is called.
     */
    @Override
    public void onPageSelected(int pos) {

        ShowDetailsFragment showDetailsFrag = (ShowDetailsFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);

        if (showDetailsFrag != null) {
            switch (pos) {
                case 1:
                    Log.d("DevTrace", "From Contact View");
                    ((FavouritesFragment) pagerAdapter.instantiateItem(viewPager, 1)).refreshList();
                    break;
                case 0:
                    Log.d("DevTrace", "From Show Fav");
                    ((ContactsFragment) pagerAdapter.instantiateItem(viewPager, 0)).refreshList();

                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        Log.v("Tab id", v.getId() + "");

        // Each tab's view id maps to a page. The favourites case has no break and continues into
        // default, which only breaks.
        switch (v.getId()) {
            case R.id.contacts:
                contactsIndicator.setVisibility(View.VISIBLE);
                favouritesIndicator.setVisibility(View.INVISIBLE);
                viewPager.setCurrentItem(0);
                break;
            case R.id.favourites:
                contactsIndicator.setVisibility(View.INVISIBLE);
                favouritesIndicator.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(1);
            default:
                break;
        }
    }
}
