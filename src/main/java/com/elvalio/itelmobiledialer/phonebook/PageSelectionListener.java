package com.elvalio.itelmobiledialer.phonebook;

/**
 * Told which page of the phone book's pager was selected.
 */
interface PageSelectionListener
{
	void onPageSelected(int pos);
}
