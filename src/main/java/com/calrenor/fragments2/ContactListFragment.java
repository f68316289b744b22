/*
 * Shows the user's contacts as a paged list that loads more as the user scrolls. onCreateView,
 * reload and searchContacts each show a blocking progress dialog and request page 1 through a
 * ContactListTask. When the stored token has expired, they first refresh it and send the request
 * from the auth callback. onContactsLoaded takes each page response: it builds the adapter on the
 * first page and appends later pages to the same list. It also works out from the total record
 * count whether more pages remain. The scroll listener then calls loadPage, which uses the shared
 * currentPage, allLoaded and loading fields to request the next page only once at a time.
 */
package com.calrenor.fragments2;

import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrenor.common.AppPreferences;
import com.calrenor.common.LayoutIds;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.ViewIds;
import com.calrenor.adapters2.ContactAdapter;
import com.calrenor.appstate.SessionManager;
import com.calrenor.appstate.TokenManager;
import com.calrenor.dialogs2.AddContactDialog;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.BaseActivity;
import com.calrenor.sdk.activities.ContactList;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.recipients.GetContactList;
import com.calrenor.sdk.apis.v3.recipients.responses.ContactListResponse;
import com.calrenor.sdk.asynctasks.v3.recipients.ContactListTask;

import java.util.ArrayList;

/**
 * Fragment with ListView Contacts
 */
public class ContactListFragment extends Fragment {

    //page size of contact requests
    private static final int contactsPerPage = 20;

    /**
     * Backing list handed to the adapter in showContacts; later pages are appended to this same
     * instance so notifyDataSetChanged shows them.
     */
    private ArrayList<ContactListResponse.Contact> contacts;
    /**
     * Total number of pages, derived in onContactsLoaded by rounding totalRecords up to whole
     * pages of contactsPerPage; keeps its old value when a response has no total.
     */
    private int pageCount = 1;
    /**
     * Number of the next page to request; every request reads this field, and onContactsLoaded
     * advances it until the last page is reached.
     */
    private int currentPage = 1;
    public ProgressBar progressBar;
    /**
     * Set once the last page has arrived; the scroll listener then stops calling loadPage. Only
     * reload and searchContacts clear it.
     */
    private boolean allLoaded = false;
    /**
     * Guards against several requests for the same page: the scroll listener sets it before
     * loading, and only a non-empty page clears it. An empty page leaves it true, so scrolling
     * requests nothing more.
     */
    public boolean loading = false;
    private ListView listView;
    private TextView emptyView;
    private ProgressDialog progressDialog;
    private ContactAdapter adapter;
    private boolean personalOnly;
    private String searchQuery;
    private AddContactDialog addDialog;
    /**
     * Only loadPage stores its task here, so reload and searchContacts can cancel a pending
     * next-page request before starting over.
     */
    private ContactListTask pageTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the view, then starts loading page 1. setPersonalOnly has to be called before this
     * runs, because the add button and the first request both read personalOnly here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //set layout
        View rootView = inflater.inflate(LayoutIds.fragment_contact_list, container, false);
        listView = (ListView) rootView.findViewById(ViewIds.list_view);
        emptyView = (TextView) rootView.findViewById(ViewIds.empty_text);
        // The footer spinner is created in code rather than taken from the layout; loadPage
        // attaches it to the list the first time a second page is requested.
        progressBar = new ProgressBar(getContext());
        progressBar.setVisibility(ProgressBar.GONE);

        // Tints the header image with the session's header colour.
        BitmapUtils.setBackgroundTint((ImageView) rootView.findViewById(ViewIds.header_image), SessionManager.getHeaderColor(), getContext());

        //add contact - button
        if (personalOnly) {
            // The personal-only view hides the add button, so no click listener is attached in
            // that case.
            rootView.findViewById(ViewIds.add_contact_button).setVisibility(ImageView.GONE);
        } else {
            rootView.findViewById(ViewIds.add_contact_button).setVisibility(ImageView.VISIBLE);
            rootView.findViewById(ViewIds.add_contact_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the platform (android.app) fragment manager, because the dialog is
                    // shown with an android.app.FragmentTransaction, not the androidx one this
                    // fragment belongs to.
                    FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                    addDialog = new AddContactDialog();
                    //check if previous exists
                    android.app.Fragment prev = getActivity().getFragmentManager().findFragmentByTag(addDialog.getClass().getCanonicalName());
                    // A dialog already shown under the same tag (the class's canonical name) is
                    // removed in the same transaction, so repeated taps leave only one dialog
                    // open.
                    if (prev != null) ft.remove(prev);
                    // Putting the transaction on the back stack lets the Back key pop it and close
                    // the dialog.
                    ft.addToBackStack(null);
                    // The new dialog is kept in addDialog, so getAddDialog returns the one most
                    // recently opened.
                    addDialog.show(ft, addDialog.getClass().getCanonicalName());
                }
            });
        }
        //show progress dialog
        progressDialog = ProgressDialog.show(getContext(), "", getString(ResourceIds.loading));
        //first load
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L)) == true) {
            //token expired
            TokenManager.getInstance().requestToken(getActivity(), "refresh_token");
            // With an expired token, page 1 is requested only from onSuccess, after the refresh. A
            // failed refresh goes to the host activity, which must be a BaseActivity for the cast
            // to work.
            TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    //return contact list
                    GetContactList task = new GetContactList(String.valueOf(currentPage), String.valueOf(contactsPerPage), personalOnly);
                    //new task
                    ContactListTask contactListAjax = new ContactListTask(ContactListFragment.this);
                    // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks
                    // instead of queueing behind them on the default serial executor.
                    contactListAjax.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    //error
                    ((BaseActivity) getActivity()).handleAuthFailure(response);
                }
            });
        } else {
            //return contact list
            GetContactList task = new GetContactList(String.valueOf(currentPage), String.valueOf(contactsPerPage), personalOnly);
            //new task
            ContactListTask contactListAjax = new ContactListTask(this);
            contactListAjax.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task);
        }

        return rootView;
    }

    /**
     * Get add dialog
     *
     * @return AddContactDialog
     */
    public AddContactDialog getAddDialog() {
        // Returns null until the add button has been tapped at least once.
        return addDialog;
    }

    /**
     * Search
     *
     * @param query
     * @return false
     */
    public boolean search(String query) {
        // Stores the query so that loadPage can send it again with later pages while the host's
        // search is open. The method always returns false.
        this.searchQuery = query;
        //return search result
        searchContacts(query);
        return false;
    }

    /**
     * Clear selection
     */
    public void clearSelection() {
        // Position -1 tells the adapter that no row is selected; before the first page has loaded
        // there is no adapter and nothing happens.
        if (adapter != null)
            adapter.setSelectedPosition(-1);
    }

    /**
     * Reload list
     */
    public void reload() {
        // cancel(false) does not interrupt a request that is already running; it only marks the
        // task as cancelled.
        if (pageTask != null) pageTask.cancel(false);
        // With the adapter cleared, the next onContactsLoaded builds a fresh list instead of
        // appending to the old one.
        adapter = null;
        // Clearing the query means pages loaded after a reload are sent unfiltered, even if the
        // search view is still open.
        searchQuery = "";
        currentPage = 1;
        allLoaded = false;
        //show progress dialog
        progressDialog = ProgressDialog.show(getContext(), "", getString(ResourceIds.loading));
        //first load
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L)) == true) {
            //token expired
            TokenManager.getInstance().requestToken(getActivity(), "refresh_token");
            TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    //return contact list
                    GetContactList task = new GetContactList(String.valueOf(currentPage), String.valueOf(contactsPerPage), personalOnly);
                    //new task
                    ContactListTask contactListAjax = new ContactListTask(ContactListFragment.this);
                    contactListAjax.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    //error
                    ((BaseActivity) getActivity()).handleAuthFailure(response);
                }
            });
        } else {
            //return contact list
            GetContactList task = new GetContactList(String.valueOf(currentPage), String.valueOf(contactsPerPage), personalOnly);
            //new task
            ContactListTask contactListAjax = new ContactListTask(this);
            contactListAjax.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task);
        }
    }

    /**
     * Show private contacts only
     *
     * @param val boolean value
     */
    public void setPersonalOnly(boolean val) {
        // Read each time a request is built, and in onCreateView to decide whether the add button
        // is shown.
        this.personalOnly = val;
    }

    /**
     * Contact list loaded
     *
     * @param response ContactListResponse
     */
    public void onContactsLoaded(ContactListResponse response) {
        // The dialog is dismissed before the response is checked, so it closes on failure too.
        // progressDialog is always set by whichever method started the load.
        if (progressDialog.isShowing()) progressDialog.dismiss();
        //check response
        if (!BitmapUtils.isSuccessResponse(response, getActivity())) {
            return;
        }
        if (response.getStatusCode() == 200) {
            // An empty page leaves loading set to true, which keeps the scroll listener from
            // asking for more.
            if (response.getContactList().isEmpty()) {
                loading = true;
                progressBar.setVisibility(ProgressBar.GONE);
            } else {
                /*
                hide empty message
                 */
                emptyView.setVisibility(TextView.GONE);
                /*
                display loaded contacts
                 */
                if (adapter == null) {
                    // The first non-empty page after a fresh start creates the list, the adapter
                    // and the scroll listener.
                    showContacts(response.getContactList());

                    listView.setVisibility(ListView.VISIBLE);
                } else {
                    //add contacts to list
                    contacts.addAll(response.getContactList());
                    // contacts is the list the adapter was created with, so adding to it and
                    // notifying is enough to show the new rows.
                    adapter.notifyDataSetChanged();
                }
                progressBar.setVisibility(ProgressBar.GONE);
                loading = false;
            }
            //check pages
            if (response.getTotalRecords() != null)
                pageCount = (Integer.parseInt(response.getTotalRecords()) + contactsPerPage - 1) / contactsPerPage;
            // With 3 pages, loading page 1 moves currentPage to 2 and page 2 moves it to 3. After
            // page 3 is loaded, 3 <= 3 sets allLoaded and currentPage stays at 3.
            if (pageCount <= currentPage) allLoaded = true;
            else currentPage++;

            // The adapter is still null here only when the first page came back empty, so the
            // empty message replaces the list.
            if (adapter == null) {
                emptyView.setVisibility(TextView.VISIBLE);
                listView.setVisibility(ListView.GONE);
            }
        } else {
            response.getMessage();
        }
    }

    /**
     * Set ListView adapter and scroll listener
     *
     * @param contactsResponse
     */
    private void showContacts(ArrayList<ContactListResponse.Contact> contactsResponse) {
        /*
        Create a new list
         */
        contacts = new ArrayList<>();
        // The contacts are copied into a list owned by this fragment, so later appends never touch
        // the response's own list.
        contacts.addAll(contactsResponse);
        adapter = new ContactAdapter(getActivity(), contacts);
        /*
        Add adapter to ListView
         */
        listView.setAdapter(adapter);
        //scroll listener
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last visible row is the last item, footer included. With 5 visible
                // rows starting at 0 out of 5 total, 0 + 5 == 5 holds, so a short list that fits
                // on screen also asks for the next page.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    if (!loading) {
                        // loading is set even when allLoaded is true, so once every page has
                        // arrived this listener stays idle until loading is cleared.
                        loading = true;
                        if (!allLoaded)
                            loadPage(currentPage);
                    }
                }
            }
        });
    }

    /**
     * Load next contacts page
     *
     * @param next page to load
     */
    private void loadPage(final int next) {
        // next is used only here: the footer is attached when page 2 is requested, and the
        // getParent check keeps it from being added twice after a reload or search.
        if (next == 2)
            if (progressBar.getParent() == null)
                listView.addFooterView(progressBar);
        // The spinner in the footer stays visible until onContactsLoaded hides it.
        progressBar.setVisibility(ProgressBar.VISIBLE);
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L)) == true) {
            //token expired
            TokenManager.getInstance().requestToken(getActivity(), "refresh_token");
            TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    //return contact list
                    GetContactList task = new GetContactList(String.valueOf(currentPage), String.valueOf(contactsPerPage), personalOnly);
                    // The stored query is sent only when the host is a ContactList whose search
                    // view is open; otherwise the next page is requested unfiltered.
                    if ((getActivity() instanceof ContactList) && ((ContactList) getActivity()).isSearchOpened())
                        task.setSearchQuery(searchQuery);
                    //new task
                    ContactListTask contactListAjax = new ContactListTask(ContactListFragment.this);
                    // Kept so that reload or searchContacts can cancel this next-page request.
                    pageTask = contactListAjax;
                    contactListAjax.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    //error
                    ((BaseActivity) getActivity()).handleAuthFailure(response);
                }
            });
        } else {
            //return contact list
            GetContactList task = new GetContactList(String.valueOf(currentPage), String.valueOf(contactsPerPage), personalOnly);
            if ((getActivity() instanceof ContactList) && ((ContactList) getActivity()).isSearchOpened())
                task.setSearchQuery(searchQuery);
            //new task
            ContactListTask contactListAjax = new ContactListTask(this);
            pageTask = contactListAjax;
            contactListAjax.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task);
        }
    }

    /**
     * Search contact list
     *
     * @param query string
     */
    private void searchContacts(String query) {
        // Resets paging the same way reload does, but keeps searchQuery, which search has just
        // set, so later pages stay filtered.
        if (pageTask != null) pageTask.cancel(false);
        adapter = null;
        currentPage = 1;
        allLoaded = false;
        //show progress dialog
        progressDialog = ProgressDialog.show(getContext(), "", getString(ResourceIds.loading));
        //return contact list
        final GetContactList task = new GetContactList(String.valueOf(currentPage), String.valueOf(contactsPerPage), personalOnly);
        task.setSearchQuery(query);
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L)) == true) {
            //token expired
            TokenManager.getInstance().requestToken(getActivity(), "refresh_token");
            TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    //new task
                    ContactListTask contactListAjax = new ContactListTask(ContactListFragment.this);
                    contactListAjax.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    //error
                    ((BaseActivity) getActivity()).handleAuthFailure(response);
                }
            });
        } else {
            //new task
            ContactListTask contactListAjax = new ContactListTask(this);
            contactListAjax.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task);
        }
    }
}
