package com.calrenor.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.R;
import com.calrenor.adapters.SignatureSettingsAdapter;
import com.calrenor.appstate.SignatureSettings2;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.models.AppearanceItem;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.settings.SignatureSettings;
import com.calrenor.sdk.apis.v3.settings.UpdateInitialsAppearance;
import com.calrenor.sdk.apis.v3.settings.UpdateSignatureAppearance;
import com.calrenor.sdk.apis.v3.settings.UpdateSignatureAppearanceDesign;
import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse;
import com.calrenor.sdk.helper.SessionStore;
import com.calrenor.tasks.SignatureSettingsTask2;
import com.calrenor.tasks.UpdateInitialsAppearanceTask;
import com.calrenor.tasks.UpdateSignatureAppearanceDesignTask;
import com.calrenor.tasks.UpdateSignatureAppearanceTask;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * The user's default appearances: the hand signature method, the initials method (DRAW, TEXT,
 * UPLOAD) and the signature design. Tapping a row makes it the default; the edit icon of a TEXT or
 * UPLOAD row opens SignatureAppearanceEditor and saves what it returns. A default the account no
 * longer allows stays listed, marked faulty.
 */
public class SignatureAppearance extends BrandedActivity {

    private static final String HAND_SIGNATURE = "hand_signature";
    private static final String INITIALS = "initials";
    private static final String DESIGN = "design";

    /**
     * Field type of the appearance whose editor is open.
     */
    private String editedField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) editedField = savedInstanceState.getString("edited_field");
        setContentView(R.layout.signature_appearance);
        Toolbar toolBar = findViewById(R.id.tool_bar);
        toolBar.setTitle(getString(R.string.SETTING_SIGNATURE_LABEL_SIGNATURES_APPEARANCE).toUpperCase());
        setToolbarEnabled(true);
        setSupportActionBar(toolBar);
        setupToolbar(toolBar);
        loadSettings();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("edited_field", editedField);
    }

    public void loadSettings() {
        UserSettings.runAuthorized(this, new Runnable() {
            @Override
            public void run() {
                new SignatureSettingsTask2(SignatureAppearance.this).execute(new SignatureSettings());
            }
        });
    }

    public void onSettingsLoaded(SignatureSettingsResponse response) {
        SignatureSettingsResponse.Appearance appearance = response.getAppearance();
        SignatureSettings2 settings = SignatureSettings2.getInstance(this, response);
        // The editor reads the current values from here.
        SessionStore.getInstance().put("signature_settings_hand signature", appearance.getHandSignature());
        SessionStore.getInstance().put("signature_settings_initials", appearance.getInitials());

        String[] methods = settings.getSignatureMethods();
        if (appearance.getHandSignature() != null) {
            SignatureSettingsResponse.Appearance.HandSignature.Mobile mobile = appearance.getHandSignature().getMobileApp();
            boolean[] missing = new boolean[methods.length];
            for (int i = 0; i < methods.length; i++)
                missing[i] = settings.isHandSignatureMethodMissing(methods[i], mobile.getAllowedMethods());
            showSection(R.id.hand_signature_list, HAND_SIGNATURE, methods, missing, mobile.getDefaultMethod());
        }
        if (appearance.getInitials() != null) {
            boolean[] missing = new boolean[methods.length];
            for (int i = 0; i < methods.length; i++)
                missing[i] = settings.isInitialsMethodMissing(methods[i], appearance.getInitials().getAllowedMethods());
            showSection(R.id.initials_list, INITIALS, methods, missing, appearance.getInitials().getDefaultMethod());
        }
        SignatureSettingsResponse.AppearanceDesign design = appearance.getAppearanceDesign();
        if (design != null) {
            String[] designs = settings.getSignatureTypes();
            boolean[] designMissing = new boolean[designs.length];
            for (int i = 0; i < designs.length; i++)
                designMissing[i] = settings.isDesignMissing(designs[i], design.getAllowedDesign());
            showSection(R.id.design_list, DESIGN, designs, designMissing,
                    design.getDefaultDesign() == null ? null : design.getDefaultDesign().getDesignName());
        }
    }

    /**
     * Lists the allowed options of one appearance, plus the current default if it is not allowed.
     */
    private void showSection(int listId, final String field, String[] options, boolean[] missing, String current) {
        final ArrayList<String> values = new ArrayList<>();
        ArrayList<AppearanceItem> items = new ArrayList<>();
        for (int i = 0; i < options.length; i++) {
            boolean selected = options[i].equalsIgnoreCase(current);
            if (missing[i] && !selected) continue;
            values.add(options[i]);
            items.add(new AppearanceItem(titleOf(options[i]), selected,
                    !field.equals(DESIGN) && !options[i].equals("DRAW"), missing[i]));
        }
        RecyclerView list = findViewById(listId);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new SignatureSettingsAdapter(this, items, new SignatureSettingsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                editedField = field;
                Intent intent = new Intent(SignatureAppearance.this, SignatureAppearanceEditor.class);
                intent.putExtra("default_method", values.get(position));
                intent.putExtra("field_type", field);
                startActivityForResult(intent, 7);
            }
        }, new SignatureSettingsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                updateAppearance(field, values.get(position), null, null);
            }
        }, new SignatureSettingsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                DialogHelper.showErrorDialog(SignatureAppearance.this, getString(R.string.SIGNATURE_APPEARANCE_NOT_ALLOWED));
            }
        }, getLevelOneColor(), getLevelTwoColor()));
    }

    private String titleOf(String option) {
        switch (option) {
            case "DRAW":
                return getString(R.string.SIGNATURE_METHOD_DRAW);
            case "TEXT":
                return getString(R.string.SIGNATURE_METHOD_TEXT);
            case "UPLOAD":
                return getString(R.string.SIGNATURE_METHOD_UPLOAD);
            case "HAND_SIGNATURE":
                return getString(R.string.SIGNATURE_DESIGN_HAND_SIGNATURE);
            case "DETAILED_SIGNATURE":
                return getString(R.string.SIGNATURE_DESIGN_DETAILED_SIGNATURE);
            default:
                return getString(R.string.SIGNATURE_DESIGN_COMPANY_LOGO);
        }
    }

    /**
     * Sends the new default (method or design name) of field, with the image or text when the
     * editor gave one.
     */
    public void updateAppearance(final String field, final String value, final String image, final String text) {
        UserSettings.runAuthorized(this, new Runnable() {
            @Override
            public void run() {
                if (field.equals(HAND_SIGNATURE)) {
                    new UpdateSignatureAppearanceTask(SignatureAppearance.this).execute(new UpdateSignatureAppearance(value, image, text));
                } else if (field.equals(INITIALS)) {
                    new UpdateInitialsAppearanceTask(SignatureAppearance.this).execute(new UpdateInitialsAppearance(value, image, text));
                } else {
                    new UpdateSignatureAppearanceDesignTask(SignatureAppearance.this).execute(new UpdateSignatureAppearanceDesign(value));
                }
            }
        });
    }

    public void onSettingsUpdated(Response response) {
        showMessage(getString(R.string.SIGNATURE_APPEARANCE_UPDATED));
        loadSettings();
    }

    /**
     * The editor returns either "hand_signature_image" (the image saved as "signature_name") or
     * the typed "signature_appearance_selected_text".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 7 || resultCode != Activity.RESULT_OK || data == null) return;
        if (data.getBooleanExtra("hand_signature_image", false)) {
            Bitmap bitmap = BitmapUtils.loadBitmapFromFile(this, "signature_name");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            updateAppearance(editedField, "UPLOAD", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP), null);
        } else {
            updateAppearance(editedField, "TEXT", null, data.getStringExtra("signature_appearance_selected_text"));
        }
    }
}
