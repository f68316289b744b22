/*
 * Shows the user's groups as a list that keeps loading pages while the user scrolls, until a page
 * comes back empty. onCreateView requests page 1 behind a progress dialog, refreshing an expired
 * token first and sending the request from the auth callback. onGroupsLoaded appends each page and
 * advances currentPage. After each non-empty page it also sets pageCount to currentPage, which
 * allows the scroll listener's loadPage to ask for one more page. Because no total count is used,
 * loading stops only when an empty page sets loading and leaves pageCount behind currentPage.
 * filterGroups passes queries to the adapter's filter without making a request.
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
import com.calrenor.adapters2.GroupAdapter;
import com.calrenor.appstate.TokenManager;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.activities.BaseActivity;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.recipients.GetGroupList;
import com.calrenor.sdk.apis.v3.recipients.responses.GroupListResponse;
import com.calrenor.sdk.asynctasks.v3.recipients.GroupListTask;

import java.util.ArrayList;

/**
 * Fragment with ListView Groups
 */
public class GroupListFragment extends Fragment {

    //page size of group requests
    private static final int groupsPerPage = 20;

    /**
     * Backing list handed to the adapter; later pages are appended to this same instance.
     */
    private ArrayList<GroupListResponse.Group> groups;
    /**
     * currentPage is the next page to request. pageCount is raised to match it after every
     * non-empty page. Trace: start at 1/1; page 1 has groups, giving 2/2, and loadPage asks for
     * page 2; page 2 is empty, giving 3/2, and loadPage's check then fails.
     */
    private int pageCount = 1, currentPage = 1;
    public ProgressBar progressBar;
    /**
     * Set by the scroll listener before a request and cleared only by a non-empty page, so at most
     * one page is requested at a time.
     */
    public boolean loading = false;
    private ListView listView;
    private TextView emptyView;
    private ProgressDialog progressDialog;
    private GroupAdapter adapter;
    /**
     * Read when every request is built; it must be set before onCreateView for the first page to
     * use it.
     */
    private boolean personalOnly;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragment_group_list, container, false);
        listView = (ListView) rootView.findViewById(ViewIds.list_view);
        emptyView = (TextView) rootView.findViewById(ViewIds.empty_text);
        // Footer spinner created in code; loadPage adds it to the list when page 2 is requested.
        progressBar = new ProgressBar(getContext());
        progressBar.setVisibility(ProgressBar.GONE);

        //show dialog
        progressDialog = ProgressDialog.show(getContext(), "", getString(ResourceIds.loading));
        //first load
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L)) == true) {
            //token expired
            TokenManager.getInstance().requestToken(getActivity(), "refresh_token");
            TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    //return group list
                    GetGroupList task = new GetGroupList(String.valueOf(currentPage), String.valueOf(groupsPerPage), personalOnly);
                    //new task
                    GroupListTask groupListAjax = new GroupListTask(GroupListFragment.this);
                    groupListAjax.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    //error
                    ((BaseActivity) getActivity()).handleAuthFailure(response);
                }
            });
        } else {
            //return group list
            GetGroupList task = new GetGroupList(String.valueOf(currentPage), String.valueOf(groupsPerPage), personalOnly);
            //new task
            GroupListTask groupListAjax = new GroupListTask(this);
            // THREAD_POOL_EXECUTOR runs this request in parallel with other AsyncTasks rather than
            // on the serial default executor.
            groupListAjax.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task);
        }

        return rootView;
    }

    /**
     * Hide or show empty message
     *
     * @param hide true to hide the message
     */
    public void hideEmptyMessage(boolean hide) {
        if (hide)
            emptyView.setVisibility(TextView.GONE);
        else
            emptyView.setVisibility(TextView.VISIBLE);
    }

    /**
     * Filter groups
     *
     * @param query string
     * @return false
     */
    public boolean filterGroups(String query) {
        // Only the adapter's filter is applied and no request is sent. Before the first page
        // creates the adapter the call does nothing, and it always returns false.
        if (adapter != null)
            adapter.getFilter().filter(query);
        return false;
    }

    /**
     * Clear selection
     */
    public void clearSelection() {
        // Position -1 means no row is selected; there is nothing to clear before the adapter
        // exists.
        if (adapter != null)
            adapter.setSelectedPosition(-1);
    }

    /**
     * Show private groups only
     *
     * @param val
     */
    public void setPersonalOnly(boolean val) {
        // Stored for the next request built; it does not reload a list that is already shown.
        this.personalOnly = val;
    }

    /**
     * Group list loaded
     *
     * @param response GroupListResponse
     */
    public void onGroupsLoaded(GroupListResponse response) {
        // The dialog is closed before the null check, so a missing response still closes it.
        if (progressDialog.isShowing()) progressDialog.dismiss();

        if (response == null) {
            return;
        }

        //check response code
        if (response.getStatusCode() == 200) {
            // Advanced for every successful response, empty or not. An empty page therefore leaves
            // currentPage one ahead of pageCount.
            currentPage++;
            if (response.getGroupList().isEmpty()) {
                // An empty page sets loading to true, so the scroll listener stops calling
                // loadPage.
                loading = true;
                progressBar.setVisibility(ProgressBar.GONE);
            } else {
                /*
                hide empty message
                 */
                emptyView.setVisibility(TextView.GONE);
                /*
                display loaded groups
                 */
                if (adapter == null) {
                    // The first non-empty page creates the list, the adapter and the scroll
                    // listener.
                    showGroups(response.getGroupList());
                } else {
                    //add groups to list
                    groups.addAll(response.getGroupList());
                    adapter.notifyDataSetChanged();
                }
                progressBar.setVisibility(ProgressBar.GONE);
                // A non-empty page means the next one may exist.
                pageCount = currentPage;
                loading = false;
            }

        } else {
            // A non-200 response hides the footer spinner but leaves loading as the scroll
            // listener set it, so no further pages are requested automatically.
            response.getMessage();
            progressBar.setVisibility(ProgressBar.GONE);
        }
    }

    /**
     * Set ListView adapter and scroll listener
     *
     * @param groupsResponse
     */
    private void showGroups(ArrayList<GroupListResponse.Group> groupsResponse) {
        /*
        Create a new list
         */
        groups = new ArrayList<>();
        // The groups are copied into a list owned by this fragment, so appends never change the
        // response's list.
        groups.addAll(groupsResponse);
        /*
        create a adapter
         */
        adapter = new GroupAdapter(getActivity(), groups);
        // The adapter is given this fragment as its listener, so it can call back into the
        // fragment's public methods.
        adapter.setListener(this);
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
                // Fires when the last visible row is the last item, footer included; for a list
                // short enough to fit on screen this already holds without scrolling.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    if (!loading) {
                        loading = true;
                        loadPage();
                    }
                }
            }
        });
    }

    /**
     * Load next pages
     */
    private void loadPage() {
        // Skips the request when the last page came back empty and currentPage is past pageCount.
        // loading then stays true, so no further calls happen.
        if (currentPage <= pageCount) {
            // currentPage is 2 only on the first scroll-triggered load, so the footer is attached
            // once; the getParent check keeps it from being added a second time.
            if (currentPage == 2)
                if (progressBar.getParent() == null)
                    listView.addFooterView(progressBar);
            progressBar.setVisibility(ProgressBar.VISIBLE);
            if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L)) == true) {
                //token expired
                TokenManager.getInstance().requestToken(getActivity(), "refresh_token");
                TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {
                    @Override
                    public void onSuccess(AuthenticationResponse response) {
                        //return group list
                        GetGroupList task = new GetGroupList(String.valueOf(currentPage), String.valueOf(groupsPerPage), personalOnly);
                        //new task
                        GroupListTask groupListAjax = new GroupListTask(GroupListFragment.this);
                        groupListAjax.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task);
                    }

                    @Override
                    public void onFailure(AuthenticationResponse response) {
                        //error
                        ((BaseActivity) getActivity()).handleAuthFailure(response);
                    }
                });
            } else {
                //return group list
                GetGroupList task = new GetGroupList(String.valueOf(currentPage), String.valueOf(groupsPerPage), personalOnly);
                //new task
                GroupListTask groupListAjax = new GroupListTask(this);
                groupListAjax.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task);
            }
        }
    }

}
