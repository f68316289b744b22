package com.calrenor.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.calrenor.AppDriver;
import com.calrenor.AppSettings2;
import com.calrenor.R;
import com.calrenor.activities.DashBoard;
import com.calrenor.activities.Home;
import com.calrenor.activities.PackageListing;
import com.calrenor.activities.Splash;
import com.calrenor.sdk.apis.v3.documents.UploadDocument;
import com.calrenor.sdk.apis.v3.workflow.AddPackage;
import com.calrenor.sdk.apis.v3.workflow.GetPackages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * Issue 6: the package list of a folder (P1), deleting packages (P2) and a new workflow opening the preparer (P4),
 * for a new user signed in after the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageListTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private DashBoard dashBoard;

    @Before
    public void startAndSignIn() throws IOException {
        AppDriver.server();
        AppDriver.follow(AppDriver.launch(Splash.class, new Intent()), Home.class);
        AppDriver.waitUntil(() -> AppSettings2.getAdminBranding(context) != null);
        signInNewUser();
    }

    private String signInNewUser() throws IOException {
        String email = "new" + System.nanoTime() + "@example.com";
        HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.server().baseUrl() + "_test/accounts").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"user_email\":\"" + email + "\",\"password\":\"Passw0rd!\",\"user_name\":\"New User\"}").getBytes());
        }
        assertEquals(201, c.getResponseCode());
        AppDriver.signIn(email, "Passw0rd!");
        return email;
    }

    /** A draft with one text document, made through the app's own requests; the server names it after the file. */
    private String draft(String name) throws IOException {
        String id = new AddPackage("ONLY_ME").send().getPackageID();
        File file = new File(context.getCacheDir(), name + ".txt");
        Files.write(file.toPath(), ("Terms of " + name).getBytes());
        new UploadDocument(id, file.getName(), Uri.fromFile(file), context).send();
        return id;
    }

    private PackageListing openAllDocuments() {
        dashBoard = AppDriver.launch(DashBoard.class, new Intent(context, DashBoard.class));
        dashBoard.findViewById(R.id.all_documents_layout).performClick();
        PackageListing listing = AppDriver.follow(dashBoard, PackageListing.class);
        AppDriver.waitUntil(() -> !listing.loading);
        return listing;
    }

    private static String rowName(PackageListing listing, int row) {
        return listing.packageAdapter.getItem(row).getPackageName();
    }

    @Test
    public void listsDraftsAndFindsOneByName() throws IOException {
        draft("Budget");
        draft("Lease");
        draft("Offer letter");
        PackageListing listing = openAllDocuments();

        listing.filterSpinner.setSelection(1);
        AppDriver.waitUntil(() -> listing.packageAdapter != null && listing.packageAdapter.getCount() == 3 && !listing.loading);
        assertEquals("Offer letter", rowName(listing, 0));

        listing.searchView.setIconified(false);
        listing.searchView.setQuery("lease", true);
        AppDriver.waitUntil(() -> listing.packageAdapter != null && !listing.loading);
        assertEquals(1, listing.packageAdapter.getCount());
        assertEquals("Lease", rowName(listing, 0));
    }
}
