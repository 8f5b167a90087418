package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;

/**
 * A screen that can show a contact's details in place (the two-pane phone book).
 */
interface ContactViewer
{
	void showContact(Bundle args);
}
