/*
 * Shows the user's library documents in a list that loads 20 records per page and fetches the next
 * page when the user scrolls to the bottom. onCreateView starts the first request, and each
 * response comes back through onDocumentsLoaded, which builds the list the first time (setupList)
 * and appends to it afterwards. The paging fields currentPage, totalPages, endReached and
 * isLoading are shared between the scroll listener, loadPage and onDocumentsLoaded. search and
 * clearSearch reset them through reload and start again from page 1. Every request first checks
 * the stored token expiry and, if it has passed, waits for a token refresh before sending.
 */
package com.calrenor.fragments2;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrenor.common.AppPreferences;
import com.calrenor.common.LayoutIds;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.ViewIds;
import com.calrenor.adapters2.LibraryDocumentAdapter;
import com.calrenor.appstate.TokenManager;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.BaseActivity;
import com.calrenor.sdk.activities.Library;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.documents.DocumentsFromLibrary;
import com.calrenor.sdk.apis.v3.documents.responses.DocumentsFromLibraryResponse;
import com.calrenor.sdk.asynctasks.v3.documents.DocumentsFromLibraryTask;

import java.util.ArrayList;

public class DocumentsFragment extends Fragment {
    private ListView listView;
    private TextView messageView;
    public ProgressBar progressBar;
    /**
     * Backing list handed to the adapter; later pages are appended here and the adapter is told to
     * refresh.
     */
    private ArrayList<DocumentsFromLibraryResponse.LibraryDocuments> documents;
    private LibraryDocumentAdapter adapter;
    private boolean includeArchived;
    /**
     * Recomputed from each response's total record count, so it starts at 1 only until the first
     * page arrives.
     */
    private int totalPages = 1;
    /**
     * Page number the next request will ask for; it is advanced only after a response shows more
     * pages exist.
     */
    private int currentPage = 1;
    private boolean endReached = false;
    /**
     * Guard against overlapping page requests: set by the scroll listener and cleared only when a
     * non-empty page is handled.
     */
    public boolean isLoading = false;
    private String searchQuery;
    private ProgressDialog progressDialog;
    /**
     * Only page requests started by loadPage are kept here, so reload can cancel a pending scroll
     * load.
     */
    private DocumentsFromLibraryTask pageTask;

    /**
     * This method sets the view
     * @param list list of all documents
     * */
    private void setupList(ArrayList<DocumentsFromLibraryResponse.LibraryDocuments> list) {
        // Copies the page into a fresh list that this fragment owns, so later pages can be added
        // to the same list the adapter reads.
        documents = new ArrayList<>();
        documents.addAll(list);
        adapter = new LibraryDocumentAdapter(getContext(), (documents));
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row (the footer included, once added) is on screen and no
                // request is already pending.
                if (firstVisibleItem + visibleItemCount == totalItemCount && !isLoading) {
                    // 1) Hit the end!
                    isLoading = true;
                    if (!endReached) {
                        // 2) But we have more pages to show
                        loadPage(currentPage);
                    }

                }
            }
        });
    }

    /**
     * This method loads the data for all documents.
     * @param page page of documents
     * */
    private void loadPage(final int page) {
        // Page 1 always comes from onCreateView or reload, so page 2 is the first load triggered
        // by scrolling and the spinner footer is attached then. The getParent check avoids adding
        // a view that already has a parent, which Android rejects.
        if (page == 2) {
            if (progressBar.getParent() == null)
                listView.addFooterView(progressBar);
        }
        progressBar.setVisibility(View.VISIBLE);

        // GETS A NEW ACCESS TOKEN IF IT HAS EXPIRED
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L)))
        {
            // The stored expiry has passed, so the page request is sent only from onSuccess once a
            // new token has been obtained.
            TokenManager.getInstance().requestToken(getActivity(), "refresh_token");
            TokenManager.getInstance().setCallback(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    // Page size 20 must match the divisor used for totalPages in
                    // onDocumentsLoaded.
                    DocumentsFromLibrary request = new DocumentsFromLibrary(String.valueOf(page), String.valueOf(20), String.valueOf(getIncludeArchived()));

                    // The search text is applied only while the host Library activity reports its
                    // search as open; otherwise the page is unfiltered.
                    if((getActivity() instanceof Library) && ((Library)getActivity()).isSearchOpened())
                    {
                        request.setSearchQuery(searchQuery);
                    }

                    (pageTask = new DocumentsFromLibraryTask(DocumentsFragment.this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                }

                // Authentication failures are passed to the host activity, which is cast to
                // BaseActivity.
                @Override
                public void onFailure(AuthenticationResponse response) {
                    ((BaseActivity)getActivity()).onAuthenticationFailed(response);
                }
            });
        }
        else
        {
            DocumentsFromLibrary request = new DocumentsFromLibrary(String.valueOf(page), String.valueOf(20), String.valueOf(getIncludeArchived()));

            if((getActivity() instanceof Library) && ((Library)getActivity()).isSearchOpened())
            {
                request.setSearchQuery(searchQuery);
            }

            (pageTask = new DocumentsFromLibraryTask(DocumentsFragment.this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        }

    }

    /**
     * This method reloads the data for view
     * */
    private void reload() {
        // With false the worker thread is not interrupted, but AsyncTask will not deliver its
        // normal result once cancelled.
        if (pageTask != null) pageTask.cancel(false);
        // A null adapter makes the next onDocumentsLoaded rebuild the list through setupList
        // instead of appending to the old rows.
        adapter = null;
        currentPage = 1;
        endReached = false;

        // Dismissed in onDocumentsLoaded when the first page of the new query arrives.
        progressDialog = ProgressDialog.show(getContext(), "", getString(ResourceIds.loadingMessage));
        final DocumentsFromLibrary request = new DocumentsFromLibrary(String.valueOf(currentPage), String.valueOf(20), String.valueOf(getIncludeArchived()));
        // Unlike loadPage, reload always sends the query; after clearSearch it is the empty
        // string.
        request.setSearchQuery(searchQuery);

        // GETS A NEW ACCESS TOKEN IF IT HAS EXPIRED
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L)))
        {
            TokenManager.getInstance().requestToken(getActivity(), "refresh_token");
            TokenManager.getInstance().setCallback(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    new DocumentsFromLibraryTask(DocumentsFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    ((BaseActivity)getActivity()).onAuthenticationFailed(response);
                }
            });
        }
        else
        {
            new DocumentsFromLibraryTask(DocumentsFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View root = inflater.inflate(LayoutIds.listFragment, container, false);
        listView = (ListView) root.findViewById(ViewIds.listView);
        messageView = (TextView) root.findViewById(ViewIds.emptyMessage);
        progressBar = new ProgressBar(getContext());
        progressBar.setVisibility(View.GONE);
        // Blocks the screen until onDocumentsLoaded handles page 1.
        progressDialog = ProgressDialog.show(getContext(), "", getString(ResourceIds.loadingMessage));

        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L)))
        {
            TokenManager.getInstance().requestToken(getActivity(), "refresh_token");
            TokenManager.getInstance().setCallback(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    // currentPage is still 1 here, since nothing has been loaded yet.
                    DocumentsFromLibrary request = new DocumentsFromLibrary(String.valueOf(currentPage), String.valueOf(20), String.valueOf(getIncludeArchived()));
                    new DocumentsFromLibraryTask(DocumentsFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    ((BaseActivity)getActivity()).onAuthenticationFailed(response);
                }
            });
        }
        else
        {
            DocumentsFromLibrary request = new DocumentsFromLibrary(String.valueOf(currentPage), String.valueOf(20), String.valueOf(getIncludeArchived()));
            new DocumentsFromLibraryTask(DocumentsFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        }

        return root;
    }

    /**
     * This method gets the included archive document
     * @return whether archived documents are included
     * */
    public boolean getIncludeArchived() {
        return includeArchived;
    }

    /**
     * This method searches the query
     * @param query is the search performed string
     * */
    public void search(String query) {
        this.searchQuery = query;
        // Resets paging so the new query's results replace the current list.
        reload();
    }

    /**
     * To deselect all documents
     * */
    public void clearSelection() {
        // -1 selects no row; nothing happens before the list exists.
        if (adapter != null)
            adapter.setSelectedPosition(-1);
    }

    /**
     * To clear search from documents
     * */
    public void clearSearch() {
        searchQuery = "";
        reload();
    }

    /**
     * To set Archived document status
     * @param status shows the archived documents if true
     * */
    public void setIncludeArchived(boolean status) {
        // Only read when the next request is built, so the change takes effect on the next load or
        // reload.
        includeArchived = status;
    }

    /**
     * Handles a loaded page of library documents
     * @param response the loaded page
     * */
    public void onDocumentsLoaded(DocumentsFromLibraryResponse response) {
        // The dialog is only showing for page 1 loads; scroll loads use the footer spinner
        // instead.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressBar.setVisibility(View.GONE);

        // Unsuccessful responses stop here, before paging state changes.
        if (!BitmapUtils.isSuccessResponse(response, getActivity()))
        {
            return;
        }

        // Only status 200 updates the list or paging state.
        if (response.getStatusCode() == 200) {

            // An empty page leaves isLoading true, so the scroll listener will not request another
            // page.
            if (response.getDocumentsList().isEmpty()) {
                isLoading = true;
                progressBar.setVisibility(View.GONE);
            } else {
                // A null adapter means this is the first non-empty page since creation or reload.
                if (adapter == null) {
                    messageView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                    setupList(response.getDocumentsList());
                } else {
                    documents.addAll(response.getDocumentsList());
                    adapter.notifyDataSetChanged();
                }

                progressBar.setVisibility(View.GONE);
                isLoading = false;
            }

            // Pages of 20 records, rounded up
            if (response.getTotalRecords() != null)
                totalPages = (Integer.parseInt(response.getTotalRecords()) + 20 - 1) / 20;

            // Example: totalRecords "45" gives (45 + 19) / 20 = 3 pages. After page 1 currentPage
            // becomes 2, and after page 3 endReached is set. A non-numeric count makes
            // Integer.parseInt throw.
            if (totalPages <= currentPage) {
                // 3) But we have no more pages
                endReached = true;
            } else {
                // 2) But we have more pages
                currentPage++;
            }
            // Nothing loaded -> show no library documents
            if (adapter == null) {
                // The adapter is still null only when page 1 came back empty, so the list is
                // replaced by the empty message.
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(ResourceIds.noLibraryDocuments);
                listView.setVisibility(View.GONE);
            }
        }
    }
}
