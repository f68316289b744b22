/*
 * Collects drawable resource ids under constants. Values are ids: pass them to setImageResource or
 * setBackgroundResource, or resolve them with ContextCompat.getDrawable. Most names are camel-case
 * forms of the resource name, so a resource rename must be mirrored here, or this class stops
 * compiling.
 */
package com.calrenor.common;

import com.calrenor.R;

/**
 * Drawable resource ids.
 */
public final class DrawableResources {

    /**
     * Upper-case names here are ordinary ids, not a different kind of resource.
     */
    public static final int RADIO_BORDER = R.drawable.radio_border;
    public static final int RADIO_BUTTON_BACKGROUND = R.drawable.radio_button_background;
    public static final int RADIO_SELECTION = R.drawable.radio_selection;
    public static final int activeBackground = R.drawable.active_background;
    public static final int checkboxFieldIcon = R.drawable.checkbox_field_icon;
    public static final int checkbox_background = R.drawable.checkbox_background;
    public static final int checkbox_highlight = R.drawable.checkbox_highlight;
    public static final int checkmark = R.drawable.checkmark;
    public static final int companyFieldIcon = R.drawable.company_field_icon;
    public static final int completedBackground = R.drawable.completed_background;
    public static final int dateFieldIcon = R.drawable.date_field_icon;
    public static final int digitalSignatureIcon = R.drawable.digital_signature_icon;
    /**
     * dropdownArrow and the next constant hold the same id, so either name may be used and both
     * change together.
     */
    public static final int dropdownArrow = R.drawable.dropdown_arrow;
    public static final int dropdown_arrow = R.drawable.dropdown_arrow;
    public static final int electronicSignatureIcon = R.drawable.electronic_signature_icon;
    public static final int emailFieldIcon = R.drawable.email_field_icon;
    public static final int fieldBackground = R.drawable.field_background;
    /**
     * fieldIcon is its own resource, separate from each of the type-specific FieldIcon drawables
     * around it.
     */
    public static final int fieldIcon = R.drawable.field_icon;
    /**
     * fileIcon (file_icon) and ic_file are separate drawables, so swapping them changes which
     * image appears.
     */
    public static final int fileIcon = R.drawable.file_icon;
    public static final int folderIcon = R.drawable.folder_icon;
    public static final int holderBackground = R.drawable.holder_background;
    public static final int ic_certified = R.drawable.ic_certified;
    public static final int ic_file = R.drawable.ic_file;
    /**
     * ic_file_unsupported and unsupportedFileIcon point to different resources, as do folderIcon
     * and ic_folder.
     */
    public static final int ic_file_unsupported = R.drawable.ic_file_unsupported;
    public static final int ic_folder = R.drawable.ic_folder;
    /**
     * Separate from invalidIcon further down; each is its own drawable.
     */
    public static final int ic_signature_invalid = R.drawable.ic_signature_invalid;
    public static final int ic_signature_valid = R.drawable.ic_signature_valid;
    public static final int imagePlaceholder = R.drawable.image_placeholder;
    public static final int inPersonSignatureIcon = R.drawable.in_person_signature_icon;
    public static final int initialsFieldIcon = R.drawable.initials_field_icon;
    public static final int invalidIcon = R.drawable.invalid_icon;
    public static final int jobTitleFieldIcon = R.drawable.job_title_field_icon;
    public static final int lockedMenuIcon = R.drawable.locked_menu_icon;
    public static final int lockedRowBackground = R.drawable.locked_row_background;
    public static final int nameFieldIcon = R.drawable.name_field_icon;
    public static final int navigationIcon = R.drawable.navigation_icon;
    public static final int radioFieldIcon = R.drawable.radio_field_icon;
    public static final int status_completed = R.drawable.status_completed;
    public static final int status_declined = R.drawable.status_declined;
    public static final int status_pending = R.drawable.status_pending;
    public static final int textAreaFieldIcon = R.drawable.text_area_field_icon;
    public static final int textFieldIcon = R.drawable.text_field_icon;
    public static final int unsupportedFileIcon = R.drawable.unsupported_file_icon;
    public static final int verificationIcon = R.drawable.verification_icon;
    /**
     * verifiedIcon and verificationIcon above are distinct resources despite the similar names.
     */
    public static final int verifiedIcon = R.drawable.verified_icon;
}
