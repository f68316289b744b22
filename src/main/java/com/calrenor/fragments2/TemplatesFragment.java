/*
 * Shows the user's templates in a list that loads 20 records per page and requests the next page
 * when the user scrolls to the bottom. onCreateView starts the first request, and
 * onTemplatesLoaded builds the list on the first non-empty page and appends later pages.
 * currentPage, totalPages, endReached and isLoading are shared between the scroll listener,
 * loadPage and onTemplatesLoaded. search and clearSearch reset paging through reload.
 * loadGeneration lets a page request that is still waiting for a token refresh drop itself if a
 * reload happened in the meantime.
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
import com.calrenor.adapters2.TemplateAdapter;
import com.calrenor.appstate.TokenManager;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.BaseActivity;
import com.calrenor.sdk.activities.Templates;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.recipients.GetTemplates;
import com.calrenor.sdk.apis.v3.recipients.responses.GetTemplateResponse;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.asynctasks.v3.recipients.GetTemplatesTask;

import java.util.ArrayList;

public class TemplatesFragment extends Fragment {
    private ListView listView;
    private TextView messageView;
    public ProgressBar progressBar;
    /**
     * Backing list read by the adapter; each later page is appended to it.
     */
    private ArrayList<GetWorkflowDetailsResponse.Documents.Template> templates;
    private TemplateAdapter adapter;
    private boolean includeArchived;
    /**
     * Recomputed from each response's total record count.
     */
    private int totalPages = 1;
    /**
     * Page number for the next request; it advances only when the response shows more pages
     * remain.
     */
    private int currentPage = 1;
    private boolean endReached = false;
    /**
     * Blocks overlapping scroll loads; cleared only when a non-empty page is handled.
     */
    public boolean isLoading = false;
    private String searchQuery;
    private ProgressDialog progressDialog;
    /**
     * Holds the most recent task started by loadPage, so reload can cancel it.
     */
    private GetTemplatesTask pageTask;
    /**
     * Incremented by each reload. loadPage captures it so a deferred request can tell that it
     * belongs to an older query.
     */
    private int loadGeneration;

    /**
     * This method sets the view
     * @param list list of all templates
     * */
    private void setupList(ArrayList<GetWorkflowDetailsResponse.Documents.Template> list) {
        // Copies the first page into a list this fragment owns, so later pages can be appended to
        // what the adapter reads.
        templates = new ArrayList<>();
        templates.addAll(list);
        adapter = new TemplateAdapter(getContext(), (templates));
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row, including the footer once added, is visible and no load
                // is pending.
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
     * This method loads the data for all templates.
     * @param page page of templates
     * */
    private void loadPage(final int page) {
        // Example: captured as 3; if search then calls reload, loadGeneration becomes 4 and the
        // token callback below returns without sending the stale request.
        final int gen = loadGeneration;
        // Page 1 always comes from onCreateView or reload, so the footer spinner is attached at
        // the first scroll load. getParent guards against adding it twice.
        if (page == 2) {
            if (progressBar.getParent() == null)
                listView.addFooterView(progressBar);
        }
        progressBar.setVisibility(View.VISIBLE);

        // GETS A NEW ACCESS TOKEN IF IT HAS EXPIRED
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L)))
        {
            // The token has expired, so the request is built and sent only after a refresh
            // succeeds.
            TokenManager.getInstance().requestToken(getActivity(), "refresh_token");
            TokenManager.getInstance().setCallback(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    // The generation check matters only on this deferred path; without a token
                    // refresh the request is sent right away.
                    if (gen != loadGeneration)
                        return;
                    // Page size 20 must match the divisor used for totalPages in
                    // onTemplatesLoaded.
                    GetTemplates request = new GetTemplates(String.valueOf(page), String.valueOf(20), String.valueOf(getIncludeArchived()));

                    // The search text is sent only while the host Templates activity reports its
                    // search as open.
                    if((getActivity() instanceof Templates) && ((Templates)getActivity()).isSearchOpen())
                    {
                        request.setSearchQuery(searchQuery);
                    }

                    // Kept in pageTask so a later reload can cancel it.
                    pageTask = new GetTemplatesTask(TemplatesFragment.this);
                    pageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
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
            GetTemplates request = new GetTemplates(String.valueOf(page), String.valueOf(20), String.valueOf(getIncludeArchived()));

            if((getActivity() instanceof Templates) && ((Templates)getActivity()).isSearchOpen())
            {
                request.setSearchQuery(searchQuery);
            }

            pageTask = new GetTemplatesTask(TemplatesFragment.this);
            pageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        }
    }

    /**
     * This method reloads the data for view
     * */
    private void reload() {
        // Clearing the adapter makes the next response rebuild the list instead of appending to
        // the old query's rows.
        adapter = null;
        // Bumping the generation invalidates any loadPage request still waiting on a token
        // refresh.
        loadGeneration++;
        // cancel(false) does not interrupt a running request, but AsyncTask then skips its normal
        // result delivery.
        if (pageTask != null)
            pageTask.cancel(false);
        currentPage = 1;
        endReached = false;

        progressDialog = ProgressDialog.show(getContext(), "",getString(ResourceIds.loadingMessage));
        final GetTemplates request = new GetTemplates(String.valueOf(currentPage), String.valueOf(20), String.valueOf(getIncludeArchived()));
        // reload always sends the query, which is the empty string after clearSearch.
        request.setSearchQuery(searchQuery);

        // GETS A NEW ACCESS TOKEN IF IT HAS EXPIRED
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L)))
        {
            TokenManager.getInstance().requestToken(getActivity(), "refresh_token");
            TokenManager.getInstance().setCallback(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    new GetTemplatesTask(TemplatesFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    ((BaseActivity)getActivity()).onAuthenticationFailed(response);
                }
            });
        }
        else
        {
            new GetTemplatesTask(TemplatesFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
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
        // Stays up until onTemplatesLoaded handles page 1.
        progressDialog = ProgressDialog.show(getContext(), "", getString(ResourceIds.loadingMessage));

        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L)))
        {
            TokenManager.getInstance().requestToken(getActivity(), "refresh_token");
            TokenManager.getInstance().setCallback(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    // currentPage is 1 here, and no search query is attached to this first
                    // request.
                    GetTemplates request = new GetTemplates(String.valueOf(currentPage), String.valueOf(20), String.valueOf(getIncludeArchived()));
                    new GetTemplatesTask(TemplatesFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    ((BaseActivity) getActivity()).onAuthenticationFailed(response);
                }
            });
        }
        else
        {
            GetTemplates request = new GetTemplates(String.valueOf(currentPage), String.valueOf(20), String.valueOf(getIncludeArchived()));
            new GetTemplatesTask(TemplatesFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        }

        return root;
    }

    /**
     * This method gets the included archive document
     * @return whether archived templates are included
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
        // Starts over from page 1 with the new query.
        reload();
    }

    /**
     * To deselect all templates
     * */
    public void clearSelection() {
        // -1 means no row is selected; nothing happens before the list exists.
        if (adapter != null)
            adapter.setSelectedPosition(-1);
    }

    /**
     * To clear search from templates
     * */
    public void clearSearch() {
        searchQuery = "";
        reload();
    }

    /**
     * To set Archived status
     * @param status shows the archived templates if true
     * */
    public void setIncludeArchived(boolean status) {
        // Used only when the next request is built.
        includeArchived = status;
    }

    /**
     * Handles a loaded page of templates
     * @param response the loaded page
     * */
    public void onTemplatesLoaded(GetTemplateResponse response) {
        // Only page 1 loads show the dialog; scroll loads show the footer spinner.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // On an unsuccessful response the spinner is hidden and paging state is left unchanged.
        if (!BitmapUtils.isSuccessResponse(response, getActivity()))
        {
            progressBar.setVisibility(View.GONE);
            return;
        }

        if (response.getStatusCode() == 200) {

            // An empty page leaves isLoading true, which stops further scroll-triggered loads.
            if (response.getTemplatesList().isEmpty()) {
                isLoading = true;
                progressBar.setVisibility(View.GONE);
            } else {

                // A null adapter marks the first non-empty page since creation or reload.
                if (adapter == null) {
                    messageView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                    setupList(response.getTemplatesList());
                } else {
                    templates.addAll(response.getTemplatesList());
                    adapter.notifyDataSetChanged();
                }

                progressBar.setVisibility(View.GONE);
                isLoading = false;
            }

            // Pages of 20 records, rounded up
            if (response.getTotalRecords() != null)
                totalPages = (Integer.parseInt(response.getTotalRecords()) + 20 - 1) / 20;

            // Example: totalRecords "41" gives (41 + 19) / 20 = 3 pages. Page 1 moves currentPage
            // to 2, and page 3 sets endReached. A non-numeric count makes Integer.parseInt throw.
            if (totalPages <= currentPage) {
                // 3) But we have no more pages
                endReached = true;
            } else {
                // 2) But we have more pages
                currentPage++;
            }
            // Nothing loaded -> show the empty message
            if (adapter == null) {
                // The adapter is still null only when page 1 was empty. The message view keeps the
                // text its layout gives it, since none is set here.
                messageView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }
}
