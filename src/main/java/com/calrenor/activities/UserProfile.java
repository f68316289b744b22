package com.calrenor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.calrenor.R;
import com.calrenor.appstate.AccountPermissions;
import com.calrenor.common.AppPreferences;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.imageloader.ImageLoader;
import com.calrenor.sdk.apis.v3.account.Profile;
import com.calrenor.sdk.apis.v3.account.responses.ProfileResponse;
import com.calrenor.sdk.views.CircularImageView;
import com.calrenor.tasks.ProfileTask2;

import java.util.ArrayList;

/**
 * Shows the user's profile (photo, name, e-mail) and opens its editors: general details, security
 * question and, outside INDIVIDUAL plans, the enterprise details. Each gets the profile as
 * "profile_info"; an editor that saved returns result 151 with the updated profile.
 */
public class UserProfile extends BrandedActivity {

    private ProfileResponse profileResponse;
    private final ArrayList<Class<?>> screens = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile);
        Toolbar toolBar = findViewById(R.id.tool_bar);
        toolBar.setTitle(getString(R.string.SETTINGS_PROFILE).toUpperCase());
        setToolbarEnabled(true);
        setSupportActionBar(toolBar);
        setupToolbar(toolBar);

        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(R.string.PROFILE_GENERAL_PAGE_TITLE));
        screens.add(EditGeneral.class);
        titles.add(getString(R.string.PROFILE_PAGE_BUTTON_TEXT_SECURITY_QUESTION));
        screens.add(SecurityQuestion.class);
        if (!AccountPermissions.getAccountDetail(this).getServicePlan().getType().equals("INDIVIDUAL")) {
            titles.add(getString(R.string.PROFILE_ENTERPRISE_PAGE_TITLE));
            screens.add(Enterprise.class);
        }
        ListView listView = findViewById(R.id.listview);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.listitem_one_option, R.id.textview_option_one, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows do nothing until the profile has loaded.
                if (profileResponse != null) {
                    Intent intent = new Intent(UserProfile.this, screens.get(position));
                    intent.putExtra("profile_info", profileResponse);
                    startActivityForResult(intent, 151);
                }
            }
        });

        UserSettings.runAuthorized(this, new Runnable() {
            @Override
            public void run() {
                new ProfileTask2(UserProfile.this).execute(new Profile());
            }
        });
    }

    public void onProfileLoaded(ProfileResponse response) {
        profileResponse = response;
        ((TextView) findViewById(R.id.user_name)).setText(response.getGeneral().getUserName());
        ((TextView) findViewById(R.id.user_email)).setText(response.getGeneral().getUserEmail());
        CircularImageView imageView = findViewById(R.id.profile_image);
        // A photo in the profile wins; otherwise it is fetched from the photo endpoint.
        String image = response.getGeneral().getProfileImage();
        if (image != null && !image.isEmpty()) {
            imageView.setImageBitmap(BitmapUtils.decodeBase64Bitmap(image));
        } else {
            new ImageLoader(this).displayImage(AppPreferences.getStringSetting("url", "")
                    + "/v3/settings/profile/general/photo", imageView, this, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 151) {
            onProfileLoaded((ProfileResponse) data.getSerializableExtra("profile_info"));
        }
    }
}
