/*
 * Shows a paged, filterable and searchable list of packages with per-status counts, and lets the
 * user delete checked packages in selection mode. Each load builds a GetPackages request from
 * documentType, pageNumber and pageSize and runs a GetPackagesTask, first refreshing the access
 * token through TokenManager whenever the stored expiry has passed. onPackagesLoaded takes each
 * page response, then creates packageAdapter or merges the page into it, and advances pageNumber.
 * Reaching the end of the list asks for the next page, while the filter spinner, search submit,
 * back presses and returning child screens restart at page 1. The loading, noMorePages,
 * scrollLocked and searchActive flags together decide when another page may be requested, and
 * onStatisticsLoaded and updateFilterCounts keep the spinner's counts in step with loads and
 * deletions.
 */
package com.calrenor.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.calrenor.AppSettings2;
import com.calrenor.R;
import com.calrenor.adapters.NavigationAdapter;
import com.calrenor.adapters.PackageListAdapter;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.TokenManager;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.drawer.NavigationDrawer;
import com.calrenor.models.DocumentStatus;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v2.DocumentStatistics;
import com.calrenor.sdk.apis.v2.responses.DocumentStatisticsResponse;
import com.calrenor.sdk.apis.v3.notifications.Notification;
import com.calrenor.sdk.apis.v3.workflow.GetPackages;
import com.calrenor.sdk.apis.v3.workflow.responses.PackageListResponse;
import com.calrenor.sdk.apis.v3.workflow.responses.PackageResponse;
import com.calrenor.tasks.DocumentStatisticsTask2;
import com.calrenor.tasks.GetPackagesTask;
import com.calrenor.tasks.NotificationTask;

import java.util.Date;
import java.util.LinkedHashSet;

public class PackageListing extends NavigationActivity implements SearchView.OnQueryTextListener {

    /**
     * Ten status entries for the filter spinner, slot 0 being All. onCreate sizes the array and
     * fills every slot, and updateFilterCounts refills every slot by index, so both places must
     * use the same order and icons.
     */
    private DocumentStatus[] filters;
    public Spinner filterSpinner;
    private NavigationAdapter filterAdapter;
    public PackageListAdapter packageAdapter;
    private GetPackagesTask listTask;

    /**
     * Status filter sent to the server with spaces removed. onCreate replaces this default with
     * the intent extra, and the spinner listener sets it from the icon of the chosen entry.
     */
    public String documentType = "all";
    /**
     * Localised title taken from the intent. It is matched case-insensitively against the filter
     * titles to pick the spinner's first selection.
     */
    private String localisedType;
    public String filterLabel;
    /**
     * Next page to request, starting at 1. onPackagesLoaded advances it only after a 200 response,
     * and every fresh load sets it back to 1 before the request is built.
     */
    private int pageNumber = 1;
    private int pageSize = 20;
    /**
     * Delete bookkeeping. processedCount counts every delete result, failed or not, while
     * deletedCount counts only successes. Both are zeroed just before the confirm dialog is shown.
     */
    public int processedCount = 0;
    public int deletedCount = 0;
    /**
     * Starts true and is cleared by onPackagesLoaded. onScroll asks for no further page while it
     * is set, and refreshPackages sets it again before reloading.
     */
    public boolean loading = true;
    /**
     * Set when the search field is opened and cleared when the unfiltered list is reloaded. While
     * it is set, paging requests carry searchQuery, and back returns to the full list.
     */
    private boolean searchActive;
    /**
     * Stays false through the spinner's first onItemSelected call, which reports the selection
     * made in onCreate and must not trigger a second load.
     */
    private boolean spinnerReady = false;
    /**
     * Set before each paging request, so the scroll listener sends only one at a time. It stays
     * true after an empty page, which stops paging; a non-empty page clears it.
     */
    public boolean noMorePages = false;
    /**
     * While true, scrolling to the end never requests another page. Selection mode sets it.
     */
    public boolean scrollLocked = false;
    /**
     * True between onResume and onPause; GetPackagesTask shows its loader only then.
     */
    public boolean isInForeground;
    /**
     * Package id of the row last opened.
     */
    public String selectedPackageId;

    /**
     * Per-status counts, holding the constructor defaults until onStatisticsLoaded replaces them.
     * updateFilterCounts then lowers them locally after each successful deletion, without fetching
     * them again.
     */
    private DocumentStatisticsResponse statistics = new DocumentStatisticsResponse();
    public ListView listView;
    public ProgressBar progressBar;
    public SearchView searchView;
    /**
     * Row index last stored through setSelectedPosition; -1 until then. Code 18 results in
     * onActivityResult use it to mark that row as read.
     */
    private int selectedPosition = -1;
    /**
     * Trimmed text of the last submitted search. onScroll reuses it for later pages while
     * searchActive is set.
     */
    private String searchQuery = "";

    /**
     * Reloads page 1 of the current documentType with no search term and returns the screen to its
     * normal list state. Setting the adapter to null makes onPackagesLoaded build a fresh one from
     * the response instead of merging into the old rows. The request goes out at once, or from the
     * TokenManager callback after the refreshed tokens are stored. The toolbar, spinner and footer
     * changes below take effect immediately, before any response arrives.
     */
    private void loadFirstPage() {
        pageNumber = 1;
        packageAdapter = null;
        // expires_in holds an absolute time in milliseconds. When it was never saved, the default
        // 0 is what isExpired receives.
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {
            TokenManager.getInstance().requestToken(this, "refresh_token");
            TokenManager.getInstance().setCallback(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    AppPreferences.saveEncryptedString("access_token", authenticationResponse.getAccessToken());
                    Date date = new Date();
                    // Treat the token as expired after 90% of its lifetime
                    long expiresIn = (long) (Long.parseLong(authenticationResponse.getExpiresIn()) * 0.9);
                    // Worked example: an expiry of "3600" seconds gives 3240 after the 90% cut, so
                    // now plus 3,240,000 ms is stored. A value that is not a decimal number makes
                    // Long.parseLong throw NumberFormatException.
                    date.setTime(date.getTime() + (expiresIn * 1000));
                    AppPreferences.saveLong("expires_in", date.getTime());
                    AppPreferences.saveEncryptedString("refresh_token", authenticationResponse.getRefreshToken());

                    GetPackages requestObj = new GetPackages(documentType.replace(" ", ""), String.valueOf(pageNumber), String.valueOf(pageSize));
                    listTask = new GetPackagesTask(PackageListing.this);
                    listTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            requestObj);
                }

                @Override
                public void onFailure(AuthenticationResponse authenticationResponse) {
                    // A failed refresh goes to handleUnauthorized, and no list request is sent.
                    handleUnauthorized(authenticationResponse);
                }
            });
        } else {
            GetPackages requestObj = new GetPackages(documentType.replace(" ", ""), String.valueOf(pageNumber), String.valueOf(pageSize));
            listTask = new GetPackagesTask(PackageListing.this);
            listTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    requestObj);
        }
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        searchActive = false;
        resetToolbar();

        filterSpinner.setVisibility(View.VISIBLE);
        noMorePages = false;
        // The footer loader is shown here because a first page is expected; onPackagesLoaded hides
        // it again if that page is empty.
        progressBar.setVisibility(View.VISIBLE);

    }

    /**
     * Reloads the current filter from whatever pageNumber holds, so callers such as the spinner
     * listener and onActivityResult set it to 1 first. Unlike loadFirstPage, it keeps the adapter
     * and only empties its lists. The next response is therefore merged into an empty allPackages
     * and fills the same adapter. It leaves the toolbar and search state untouched.
     */
    private void refreshPackages() {
        loading = true;
        // Cancels the request still in flight. With AsyncTask, a cancelled task gets onCancelled
        // instead of onPostExecute, so a late page for the previous filter is not delivered into
        // the lists emptied below.
        if (listTask != null)
            listTask.cancel(true);
        progressBar.setVisibility(View.GONE);
        // Empties allPackages, the adapter's own items and packages, then redraws, so the old rows
        // vanish before the new request completes.
        if (packageAdapter != null) {
            packageAdapter.allPackages.clear();
            packageAdapter.clear();
            packageAdapter.packages.clear();
            packageAdapter.notifyDataSetChanged();
        }
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {
            TokenManager.getInstance().requestToken(this, "refresh_token");
            TokenManager.getInstance()
                    .setCallback(new TokenManager.AuthCallback() {
                        @Override
                        public void onSuccess(AuthenticationResponse authenticationResponse) {
                            AppPreferences.saveEncryptedString("access_token", authenticationResponse.getAccessToken());
                            Date date = new Date();
                            // Treat the token as expired after 90% of its lifetime
                            long expiresIn = (long) (Long.parseLong(authenticationResponse.getExpiresIn()) * 0.9);
                            date.setTime(date.getTime() + (expiresIn * 1000));
                            AppPreferences.saveLong("expires_in", date.getTime());
                            AppPreferences.saveEncryptedString("refresh_token", authenticationResponse.getRefreshToken());
                            GetPackages requestObj = new GetPackages(documentType.replace(" ", ""), String.valueOf(pageNumber), String.valueOf(pageSize));
                            listTask = new GetPackagesTask(PackageListing.this);
                            listTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    requestObj);
                        }

                        @Override
                        public void onFailure(AuthenticationResponse authenticationResponse) {
                            handleUnauthorized(authenticationResponse);
                        }
                    });
        } else {
            GetPackages requestObj = new GetPackages(documentType.replace(" ", ""), String.valueOf(pageNumber), String.valueOf(pageSize));
            listTask = new GetPackagesTask(PackageListing.this);
            listTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    requestObj);
        }
    }

    @Override
    public void initNavigationMenu() {
        menuAdapter = new NavigationDrawer(this, getDrawerLayout());
        menuAdapter.setClickListeners();
        menuAdapter.applyBranding();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Returns the index of the first filter whose title equals localisedType, ignoring case, or 0
     * (All) when none matches. For example, if filters[1] has the title "Draft" and the intent
     * carries "draft", the result is 1. A null localisedType matches no title and gives 0.
     */
    public int getLocalisedFilterIndex() {
        int index = 0;
        for (int i = 0; i < filters.length; i++) {
            DocumentStatus documentStatus = filters[i];
            if (documentStatus.getTitle().equalsIgnoreCase(localisedType)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Gives the toolbar back its empty title in the normal colour after selection mode.
     */
    public void resetToolbar() {
        setToolbarTitle("");
        getToolbar().setTitleTextColor(getLevelFiveColor());
    }

    /**
     * Background of a checked row: the selection colour (level twelve) made faint, so the tick in
     * full level twelve stays visible on it.
     */
    public int getSelectionColor() {
        return ColorUtils.setAlphaComponent(getLevelTwelveColor(), 0x33);
    }

    /**
     * Lowers the counter for the given status by one, then rebuilds all ten filter entries and
     * redraws the spinner. Status names match exactly and are case-sensitive. An unknown status,
     * or the empty string that onStatisticsLoaded passes, changes no counter and only rebuilds the
     * entries.
     */
    public void updateFilterCounts(String packageStatus) {
        switch (packageStatus) {
            case "DRAFT":
                statistics.setDraft(statistics.getDraft() - 1);
                break;
            case "PENDING":
                statistics.setPending(statistics.getPending() - 1);
                break;
            case "SIGNED":
                statistics.setSigned(statistics.getSigned() - 1);
                break;
            case "COMPLETED":
                statistics.setCompleted(statistics.getCompleted() - 1);
                break;
            case "ARCHIVED":
                statistics.setArchived(statistics.getArchived() - 1);
                break;
            case "DECLINED":
                statistics.setDeclined(statistics.getDeclined() - 1);
                break;
            case "REVIEWED":
                // Three statuses feed counters with other names: REVIEWED lowers approved, EDITED
                // lowers updated and INPROGRESS lowers shared.
                statistics.setApproved(statistics.getApproved() - 1);
                break;
            case "EDITED":
                statistics.setUpdated(statistics.getUpdated() - 1);
                break;
            case "INPROGRESS":
                statistics.setShared(statistics.getShared() - 1);
                break;
        }

        // The All total leaves archived out. Example: draft 3, pending 2, signed 1, archived 4 and
        // every other count 0 gives All a count of 6.
        int totalItems = statistics.getShared() // In progress
                + statistics.getApproved() // Reviewed
                + statistics.getDraft() // Draft
                + statistics.getCompleted() // Completed
                + statistics.getDeclined() // Declined
                + statistics.getPending() // pending
                + statistics.getSigned() // signed
                + statistics.getUpdated(); // Updated

        // The spinner listener maps entries by icon, not by position, so the icon in each slot
        // decides the status that is sent when that entry is chosen.
        filters[0] = new DocumentStatus(getString(R.string.DOCUMENT_LIST_FILTER_ALL), totalItems, R.drawable.app_all_documents);
        filters[1] = new DocumentStatus(getString(R.string.DOCUMENT_LIST_FILTER_DRAFT), statistics.getDraft(), R.drawable.app_draft);
        filters[2] = new DocumentStatus(getString(R.string.DOCUMENT_LIST_FILTER_SHARED), statistics.getShared(), R.drawable.app_in_progress);
        filters[3] = new DocumentStatus(getString(R.string.DOCUMENT_LIST_FILTER_PENDING), statistics.getPending(), R.drawable.app_pending);
        filters[4] = new DocumentStatus(getString(R.string.DOCUMENT_LIST_FILTER_SIGNED), statistics.getSigned(), R.drawable.app_signed);
        filters[5] = new DocumentStatus(getString(R.string.DOCUMENT_LIST_FILTER_DECLINED), statistics.getDeclined(), R.drawable.app_declined);
        filters[6] = new DocumentStatus(getString(R.string.DOCUMENT_LIST_FILTER_REVIEWED), statistics.getApproved(), R.drawable.app_approved);
        filters[7] = new DocumentStatus(getString(R.string.DOCUMENT_LIST_FILTER_EDITED), statistics.getUpdated(), R.drawable.app_edited);
        filters[8] = new DocumentStatus(getString(R.string.DOCUMENT_LIST_FILTER_COMPLETED), statistics.getCompleted(), R.drawable.app_completed);
        filters[9] = new DocumentStatus(getString(R.string.DOCUMENT_LIST_FILTER_ARCHIVED), statistics.getArchived(), R.drawable.app_archived);

        filterAdapter.items = filters;
        filterAdapter.notifyDataSetChanged();
        // Once deletions have removed every loaded row, the list is swapped for the centred
        // no_documents text. This method never turns the list back on; onPackagesLoaded does that.
        if (packageAdapter != null) {
            if (packageAdapter.allPackages != null) {
                if (packageAdapter.allPackages.isEmpty()) {
                    findViewById(R.id.list_view).setVisibility(View.GONE);
                    LinearLayout.LayoutParams laParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    laParams.gravity = Gravity.CENTER;
                    TextView empty = (TextView) findViewById(R.id.no_documents);
                    empty.setVisibility(View.VISIBLE);
                    empty.setLayoutParams(laParams);
                }
            }
        }
    }

    /**
     * A null response shows the generic error, and a response carrying a message shows that
     * message; in both cases the old counts are kept. Otherwise the counts are stored, handed to
     * the drawer, and the spinner entries are rebuilt through updateFilterCounts("").
     */
    public void onStatisticsLoaded(DocumentStatisticsResponse statisticsResponse) {
        if (statisticsResponse == null) {
            DialogHelper.showErrorDialog(this, getString(R.string.COMMON_ERROR_MSG));
            return;
        }
        if (statisticsResponse.getMessage() != null) {
            DialogHelper.showErrorDialog(this, statisticsResponse.getMessage());
            return;
        }
        this.statistics = statisticsResponse;
        menuAdapter.setDocumentStatistics(statisticsResponse);
        updateFilterCounts("");
    }

    /**
     * Handles one page response. It re-enables the spinner and clears loading before any check, so
     * even a null or failed response lets filtering and scrolling resume. A null response returns
     * early and leaves the list views as they were.
     */
    public void onPackagesLoaded(PackageListResponse packageListResponse) {
        filterSpinner.setEnabled(true);
        loading = false;
        if (packageListResponse == null) {
            DialogHelper.showErrorDialog(this, getString(R.string.COMMON_ERROR_MSG));
            return;
        }
        if (packageListResponse.getStatusCode() == 200) {
            // Only a 200 response advances the page. Any other code leaves pageNumber unchanged,
            // so the same page would be asked for next.
            pageNumber++;

            // An empty page marks the end: noMorePages stays true and the footer loader is hidden,
            // so onScroll stops asking for pages.
            if (packageListResponse.getPackages().isEmpty()) {
                noMorePages = true;
                progressBar.setVisibility(View.GONE);
            } else {
                // The first non-empty page after a reset creates the adapter from the response
                // list and attaches it to the list view.
                if (packageAdapter == null) {
                    packageAdapter = new PackageListAdapter(PackageListing.this, R.layout.package_cell, packageListResponse.getPackages());
                    listView.setAdapter(packageAdapter);
                } else {
                    // A LinkedHashSet keeps first-seen order and drops entries that are equal
                    // under PackageResponse's equals and hashCode, so a package that arrives in
                    // two pages appears only once.
                    LinkedHashSet<PackageResponse> hashSet = new LinkedHashSet<>();
                    if (packageListResponse.getPackages() != null && packageListResponse.getPackages().size() > 0) {
                        if (packageAdapter.allPackages != null && packageAdapter.allPackages.size() > 0) {
                            // When the first ids of the held list and of the new page compare the
                            // same with ==, the page is treated as already held and only the held
                            // rows are kept. Otherwise the held rows come first and the page is
                            // appended. Example: held A,B with page C,D gives A,B,C,D; held A,B
                            // with page A,B stays A,B.
                            if (packageAdapter.allPackages.get(0).getPackageId() != packageListResponse.getPackages().get(0).getPackageId()) {
                                hashSet.addAll(packageAdapter.allPackages);
                                hashSet.addAll(packageListResponse.getPackages());
                            } else {
                                hashSet.addAll(packageAdapter.allPackages);
                            }
                        } else {
                            // The held list is empty here, for example after refreshPackages
                            // cleared it, so the result is just the new page.
                            hashSet.addAll(packageAdapter.allPackages);
                            hashSet.addAll(packageListResponse.getPackages());
                        }
                    } else {
                        hashSet.addAll(packageAdapter.allPackages);
                        hashSet.addAll(packageListResponse.getPackages());
                    }
                    // allPackages and packages are both rebuilt from the same merged set, so
                    // packages mirrors allPackages after every page.
                    packageAdapter.allPackages.clear();
                    packageAdapter.allPackages.addAll(hashSet);
                    packageAdapter.packages.clear();
                    packageAdapter.packages.addAll(hashSet);
                    packageAdapter.notifyDataSetChanged();
                }
                // The footer loader is shown again because a further page may follow.
                progressBar.setVisibility(View.VISIBLE);
                noMorePages = false;
            }
        } else if (packageListResponse.getMessage() != null) {
            DialogHelper.showErrorDialog(this, packageListResponse.getMessage());
        }
        // With no adapter, or with an empty allPackages, the list is hidden and no_documents is
        // centred; otherwise the list is shown and the empty text is hidden.
        if (packageAdapter != null) {
            if (packageAdapter.allPackages != null && packageAdapter.allPackages.isEmpty()) {
                findViewById(R.id.list_view).setVisibility(View.GONE);
                LinearLayout.LayoutParams laParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                laParams.gravity = Gravity.CENTER;
                TextView empty = (TextView) findViewById(R.id.no_documents);
                empty.setVisibility(View.VISIBLE);
                empty.setLayoutParams(laParams);
            } else {
                findViewById(R.id.list_view).setVisibility(View.VISIBLE);
                findViewById(R.id.no_documents).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.list_view).setVisibility(View.GONE);
            LinearLayout.LayoutParams laParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            laParams.gravity = Gravity.CENTER;
            TextView empty = (TextView) findViewById(R.id.no_documents);
            empty.setVisibility(View.VISIBLE);
            empty.setLayoutParams(laParams);
        }
    }

    /**
     * Handles the result of deleting one checked package. Every call counts as processed, but only
     * a 200 removes the package from both lists, counts it as deleted and lowers its status count.
     * When processedCount reaches the adapter's selectedCount, the search field collapses, a
     * summary toast is shown and selection mode ends. packageAdapter is dereferenced on every
     * path, so it must not be null when this runs.
     */
    public void onPackageDeleted(PackageResponse packageResponse, Response response) {
        processedCount++;
        if (response != null) {
            if (response.getStatusCode() == 200) {
                packageAdapter.allPackages.remove(packageResponse);
                packageAdapter.packages.remove(packageResponse);
                packageAdapter.notifyDataSetChanged();
                deletedCount++;

                updateFilterCounts(packageResponse.getPackageStatus());

            } else if (response.getMessage() != null) {
                DialogHelper.showErrorDialog(this, response.getMessage());
            }
        } else {
            DialogHelper.showErrorDialog(this, getString(R.string.COMMON_ERROR_MSG));
        }
        if (processedCount == packageAdapter.selectedCount) {
            searchView.onActionViewCollapsed();
            String successMsg = getString(R.string.DOCUMENT_LIST_DELETED_SUCCESS_MSG);
            if (deletedCount == 1) {
                successMsg = getString(R.string.COMMON_DOCUMENT_DELETED);
            } else {
                // Example: 3 selected and 2 deleted gives "$0" replaced by 2 and "$1" by 3.
                // Exactly one success uses the singular message instead, while zero successes
                // still use this template.
                successMsg = successMsg.replace("$0", deletedCount + "").replace("$1", packageAdapter.selectedCount + "");
            }
            showToast(successMsg);

            packageAdapter.exitSelectionMode();
        }
    }


    /**
     * During selection mode it shows delete and hides search; otherwise it does the reverse. It
     * changes the stored items directly instead of calling super, and it needs menu to have been
     * assigned by onPrepareOptionsMenu first.
     */
    @Override
    public void invalidateOptionsMenu() {
        if (packageAdapter != null && packageAdapter.selectionMode) {
            menu.findItem(R.id.delete).setVisible(true);
            menu.findItem(R.id.search).setVisible(false);
        } else {
            menu.findItem(R.id.delete).setVisible(false);
            menu.findItem(R.id.search).setVisible(true);
        }
    }

    /**
     * On RESULT_OK, request codes 12 and 17 reload the current filter from page 1. Code 18 either
     * reports an error carried in the extras or reloads page 1. On any other result for code 18,
     * it marks the stored row as read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 12:
            case 17: {
                if (resultCode == RESULT_OK) {
                    pageNumber = 1;
                    refreshPackages();
                }
                break;
            }
            case 18: {
                if (resultCode == RESULT_OK) {
                    // Only the last extra decides whether an error was reported
                    boolean error = false;
                    if (intent != null) {
                        Bundle bundle = intent.getExtras();
                        // Each known key shows its own message, except ACCESS_TOKEN_EXPIRED, which
                        // goes through handleUnauthorized. Any key not listed here sets error back
                        // to false.
                        for (String key : bundle.keySet()) {
                            switch (key) {
                                case "DOCUMENT_DETAIL_RESPONSE_ERROR":
                                    DialogHelper.showErrorDialog(PackageListing.this, intent.getStringExtra("DOCUMENT_DETAIL_RESPONSE_ERROR"));
                                    error = true;
                                    break;
                                case "WORK_FLOW_RESPONSE_ERROR":
                                    DialogHelper.showErrorDialog(this, intent.getStringExtra("WORK_FLOW_RESPONSE_ERROR"));
                                    error = true;
                                    break;
                                case "ACCESS_TOKEN_EXPIRED": {
                                    AuthenticationResponse authenticationResponse = new AuthenticationResponse();
                                    // A response with status 401 is built locally, so
                                    // handleUnauthorized receives the same kind of input that a
                                    // failed token refresh passes it.
                                    authenticationResponse.setStatusCode(401);
                                    handleUnauthorized(authenticationResponse);
                                    error = true;
                                    break;
                                }
                                case "ACCESS_DENIED":
                                    DialogHelper.showErrorDialog(this, intent.getStringExtra("ACCESS_DENIED"));
                                    error = true;
                                    break;
                                case "PERMISSIONS_RESPONSE_ERROR":
                                    DialogHelper.showErrorDialog(this, intent.getStringExtra("PERMISSIONS_RESPONSE_ERROR"));
                                    error = true;
                                    break;
                                case "PASSWORD_MISMATCH":
                                    DialogHelper.showErrorDialog(this, intent.getStringExtra("PASSWORD_MISMATCH"));
                                    error = true;
                                    break;
                                case "OTP_MISMATCH":
                                    DialogHelper.showErrorDialog(this, intent.getStringExtra("OTP_MISMATCH"));
                                    error = true;
                                    break;
                                default:
                                    error = false;
                                    break;
                            }
                        }
                    }
                    // With no error, page 1 is fetched with the adapter dropped, so the response
                    // builds a fresh one. This request carries no search term and skips the token
                    // expiry check.
                    if (!error) {
                        pageNumber = 1;
                        packageAdapter = null;
                        GetPackages requestObj = new GetPackages(documentType.replace(" ", ""), String.valueOf(pageNumber), String.valueOf(pageSize));
                        listTask = new GetPackagesTask(PackageListing.this);
                        listTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                requestObj);
                    }
                } else if (packageAdapter != null) {
                    if (packageAdapter.packages != null) {
                        // get() needs the stored position to be a valid index into packages.
                        packageAdapter.packages.get(getSelectedPosition()).setUnread(false);
                        packageAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
        }
        // super runs last so that NavigationActivity also sees every result.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Back works in three levels: selection mode ends first, then search, and only then does the
     * screen close. Leaving selection mode while a search is open keeps the search look, with the
     * spinner hidden and the up arrow kept.
     */
    @Override
    public void onBackPressed() {
        if (packageAdapter != null && packageAdapter.selectionMode) {
            packageAdapter.exitSelectionMode();
            if (!searchActive) {
                getSupportActionBar().setHomeButtonEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                resetToolbar();

                filterSpinner.setVisibility(View.VISIBLE);
            } else {
                filterSpinner.setVisibility(View.GONE);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } else if (searchActive) {
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            resetToolbar();
            // Reloads the unfiltered first page before the search field collapses and searchActive
            // is cleared.
            loadFirstPage();

            filterSpinner.setVisibility(View.VISIBLE);
            searchView.onActionViewCollapsed();
            searchActive = false;
        } else {
            super.onBackPressed();
            // After the screen closes, allPackages is emptied so the held rows are released.
            if (packageAdapter != null) {
                if (packageAdapter.allPackages != null) {
                    packageAdapter.allPackages.clear();
                }
            }
        }
    }

    /**
     * Set-up order matters: setupDrawerAndToolbar must run before menuAdapter is used, and the
     * filters must exist before their adapter and the spinner's first selection. The list, footer
     * and scroll listener are wired before the first request, which goes out last, after a token
     * refresh when the stored expiry has passed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.package_list);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setupDrawerAndToolbar();
        setToolbarTitle("");
        disableHomeUp();

        menuAdapter.setUnreadNotification(getIntent().getStringExtra("unread_notification"));
        menuAdapter.updateNotificationBadge();

        documentType = getIntent().getStringExtra("document_type");
        localisedType = getIntent().getStringExtra("localised_type");

        // statistics was only just constructed, so these counts are its defaults until
        // onStatisticsLoaded replaces them.
        int totalItems = statistics.getShared() // In progress
                + statistics.getApproved() // Reviewed
                + statistics.getDraft() // Draft
                + statistics.getCompleted() // Completed
                + statistics.getDeclined() // Declined
                + statistics.getPending() // pending
                + statistics.getSigned() // signed
                + statistics.getUpdated(); // Updated

        filters = new DocumentStatus[10];
        filters[0] = new DocumentStatus(getString(R.string.DOCUMENT_LIST_FILTER_ALL), totalItems, R.drawable.app_all_documents);
        filters[1] = new DocumentStatus(getString(R.string.DOCUMENT_LIST_FILTER_DRAFT), statistics.getDraft(), R.drawable.app_draft);
        filters[2] = new DocumentStatus(getString(R.string.DOCUMENT_LIST_FILTER_SHARED), statistics.getShared(), R.drawable.app_in_progress);
        filters[3] = new DocumentStatus(getString(R.string.DOCUMENT_LIST_FILTER_PENDING), statistics.getPending(), R.drawable.app_pending);
        filters[4] = new DocumentStatus(getString(R.string.DOCUMENT_LIST_FILTER_SIGNED), statistics.getSigned(), R.drawable.app_signed);
        filters[5] = new DocumentStatus(getString(R.string.DOCUMENT_LIST_FILTER_DECLINED), statistics.getDeclined(), R.drawable.app_declined);
        filters[6] = new DocumentStatus(getString(R.string.DOCUMENT_LIST_FILTER_REVIEWED), statistics.getApproved(), R.drawable.app_approved);
        filters[7] = new DocumentStatus(getString(R.string.DOCUMENT_LIST_FILTER_EDITED), statistics.getUpdated(), R.drawable.app_edited);
        filters[8] = new DocumentStatus(getString(R.string.DOCUMENT_LIST_FILTER_COMPLETED), statistics.getCompleted(), R.drawable.app_completed);
        filters[9] = new DocumentStatus(getString(R.string.DOCUMENT_LIST_FILTER_ARCHIVED), statistics.getArchived(), R.drawable.app_archived);
        filterAdapter = new NavigationAdapter(this, filters);
        filterSpinner = (Spinner) findViewById(R.id.spinner_toolbar);
        filterSpinner.setAdapter(filterAdapter);
        filterSpinner.setSelection(getLocalisedFilterIndex());

        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // pageNumber is reset even on the ignored first call, which is harmless because it
                // is still 1 then.
                pageNumber = 1;
                // The initial selection made by setSelection() is ignored
                if (spinnerReady) {
                    DocumentStatus documentStatus = filterAdapter.getItem(i);
                    // Mapping by icon keeps the status sent to the server independent of the
                    // localised titles. An entry with an unknown icon sends its own title instead.
                    switch (documentStatus.getIcon()) {
                        case R.drawable.app_all_documents:
                            documentType = "all";
                            break;
                        case R.drawable.app_draft:
                            documentType = "Draft";
                            break;
                        case R.drawable.app_signed:
                            documentType = "Signed";
                            break;
                        case R.drawable.app_completed:
                            documentType = "Completed";
                            break;
                        case R.drawable.app_edited:
                            documentType = "Edited";
                            break;
                        case R.drawable.app_in_progress:
                            documentType = "inprogress";
                            break;
                        case R.drawable.app_declined:
                            documentType = "Declined";
                            break;
                        case R.drawable.app_pending:
                            documentType = "Pending";
                            break;
                        case R.drawable.app_archived:
                            documentType = "Archived";
                            break;
                        case R.drawable.app_approved:
                            documentType = "reviewed";
                            break;
                        default:
                            documentType = documentStatus.getTitle();
                            break;
                    }
                    refreshPackages();
                }
                spinnerReady = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });


        pageSize = 20;

        listView = (ListView) findViewById(R.id.list_view);
        // This colour int has alpha zero, so the list background is fully transparent.
        listView.setBackgroundColor(0x000000);
        progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        // The ProgressBar footer shows that more rows are loading at the end of the list. As a
        // footer it is part of totalItemCount in onScroll.
        listView.addFooterView(progressBar);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of the list is reached
                if (!loading && !scrollLocked && firstVisibleItem + visibleItemCount == totalItemCount && !noMorePages) {
                    noMorePages = true;
                    GetPackages requestObject = new GetPackages(documentType.replace(" ", ""), String.valueOf(pageNumber), String.valueOf(pageSize));
                    if (searchActive)
                        requestObject.setDocumentName(searchQuery);
                    listTask = new GetPackagesTask(PackageListing.this);
                    // Later pages are requested with setShowProgress(false) and
                    // setCancelable(false), unlike the first-page loads elsewhere.
                    listTask.setShowProgress(false);
                    listTask.setCancelable(false);
                    listTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            requestObject);
                }
            }
        });

        if (searchView != null)
            searchView.setQuery("", false);
        // The toolbar's navigation icon acts as back while selection mode or search is active, and
        // opens the drawer otherwise.
        getDrawerToggle().setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((packageAdapter != null && packageAdapter.selectionMode) || searchActive)
                    onBackPressed();
                else
                    getDrawerLayout().openDrawer(Gravity.START);

            }
        });
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {
            TokenManager.getInstance().requestToken(this, "refresh_token");
            TokenManager.getInstance()
                    .setCallback(new TokenManager.AuthCallback() {
                        @Override
                        public void onSuccess(AuthenticationResponse authenticationResponse) {
                            GetPackages requestObj = new GetPackages(documentType.replace(" ", ""), String.valueOf(pageNumber), String.valueOf(pageSize));
                            listTask = new GetPackagesTask(PackageListing.this);
                            listTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    requestObj);
                        }

                        @Override
                        public void onFailure(AuthenticationResponse authenticationResponse) {
                            handleUnauthorized(authenticationResponse);
                        }
                    });
        } else {
            GetPackages requestObj = new GetPackages(documentType.replace(" ", ""), String.valueOf(pageNumber), String.valueOf(pageSize));
            listTask = new GetPackagesTask(PackageListing.this);
            listTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    requestObj);
        }

    }

    /**
     * Assigned in onPrepareOptionsMenu and used by invalidateOptionsMenu.
     */
    private Menu menu;

    /**
     * Inflates the general menu, removes logout, about and settings, and wires the search action
     * view. Opening the field hides the spinner, sets searchActive and shows the up arrow. Closing
     * it reloads the first page of the current filter.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.general_menu, menu);

        menu.removeItem(R.id.logout);
        menu.removeItem(R.id.about);
        menu.removeItem(R.id.settings);
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        if (searchView != null) {
            searchView.setQueryHint(getString(R.string.DOCUMENT_LIST_PLACEHOLDER_SEARCH));
            searchView.setOnQueryTextListener(this);
            searchView.setOnSearchClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    filterSpinner.setVisibility(View.GONE);
                    searchActive = true;
                    // Blocks paging until a search result page clears the flag, so scrolling
                    // cannot fetch unfiltered pages while the user types.
                    noMorePages = true;
                    progressBar.setVisibility(View.GONE);
                    getSupportActionBar().setHomeButtonEnabled(true);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
            });
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    loadFirstPage();
                    // Returning false lets SearchView carry out its default close behaviour.
                    return false;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The drawer toggle gets the item first. For delete, it scans allPackages for checked rows,
     * counts them, remembers the last checked name, and notes whether any of them is PENDING or
     * INPROGRESS. It then builds a confirm dialog from these results.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (getDrawerToggle().onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.logout:
                AppSettings2.saveSettings(this);
                finish();
                Intent intent = new Intent(PackageListing.this, Login.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            case R.id.settings:
                Intent settingsIntent = new Intent(PackageListing.this, AppSettings.class);
                startActivity(settingsIntent);
                return true;
            case R.id.delete:
                if (packageAdapter.hasCheckedPackages()) {
                    processedCount = 0;
                    deletedCount = 0;
                    boolean pending = false;
                    boolean inprogress = false;
                    String packageName = "";
                    int selectedCount = 0;
                    for (int i = 0; i < packageAdapter.allPackages.size(); i++) {
                        if (packageAdapter.allPackages.get(i).isChecked()) {
                            packageName = packageAdapter.allPackages.get(i).getPackageName();
                            selectedCount++;
                            if (packageAdapter.allPackages.get(i).getPackageStatus().equalsIgnoreCase("PENDING")) {
                                pending = true;
                            }
                            if (packageAdapter.allPackages.get(i).getPackageStatus().equalsIgnoreCase("INPROGRESS"))
                                inprogress = true;
                        }
                    }
                    AlertDialog builder = new AlertDialog.Builder(PackageListing.this, R.style.PackageListingDialogStyle).create();
                    builder.setCancelable(true);
                    if (selectedCount > 1) {
                        String titleTemplate = getString(R.string.DOCUMENT_LIST_DELETE_MULTIPLE_ITEM);
                        try {
                            // The template is split at its first "$"; the plural form drops only
                            // the "$", and the singular form below drops "$" and the character
                            // after it. The count or the escaped name is inserted there, wrapped
                            // in header_flag. If there is no "$", indexOf gives -1, substring
                            // throws, and the plain template becomes the title.
                            String strFirst = titleTemplate.substring(0, titleTemplate.indexOf("$"));
                            String strSecond = titleTemplate.substring(titleTemplate.indexOf("$") + 1,
                                    titleTemplate.length());
                            builder.setTitle(Html.fromHtml(strFirst + "<header_flag>" + selectedCount + "</header_flag>" + strSecond));
                        } catch (StringIndexOutOfBoundsException e) {
                            builder.setTitle(titleTemplate);
                        }
                    } else {
                        String titleTemplate = getString(R.string.DOCUMENT_LIST_DELETE_SINGLE_ITEM);
                        try {
                            String strFirst = titleTemplate.substring(0, titleTemplate.indexOf("$"));
                            String strSecond = titleTemplate.substring(titleTemplate.indexOf("$") + 2, titleTemplate.length());
                            // escapeHtml makes markup characters in a package name show literally
                            // instead of being parsed by fromHtml.
                            builder.setTitle(Html.fromHtml(strFirst + "<header_flag>" + Html.escapeHtml(packageName) + "</header_flag>" + strSecond));
                        } catch (StringIndexOutOfBoundsException e) {
                            builder.setTitle(titleTemplate);
                        }
                    }
                    // The note depends on the statuses among the checked rows: a combined note
                    // when both PENDING and INPROGRESS are present, a specific note for only one
                    // of them, and no message when neither is present.
                    if (inprogress && pending) {
                        builder.setMessage(getString(R.string.DOCUMENT_LIST_DELETE_NOTE_MSG));
                    } else if (pending) {
                        builder.setMessage(getString(R.string.DOCUMENT_LIST_DELETE_PENDING_NOTE_MSG));
                    } else if (inprogress) {
                        builder.setMessage(getString(R.string.DOCUMENT_LIST_DELETE_INPROGRESS_NOTE_MSG));
                    }

                    builder.setInverseBackgroundForced(true);
                    builder.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.COMMON_YES), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            packageAdapter.deleteCheckedPackages();
                        }
                    });
                    builder.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.COMMON_NO), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
                return false;
            case R.id.about:
                return true;
            case R.id.search:
                return true;
            case android.R.id.home:
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isInForeground = false;
    }

    /**
     * Stores the menu for invalidateOptionsMenu, sets which of delete and search is visible, and
     * binds this activity as the query listener on the current action view each time the menu is
     * prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        this.menu = menu;
        if (packageAdapter != null && packageAdapter.selectionMode) {
            menu.findItem(R.id.delete).setVisible(true);
            menu.findItem(R.id.search).setVisible(false);
        } else {
            menu.findItem(R.id.search).setVisible(true);
            menu.findItem(R.id.delete).setVisible(false);
        }

        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Typing does nothing; only a submitted query starts a search.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }


    /**
     * Clears the shown rows, drops the adapter and requests page 1 of the current documentType,
     * filtered by the trimmed query. The request object is built before any token refresh, so the
     * callback sends exactly this request. Returning false lets SearchView run its default submit
     * action.
     */
    @Override
    public boolean onQueryTextSubmit(String newText) {
        searchQuery = newText.trim();
        if (packageAdapter != null) {
            packageAdapter.packages.clear();
            packageAdapter.allPackages.clear();
            packageAdapter.notifyDataSetChanged();
        }
        packageAdapter = null;
        pageNumber = 1;
        final GetPackages requestObject = new GetPackages(documentType.replace(" ", ""), String.valueOf(pageNumber), String.valueOf(pageSize));
        requestObject.setDocumentName(searchQuery);
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {
            TokenManager.getInstance().requestToken(this, "refresh_token");
            TokenManager.getInstance().setCallback(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    listTask = new GetPackagesTask(PackageListing.this);
                    listTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            requestObject);
                }

                @Override
                public void onFailure(AuthenticationResponse authenticationResponse) {
                    handleUnauthorized(authenticationResponse);
                }
            });
        } else {
            listTask = new GetPackagesTask(PackageListing.this);
            listTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    requestObject);
        }
        return false;
    }

    /**
     * Marks the screen as in the foreground. Unless the activity is finishing, it reapplies
     * branding and starts the statistics and notification requests without progress UI, after a
     * token refresh when the stored expiry has passed. This refresh callback does not store the
     * returned tokens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isInForeground = true;

        if (!isFinishing()) {
            menuAdapter.applyBranding();
            if (BitmapUtils.isExpired(AppPreferences.getLongSetting("expires_in", 0L))) {
                TokenManager.getInstance().requestToken(this, "refresh_token");
                TokenManager.getInstance()
                        .setCallback(new TokenManager.AuthCallback() {
                            @Override
                            public void onSuccess(AuthenticationResponse authenticationResponse) {
                                final DocumentStatistics statistics = new DocumentStatistics();
                                final DocumentStatisticsTask2 statisticsTask = new DocumentStatisticsTask2(PackageListing.this);
                                statisticsTask.setShowProgress(false);
                                statisticsTask.setCancelable(false);
                                statisticsTask.execute(statistics);
                                Notification notification = new Notification(String.valueOf(1), String.valueOf(1));
                                NotificationTask notificationTask = new NotificationTask(PackageListing.this);
                                notificationTask.setShowProgress(false);
                                notificationTask.setCancelable(false);
                                notificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                        notification);
                            }

                            @Override
                            public void onFailure(AuthenticationResponse authenticationResponse) {
                                handleUnauthorized(authenticationResponse);
                            }
                        });
            } else {
                final DocumentStatistics statistics = new DocumentStatistics();
                final DocumentStatisticsTask2 statisticsTask = new DocumentStatisticsTask2(PackageListing.this);
                statisticsTask.setShowProgress(false);
                statisticsTask.setCancelable(false);
                // execute() queues this task on AsyncTask's shared serial executor, whereas the
                // notification task below runs on the thread pool, so neither task waits for the
                // other.
                statisticsTask.execute(statistics);
                Notification notification = new Notification(String.valueOf(1), String.valueOf(1));
                NotificationTask notificationTask = new NotificationTask(PackageListing.this);
                notificationTask.setShowProgress(false);
                notificationTask.setCancelable(false);
                notificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        notification);
            }
        }
    }
}
