package com.calrenor.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.calrenor.AppSettings2;
import com.calrenor.R;
import com.calrenor.adapters.TwoOptionsAdapter;
import com.calrenor.common.AppPreferences;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.account.UpdateLocale;
import com.calrenor.sdk.apis.v3.account.responses.ProfileResponse;
import com.calrenor.tasks.UpdateLocaleTask;

import java.util.ArrayList;

/**
 * Language of the app and of the server's answers ("accept-language"). Each row shows a language
 * in itself and in the current language; the current one is greyed out and cannot be picked.
 * Picking another sends the profile locale with it, then switches the app to that language.
 */
public class Locale extends BrandedActivity {

    /**
     * Languages the server answers in, as language tags.
     */
    private static final String[] LANGUAGES = {"ar-AE", "de-DE", "el-GR", "en-US", "es-ES", "fr-FR", "hi-IN",
            "id-ID", "ja-JP", "lv-LV", "nb-NO", "nl-NL", "pt-PT", "ro-RO", "ru-RU", "sr-CR", "th-TH", "tr-TR",
            "vi-VN", "zh-CN"};

    private final ArrayList<LanguageOption> options = new ArrayList<>();
    private java.util.Locale selectedLocale;

    /**
     * A row of the language list.
     */
    public static class LanguageOption {
        private final String optionOne;
        private final String optionTwo;
        private final boolean enabled;

        public LanguageOption(String optionOne, String optionTwo, boolean enabled) {
            this.optionOne = optionOne;
            this.optionTwo = optionTwo;
            this.enabled = enabled;
        }

        public String getOptionOne() {
            return optionOne;
        }

        public String getOptionTwo() {
            return optionTwo;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_list);
        Toolbar toolBar = findViewById(R.id.tool_bar);
        toolBar.setTitle(getString(R.string.SETTINGS_LANGUAGE).toUpperCase());
        setToolbarEnabled(true);
        setSupportActionBar(toolBar);
        setupToolbar(toolBar);

        java.util.Locale current = getResources().getConfiguration().locale;
        for (String tag : LANGUAGES) {
            java.util.Locale language = java.util.Locale.forLanguageTag(tag);
            options.add(new LanguageOption(language.getDisplayLanguage(language), language.getDisplayLanguage(current),
                    !language.getLanguage().equals(current.getLanguage())));
        }
        ListView listView = findViewById(R.id.listview);
        listView.setAdapter(new TwoOptionsAdapter(this, options));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (options.get(position).isEnabled()) updateLocale(java.util.Locale.forLanguageTag(LANGUAGES[position]));
            }
        });
    }

    public void updateLocale(java.util.Locale locale) {
        selectedLocale = locale;
        ProfileResponse.Locale profileLocale = AppPreferences.getUserProfile(this).getLocale();
        final UpdateLocale request = new UpdateLocale(profileLocale.getCountry(), profileLocale.getTimezone(),
                locale.toLanguageTag(), AppSettings2.getSystemSettings(this).isAllowChangingCountry(),
                AppSettings2.getSystemSettings(this).isAllowChangingTimezone());
        UserSettings.runAuthorized(this, new Runnable() {
            @Override
            public void run() {
                new UpdateLocaleTask(Locale.this, true).execute(request);
            }
        });
    }

    /**
     * Stores the picked language ("language-local" as de_DE, "language" as de-DE), applies it to
     * the resources, and with refresh rebuilds this screen; screens below rebuild on return.
     */
    public void onLocaleUpdated(Response response, boolean refresh) {
        AppPreferences.saveString("language-local", selectedLocale.toString());
        AppPreferences.saveString("language", selectedLocale.toLanguageTag());
        java.util.Locale.setDefault(selectedLocale);
        Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(selectedLocale);
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        showMessage(getString(R.string.LANGUAGE_UPDATED));
        if (refresh) recreate();
    }
}
