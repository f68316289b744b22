/*
 * Shows packages as rows and supports a multi-select mode for deleting them. Each row has a name,
 * a short modified date, a from or to line and a tinted status icon. The activity hands in the
 * list. The adapter keeps a copy in allPackages and draws from packages, which PackageFilter
 * replaces with filtered lists; that is why getCount reads packages and not the superclass list.
 * Check state lives on each PackageResponse object, which both lists share, so a package checked
 * in one list is checked in the other. A long press enters selection mode, taps toggle checks and
 * update the title, and exitSelectionMode undoes both.
 */
package com.calrenor.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.calrenor.R;
import com.calrenor.AppSettings2;
import com.calrenor.activities.PackageListing;
import com.calrenor.appstate.AccountPermissions;
import com.calrenor.appstate.SessionManager;
import com.calrenor.common.AppPreferences;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;
import com.calrenor.sdk.apis.v3.account.responses.GetUserRoleResponse;
import com.calrenor.sdk.apis.v3.branding.BrandingResponse;
import com.calrenor.sdk.apis.v3.workflow.DeletePackage;
import com.calrenor.sdk.apis.v3.workflow.responses.PackageResponse;
import com.calrenor.tasks.DeletePackageTask;

import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class PackageListAdapter extends ArrayAdapter<PackageResponse> implements Filterable {

    /**
     * Serves both as the Context and as the screen whose toolbar, spinner, progress bar and scroll
     * flag the adapter changes directly.
     */
    private PackageListing activity;
    private PackageFilter filter;
    private int layoutId;
    /**
     * Read again from resources on each getView call and used as prefixes, for example "From:
     * owner".
     */
    private String fromLabel, toLabel;

    /**
     * packages is what the rows show. allPackages holds the same objects as the first list handed
     * in and is the source for every filter pass.
     */
    public ArrayList<PackageResponse> packages, allPackages;
    public boolean selectionMode;
    /**
     * Counts checked packages in packages only; after a filter it is recounted from the visible
     * rows.
     */
    public int selectedCount;

    /**
     * Keyed by the exact status string from getPackageStatus; any other status gets null from get,
     * which leaves the icon without a bitmap.
     */
    private HashMap<String, Bitmap> statusIcons;

    public PackageListAdapter(PackageListing activity, int layoutId, ArrayList<PackageResponse> packages) {
        super(activity, layoutId, packages);

        this.activity = activity;
        this.layoutId = layoutId;

        // Copied before packages is assigned, so later filter results that replace packages cannot
        // shrink the full set.
        this.allPackages = new ArrayList<>();
        this.allPackages.addAll(packages);
        this.packages = packages;

        this.selectionMode = false;
        this.selectedCount = 0;

        this.statusIcons = new HashMap<>();
        // Icons are built once here and shared by every row, so the activity's colours must be
        // ready when the adapter is constructed.
        loadStatusIcons();
    }

    private void loadStatusIcons() {
        statusIcons.put("DRAFT", createStatusIcon(R.drawable.app_draft, activity.getLevelOneColor()));
        statusIcons.put("PENDING", createStatusIcon(R.drawable.app_pending, activity.getLevelOneColor()));
        statusIcons.put("INPROGRESS", createStatusIcon(R.drawable.app_in_progress, activity.getLevelOneColor()));
        statusIcons.put("SIGNED", createStatusIcon(R.drawable.app_signed, activity.getLevelOneColor()));
        statusIcons.put("DECLINED", createStatusIcon(R.drawable.app_declined, activity.getLevelOneColor()));
        statusIcons.put("REVIEWED", createStatusIcon(R.drawable.app_approved, activity.getLevelOneColor()));
        statusIcons.put("EDITED", createStatusIcon(R.drawable.app_edited, activity.getLevelOneColor()));
        // COMPLETED is the only status tinted with the level twelve colour; every other status
        // uses level one.
        statusIcons.put("COMPLETED", createStatusIcon(R.drawable.app_completed, activity.getLevelTwelveColor()));
        statusIcons.put("ARCHIVED", createStatusIcon(R.drawable.app_archived, activity.getLevelOneColor()));
    }

    @Override
    public int getCount() {
        return packages.size();
    }


    /**
     * Starts one DeletePackageTask for each checked package on the thread pool, so the requests
     * can run side by side. Only the current filtered list is scanned, so a checked package hidden
     * by the filter is not sent.
     */
    public void deleteCheckedPackages() {
        for (int i = 0 ; i<packages.size() ;  i++) {
            if (packages.get(i).isChecked()) {
                DeletePackage request = new DeletePackage(packages.get(i));
                new DeletePackageTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
            }
        }
    }

    /**
     * Renders a drawable into a new ARGB bitmap at its intrinsic size and tints it. With SRC_ATOP
     * the colour replaces the drawable's colours but keeps its alpha, so the icon's shape
     * survives.
     */
    public Bitmap createStatusIcon(int drawable, int color) {
        Drawable d = ContextCompat.getDrawable(activity, drawable);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) // Android < 5.0
            d = DrawableCompat.wrap(d).mutate();
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        d.setBounds(0, 0, c.getWidth(), c.getHeight());
        d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        d.draw(c);
        return b;
    }

    /**
     * Stops at the first checked package; an empty list gives false.
     */
    public boolean hasCheckedPackages() {
        for (int i = 0 ; i<packages.size() ;  i++) {
            if (packages.get(i).isChecked()) {
                return true;
            }
        }
        return false;
    }

    public void countCheckedPackages() {
        this.selectedCount = 0;
        for (int i = 0 ; i<packages.size() ;  i++) {
            if (packages.get(i).isChecked()) {
                this.selectedCount++;
            }
        }
    }

    /**
     * Clears checks on visible packages and on the full snapshot. The adapter is refreshed first so the
     * ticks disappear, and then the activity's toolbar, filter spinner, footer spinner and menu are
     * restored.
     */
    public void exitSelectionMode() {
        selectedCount = 0;
        selectionMode = false;
        for (int i = 0; i < packages.size(); i++) {
            packages.get(i).setChecked(false);
        }
        for (int i = 0; i < allPackages.size(); i++) {
            allPackages.get(i).setChecked(false);
        }

        notifyDataSetChanged();
        ActionBar actionBar = activity.getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        activity.resetToolbar();

        activity.filterSpinner.setVisibility(View.VISIBLE);
        activity.scrollLocked = false;
        activity.progressBar.setVisibility(View.VISIBLE);

        activity.invalidateOptionsMenu();

    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so every filter call goes through the same Filter instance.
        if (filter == null) {
            filter = new PackageFilter();
        }
        return filter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Reuses a recycled row when one is given; otherwise inflates a new row with no parent.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(layoutId, null);
        }

        // position indexes the filtered list, not allPackages.
        final PackageResponse p = packages.get(position);

        if (p != null) {

            fromLabel = activity.getString(R.string.COMMON_FROM);
            toLabel = activity.getString(R.string.COMMON_TO);

            final RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.document_cell_layout);

            TextView packageName = (TextView) v.findViewById(R.id.document_name);
            packageName.setText(p.getPackageName());

            TextView dateModified = (TextView) v.findViewById(R.id.date);
            // Parses timestamps such as 2023-03-05T14:20:00. If parsing fails, c keeps the current
            // time and the row shows today's date.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            Calendar c = Calendar.getInstance();
            try {
                c.setTime(sdf.parse(p.getModifiedOn()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String monthName;
            DateFormatSymbols dfs = new DateFormatSymbols();

            try {
                // Cuts the month name to three letters, for example "January" to "Jan". A name
                // shorter than three characters throws, and the full name is used instead.
                monthName = dfs.getMonths()[c.get(Calendar.MONTH)].substring(0, 3);
            } catch (Exception e) {
                monthName = dfs.getMonths()[c.get(Calendar.MONTH)];
            }

            Calendar myCalendar = Calendar.getInstance();

            // A date in the current year shows as "5 Mar". An older date adds the two-digit year:
            // 2023 gives "5 Mar 23", and 2005 gives "5 Mar 5" because %100 drops the leading zero.
            if (c.get(Calendar.YEAR)==myCalendar.get(Calendar.YEAR)) {
                dateModified.setText(NumberFormat.getInstance(Locale.getDefault()).format(c.get(Calendar.DAY_OF_MONTH)) + " " + monthName);
            } else {
                int year = c.get(Calendar.YEAR)%100;
                dateModified.setText(NumberFormat.getInstance(Locale.getDefault()).format(c.get(Calendar.DAY_OF_MONTH)) + " " + monthName + " " + year);
            }

            TextView ownerInfo = (TextView) v.findViewById(R.id.owner);

            final ImageView statusIcon = (ImageView) v.findViewById(R.id.status_icon);

            statusIcon.setImageBitmap(statusIcons.get(p.getPackageStatus()));

            final ImageView tick = (ImageView) v.findViewById(R.id.tick);
            // The tick is tinted on every bind because rows are recycled.
            BitmapUtils.setBackgroundTint(tick, activity.getLevelTwelveColor(), activity);

            // DRAFT shows "To:" only when there is a next signer. INPROGRESS shows the next
            // signer. PENDING, SIGNED, DECLINED, REVIEWED and EDITED show the owner after "From:".
            // COMPLETED and ARCHIVED show a single space.
            switch (p.getPackageStatus()) {
                case "DRAFT":
                    if (p.getNextSigner() == null || p.getNextSigner().isEmpty()) {
                        ownerInfo.setText(" ");
                    } else {
                        ownerInfo.setText(toLabel + ": " + p.getNextSigner());
                    }
                    break;
                case "PENDING":
                    ownerInfo.setText(fromLabel + ": " + p.getOwnerName());
                    break;
                case "INPROGRESS":
                    ownerInfo.setText(toLabel + ": " + p.getNextSigner());
                    break;
                case "SIGNED":
                    ownerInfo.setText(fromLabel + ": " + p.getOwnerName());
                    break;
                case "DECLINED":
                    ownerInfo.setText(fromLabel + ": " + p.getOwnerName());
                    break;
                case "REVIEWED":
                    ownerInfo.setText(fromLabel + ": " + p.getOwnerName());
                    break;
                case "EDITED":
                    ownerInfo.setText(fromLabel + ": " + p.getOwnerName());
                    break;
                case "COMPLETED":
                    ownerInfo.setText(" ");
                    break;
                case "ARCHIVED":
                    ownerInfo.setText(" ");
                    break;
            }


            // Both branches set all three properties so a recycled row never keeps the tick or the
            // highlight from an earlier package.
            if (p.isChecked()) {
                statusIcon.setVisibility(View.GONE);
                tick.setVisibility(View.VISIBLE);
                layout.setBackgroundColor(activity.getSelectionColor());
            } else {
                statusIcon.setVisibility(View.VISIBLE);
                tick.setVisibility(View.GONE);
                layout.setBackgroundColor(Color.TRANSPARENT);


            }



            // Unread packages show their name in bold.
            if (p.isUnread()) {
                packageName.setTypeface(null, Typeface.BOLD);
            } else {
                packageName.setTypeface(null, Typeface.NORMAL);
            }

            // A new listener is set on each bind so it holds this row's position and package.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside selection mode, a tap records the row, copies branding into the
                    // session and loads that package's workflow.
                    if (!selectionMode) {
                        activity.setSelectedPosition(position);
                        SessionManager sessionManager = new SessionManager(activity);
                        sessionManager.setWorkflowId(activity.getResources().getConfiguration().locale.toString());
                        // Branding levels one to thirteen are stored under named colour roles
                        // before the workflow details are loaded.
                        BrandingResponse brandingResponse = AppSettings2.resolveBranding(activity);
                        sessionManager.setHeaderColor(brandingResponse.getColors().getLevelOne());
                        sessionManager.setTintColor(brandingResponse.getColors().getLevelTwo());
                        sessionManager.setBorderColor(brandingResponse.getColors().getLevelThree());
                        sessionManager.setTitleColor(brandingResponse.getColors().getLevelFour());
                        sessionManager.setSecondaryColor(brandingResponse.getColors().getLevelFive());
                        sessionManager.setHintColor(brandingResponse.getColors().getLevelSix());
                        sessionManager.setFooterColor(brandingResponse.getColors().getLevelSeven());
                        sessionManager.setPrimaryColor(brandingResponse.getColors().getLevelEight());
                        sessionManager.setAccentColor(brandingResponse.getColors().getLevelNine());
                        sessionManager.setLabelColor(brandingResponse.getColors().getLevelTen());
                        sessionManager.setMenuColor(brandingResponse.getColors().getLevelEleven());
                        sessionManager.setHighlightColor(brandingResponse.getColors().getLevelTwelve());
                        sessionManager.setErrorColor(brandingResponse.getColors().getLevelThirteen());
                        sessionManager.loadWorkflowDetails(String.valueOf(p.getPackageId()));
                        // Stored as the decimal string of the package id, the same value passed to
                        // loadWorkflowDetails.
                        activity.selectedPackageId = String.valueOf(p.getPackageId());
                    } else {
                        // Inside selection mode, a tap toggles this package. Unchecking the last
                        // one, so that the count falls to zero, calls onBackPressed on the
                        // activity.
                        if (p.isChecked()) {
                            p.setChecked(false);
                            selectedCount--;
                            if (selectedCount == 0) {
                                activity.onBackPressed();
                            }
                        } else {
                            p.setChecked(true);
                            selectedCount++;
                        }
                        // Redraws the rows, then shows the new count, for example "2 Selected"
                        // after unchecking one of three.
                        notifyDataSetChanged();
                        ActionBar actionBar = activity.getSupportActionBar();

                        actionBar.setTitle(selectedCount + " Selected");
                        activity.getToolbar().setTitleTextColor(activity.getLevelTwelveColor());

                    }

                }
            });

            // A long press outside selection mode checks this row, sets the count to 1, hides the
            // filter spinner and the footer spinner, and locks paging while selecting. It reports
            // the long press as consumed only when it starts selection mode.
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!selectionMode) {

                        // Both lookups run on every long press outside selection mode.
                        GetAccountDetailResponse accountDetail = AccountPermissions.getAccountDetail(activity);
                        GetUserRoleResponse userRole = AppPreferences.getUserRole(activity);

                        // Enterprise users need the delete permission to enter selection mode
                        if (accountDetail.getServicePlan().getType().equalsIgnoreCase("ENTERPRISE") && !userRole.getUserSetting().isAllowDeleteDocument()) {
                            return false;
                        }


                        p.setChecked(true);
                        selectionMode = true;
                        // The count starts at 1 for the row just pressed.
                        selectedCount = 1;

                        ActionBar actionBar = activity.getSupportActionBar();
                        actionBar.setTitle(selectedCount + " Selected");
                        activity.getToolbar().setTitleTextColor(activity.getLevelTwelveColor());
                        actionBar.setDisplayShowTitleEnabled(true);
                        activity.getDrawerToggle().setDrawerIndicatorEnabled(false);
                        activity.filterSpinner.setVisibility(View.GONE);
                        activity.getSupportActionBar().setHomeButtonEnabled(true);
                        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        activity.scrollLocked = true;
                        activity.progressBar.setVisibility(View.GONE);
                        notifyDataSetChanged();
                        activity.invalidateOptionsMenu();
                        return true;
                    }
                    return false;
                }
            });
        }

        return v;
    }

    /**
     * Matches against allPackages. Android runs performFiltering on a worker thread and
     * publishResults on the UI thread.
     */
    private class PackageFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching ignores case and looks for the text anywhere in the package name or the
            // owner name. An empty query matches every package because contains("") is true.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();

            ArrayList<PackageResponse> allPackages = PackageListAdapter.this.allPackages;
            int count = allPackages.size();
            ArrayList<PackageResponse> filteredPackages = new ArrayList<PackageResponse>();

            PackageResponse requestPackageObject;

            for (int i = 0; i < count; i++) {
                requestPackageObject = allPackages.get(i);
                if (requestPackageObject.getPackageName().toLowerCase().contains(constraint) || requestPackageObject.getOwnerName().toLowerCase().contains(constraint)) {
                    filteredPackages.add(requestPackageObject);
                }
            }

            result.values = filteredPackages;
            result.count = filteredPackages.size();
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The visible list becomes the new filtered list. The count is taken again from it, so
            // with three checked and one filtered out the title reads "2 Selected".
            packages = (ArrayList<PackageResponse>) results.values;

            countCheckedPackages();

            if (selectionMode) {
                ActionBar actionBar = activity.getSupportActionBar();
                actionBar.setTitle(selectedCount + " Selected");
            }

            notifyDataSetChanged();
        }
    }
}
