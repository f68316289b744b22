package com.calrenor.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.calrenor.R;
import com.calrenor.adapters.NotificationAdapter;
import com.calrenor.badge.BadgeHelper;
import com.calrenor.drawer.NavigationDrawer;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v2.responses.DocumentStatisticsResponse;
import com.calrenor.sdk.apis.v3.notifications.Notification;
import com.calrenor.sdk.apis.v3.notifications.NotificationResponse;
import com.calrenor.sdk.apis.v3.notifications.UpdateNotification;
import com.calrenor.tasks.BaseTask;
import com.calrenor.tasks.NotificationTask;

import java.util.ArrayList;

/**
 * Drawer screen listing the user's notifications, a page at a time as the list is scrolled to its
 * end. When the first page reports unread ones, all are marked read on the server; the rows keep
 * their unread look until they are drawn again, and the launcher badge is cleared.
 */
public class NotificationList extends NavigationActivity {

    private static final int PAGE_SIZE = 20;

    private ArrayList<NotificationResponse.Notification> notifications = new ArrayList<>();
    private NotificationAdapter adapter;
    /**
     * Next page to request, from 1.
     */
    private int pageNumber = 1;
    private boolean loading;
    /**
     * Set once a page comes back shorter than PAGE_SIZE.
     */
    private boolean lastPage;

    @Override
    public void initNavigationMenu() {
        menuAdapter = new NavigationDrawer(this, getDrawerLayout());
        menuAdapter.setClickListeners();
        menuAdapter.applyBranding();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_list);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setupDrawerAndToolbar();
        setToolbarTitle(getString(R.string.MAIN_MENU_NOTIFICATIONS).toUpperCase());
        menuAdapter.setDocumentStatistics((DocumentStatisticsResponse) getIntent().getSerializableExtra("document_statistics"));

        adapter = new NotificationAdapter(this, notifications);
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        // The first page is asked for before the scroll listener is set, which reports at once.
        loadPage();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!loading && !lastPage && firstVisibleItem + visibleItemCount == totalItemCount) {
                    loadPage();
                }
            }
        });
    }

    /**
     * Requests the next page; an expired token is refreshed first. Only the first page shows the
     * loading dialog.
     */
    private void loadPage() {
        loading = true;
        final Notification request = new Notification(String.valueOf(pageNumber), String.valueOf(PAGE_SIZE));
        final boolean showProgress = pageNumber == 1;
        UserSettings.runAuthorized(this, new Runnable() {
            @Override
            public void run() {
                NotificationTask task = new NotificationTask(NotificationList.this);
                task.setShowProgress(showProgress);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
            }
        });
    }

    /**
     * Every reply arrives here, failed ones too (the task has already reported those); a failed
     * page may be asked for again by scrolling.
     */
    public void onNotificationsLoaded(NotificationResponse response) {
        loading = false;
        if (response == null || response.getStatusCode() != 200) {
            return;
        }
        ArrayList<NotificationResponse.Notification> page = response.getNotifications();
        lastPage = page == null || page.size() < PAGE_SIZE;
        if (page != null) {
            notifications.addAll(page);
        }
        adapter.notifyDataSetChanged();
        findViewById(R.id.no_notifications).setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);

        if (pageNumber == 1 && response.getUnreadRecords() != null && Integer.parseInt(response.getUnreadRecords()) > 0) {
            markAllRead();
        }
        pageNumber++;
    }

    /**
     * UpdateNotification marks every notification of the user read.
     */
    private void markAllRead() {
        BaseTask<UpdateNotification, Void, Response> task = new BaseTask<UpdateNotification, Void, Response>(this) {
            @Override
            protected Response doInBackground(UpdateNotification... params) {
                return params[0].send();
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);
                if (success) {
                    adapter.markAllRead();
                    BadgeHelper.updateBadge(NotificationList.this, 0);
                }
            }
        };
        task.setCallName("Update notifications");
        task.setShowProgress(false);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new UpdateNotification());
    }
}
