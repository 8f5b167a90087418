/*
 * Shows the message history as a searchable, paged list backed by loader 0 and a HistoryAdapter.
 * onCreate starts the loader and onActivityCreated attaches the adapter. Each finished load swaps
 * the cursor in. When the item count changed, the load restores the scroll saved by the adapter
 * and counts a page; otherwise it sets noMoreData, which stops the adapter from requesting further
 * pages. setSearchQuery restarts the loader when the query changes, and the soft keyboard is
 * hidden on resume and pause.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.util.ListScrollListener;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

/**
 * Fragment showing the IMS message history.
 */
public final class ImsHistoryFragment extends Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks {
    private ViewGroup rootView = null;
    ListView historyList;
    private Handler handler = null;
    EditText searchInput;
    
    String searchQuery;
    private HistoryAdapter adapter;
    Bundle savedState = null;
    /**
     * The adapter writes the position and offset on each bind; itemCount is compared with
     * previousItemCount when a load finishes.
     */
    int firstVisiblePosition = 0, itemCount, scrollOffset;
    
    public static Fragment newInstance() {
        return new ImsHistoryFragment();
    }
    
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search field's window token, so onCreateView must have run first.
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.ims_history_layout, null);
        searchInput = (EditText) rootView.findViewById(R.id.searchText);
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
        
        return rootView;
    }
    
    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
        adapter.swapCursor(null);
    }

    /**
     * Starts at 1 and grows by one for each finished load that changed the item count.
     */
    int page = 1;
    final int pageSize = 50;
    boolean noMoreData = false;

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        adapter.swapCursor((Cursor) data);
        
        // A changed item count means a new page arrived; otherwise nothing more is left to load
        if(itemCount != previousItemCount) {
            // Example: previous count 50 and new count 100 restores the saved row and offset,
            // stores 100 and moves page on; a further load still at 100 sets noMoreData.
            historyList.setSelectionFromTop(firstVisiblePosition, scrollOffset);
            previousItemCount = itemCount;
            ++page;
            noMoreData = false;
        } else {
            noMoreData = true;
        }
    }
    
    public final boolean setSearchQuery(String query) {
        if(TextUtils.isEmpty(query)) {
            // Empty and null are treated alike, so clearing an already-null query causes no
            // reload.
            query = null;
        }

        // Reloads only on a real change: ab to ab or null to null is ignored, while ab to null or
        // null to ab restarts the loader.
        if((searchQuery != null || query != null) && (searchQuery == null || !searchQuery.equals(query))) {
            searchQuery = query;
            getLoaderManager().restartLoader(0, null, this);
        }

        return true;
    }

    private ListScrollListener scrollListener;

    @Override
    public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
        // The loader is given this fragment as well as the context.
        return new HistoryLoader(this, getActivity());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for the adapter, which passes it to getLayoutInflater in newView.
        savedState = savedInstanceState;

        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        handler = new Handler();
        historyList = (ListView) rootView.findViewById(R.id.ims_history);
        adapter = new HistoryAdapter(this);
        scrollListener = new ListScrollListener(adapter);
        historyList.setOnScrollListener(scrollListener);
        historyList.setAdapter(adapter);
    }

    private int previousItemCount = 0;
    
    @Override
    public final void onResume() {
        super.onResume();
        hideKeyboard();
    }

    @Override
    public final void onPause() {
        super.onPause();
        hideKeyboard();
    }

public final void onClick(View v) {
}
    
}
