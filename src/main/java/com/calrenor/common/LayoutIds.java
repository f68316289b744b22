/*
 * Collects layout resource ids for activities, fragments, dialogs and list rows. Each value goes
 * to setContentView, LayoutInflater.inflate or an adapter, and it names an XML file, not a view.
 * Constant names mix camel case and the resource's own underscore name (activityDropbox is
 * activity_dropbox, while activity_library keeps its name), so search by the resource name when
 * renaming.
 */
package com.calrenor.common;

import com.calrenor.R;

/**
 * Layout resource ids.
 */
public final class LayoutIds {

    /**
     * The camel-case activity ids and the underscore ones below are the same kind of id, named in
     * two styles.
     */
    public static final int activityDropbox = R.layout.activity_dropbox;
    public static final int activityPermissions = R.layout.activity_permissions;
    public static final int activityRecipientEditor = R.layout.activity_recipient_editor;
    public static final int activitySecurityAccess = R.layout.activity_security_access;
    public static final int activity_group_list = R.layout.activity_group_list;
    public static final int activity_group_member_list = R.layout.activity_group_member_list;
    public static final int activity_legal_notice_viewer = R.layout.activity_legal_notice_viewer;
    public static final int activity_library = R.layout.activity_library;
    public static final int activity_templates = R.layout.activity_templates;
    public static final int activity_verification_detail = R.layout.activity_verification_detail;
    public static final int activity_verification_list = R.layout.activity_verification_list;
    public static final int addContactDialog = R.layout.add_contact_dialog;
    public static final int approveDocumentDialog = R.layout.approve_document_dialog;
    public static final int certifyDocumentLayout = R.layout.certify_document_layout;
    public static final int choiceFieldSettings = R.layout.choice_field_settings;
    /**
     * contactListItem, contact_item and contactListLayout are three different layouts with close
     * names, so confirm which one a screen inflates before editing any of those XML files.
     */
    public static final int contactListItem = R.layout.contact_list_item;
    public static final int contactListLayout = R.layout.contact_list_layout;
    public static final int contact_item = R.layout.contact_item;
    public static final int dialogPlaceholder = R.layout.dialog_placeholder;
    public static final int dialogRenameDocument = R.layout.dialog_rename_document;
    /**
     * dialogSignatureOtp and pinDialog are separate dialog layouts.
     */
    public static final int dialogSignatureOtp = R.layout.dialog_signature_otp;
    public static final int dialog_transfer_progress = R.layout.dialog_transfer_progress;
    public static final int digitalSignatureEmbeddedSettings = R.layout.digital_signature_embedded_settings;
    public static final int digitalSignatureSettings = R.layout.digital_signature_settings;
    /**
     * documentListLayout, document_item, document_list_item and document_spinner_item are four
     * separate files despite the shared prefix.
     */
    public static final int documentListLayout = R.layout.document_list_layout;
    public static final int document_item = R.layout.document_item;
    public static final int document_list_item = R.layout.document_list_item;
    /**
     * document_spinner_item is distinct from the generic spinnerItem, spinner_selected_item and
     * spinner_dropdown_item further down.
     */
    public static final int document_spinner_item = R.layout.document_spinner_item;
    public static final int draftActionBar = R.layout.draft_action_bar;
    public static final int dropbox_file_item = R.layout.dropbox_file_item;
    public static final int electronicSignatureSettings = R.layout.electronic_signature_settings;
    public static final int fieldActionBar = R.layout.field_action_bar;
    public static final int fieldOptionsDialog = R.layout.field_options_dialog;
    /**
     * fileListItem and dropbox_file_item are separate row layouts.
     */
    public static final int fileListItem = R.layout.file_list_item;
    public static final int fragmentFieldPlacement = R.layout.fragment_field_placement;
    /**
     * fragment_group_list and activity_group_list are separate files, as are fragment_contact_list
     * and contactListLayout.
     */
    public static final int fragment_contact_list = R.layout.fragment_contact_list;
    public static final int fragment_group_list = R.layout.fragment_group_list;
    public static final int group_item = R.layout.group_item;
    public static final int icon_list_item = R.layout.icon_list_item;
    public static final int inPersonSignatureSettings = R.layout.in_person_signature_settings;
    public static final int initialsSettings = R.layout.initials_settings;
    public static final int itemFieldType = R.layout.item_field_type;
    public static final int libraryDocumentItem = R.layout.library_document_item;
    public static final int listFragment = R.layout.list_fragment;
    public static final int packagePreparer = R.layout.package_preparer;
    public static final int packageSignerLayout = R.layout.package_signer_layout;
    /**
     * page_fragment and pdfPageFragment are separate layouts.
     */
    public static final int page_fragment = R.layout.page_fragment;
    public static final int pdfPageFragment = R.layout.pdf_page_fragment;
    public static final int pendingLayout = R.layout.pending_layout;
    public static final int permissionListItem = R.layout.permission_list_item;
    public static final int pinDialog = R.layout.pin_dialog;
    public static final int radioFieldSettings = R.layout.radio_field_settings;
    public static final int recipientRow = R.layout.recipient_row;
    public static final int signatureActionBarLayout = R.layout.signature_action_bar_layout;
    public static final int signatureEditorLayout = R.layout.signature_editor_layout;
    public static final int signaturePreviewLayout = R.layout.signature_preview_layout;
    /**
     * spinnerItem, spinner_selected_item and spinner_dropdown_item are three separate files. An
     * ArrayAdapter takes its row layout in the constructor and its drop-down row through
     * setDropDownViewResource, so one spinner can use two of these at once.
     */
    public static final int spinnerItem = R.layout.spinner_item;
    public static final int spinner_dropdown_item = R.layout.spinner_dropdown_item;
    public static final int spinner_selected_item = R.layout.spinner_selected_item;
    public static final int templateListItem = R.layout.template_list_item;
    public static final int textFieldSettings = R.layout.text_field_settings;
    /**
     * verificationItem, verificationSignerItem and verification_detail_item are separate row
     * layouts.
     */
    public static final int verificationItem = R.layout.verification_item;
    public static final int verificationSignerItem = R.layout.verification_signer_item;
    public static final int verification_detail_item = R.layout.verification_detail_item;
    public static final int workflowMessageDialog = R.layout.workflow_message_dialog;
    public static final int workflowSelector = R.layout.workflow_selector;
}
