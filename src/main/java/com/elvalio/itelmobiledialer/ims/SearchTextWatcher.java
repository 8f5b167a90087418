/*
 * Hands the search field's full text to ImsHistoryFragment.setSearchQuery after each edit; the
 * other two callbacks do nothing.
 */
package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the IMS history by the text typed in its search field.
 */
final class SearchTextWatcher implements TextWatcher {
    final ImsHistoryFragment fragment;

    SearchTextWatcher(ImsHistoryFragment historyFragment) {
        fragment = historyFragment;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Uses afterTextChanged, so the query is set once per edit with the final text.
        fragment.setSearchQuery(s.toString());
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
