/*
 * Collects string resource ids for messages and labels. Each value is an id: pass it to getString,
 * Toast.makeText or TextView.setText(int), because joining it with text prints the number instead.
 * Where a resource has format placeholders, getString(id, args) fills them.
 */
package com.calrenor.common;

import com.calrenor.R;

/**
 * String resource ids.
 */
public final class Strings {

    public static final int designEnabledMessage = R.string.design_enabled_message;
    /**
     * draftFieldNotSignableMessage and fieldNotSignableMessage are separate strings, as are
     * draftMandatoryFieldsMessage and mandatoryFieldsMessage, so the draft and non-draft texts are
     * edited separately.
     */
    public static final int draftFieldNotSignableMessage = R.string.draft_field_not_signable_message;
    public static final int draftInPersonMessage = R.string.draft_in_person_message;
    public static final int draftInitialsMessage = R.string.draft_initials_message;
    public static final int draftMandatoryFieldsMessage = R.string.draft_mandatory_fields_message;
    public static final int fieldNotSignableMessage = R.string.field_not_signable_message;
    public static final int handSignatureEnabledMessage = R.string.hand_signature_enabled_message;
    /**
     * inPersonSignatureApplied, initialsApplied and signatureApplied are three separate strings.
     */
    public static final int inPersonSignatureApplied = R.string.in_person_signature_applied;
    public static final int inactiveUserMessage = R.string.inactive_user_message;
    public static final int individualDraftMessage = R.string.individual_draft_message;
    public static final int initialsApplied = R.string.initials_applied;
    public static final int localSigningMessage = R.string.local_signing_message;
    public static final int mandatoryFieldsMessage = R.string.mandatory_fields_message;
    public static final int notSigningTurnMessage = R.string.not_signing_turn_message;
    public static final int pageOf = R.string.page_of;
    public static final int signatureApplied = R.string.signature_applied;
    /**
     * signatureLabel and yourSignatureLabel are distinct resources.
     */
    public static final int signatureLabel = R.string.signature_label;
    public static final int signatureSettingsMissingMessage = R.string.signature_settings_missing_message;
    public static final int signingCapacityMessage = R.string.signing_capacity_message;
    public static final int signingNotAllowedMessage = R.string.signing_not_allowed_message;
    public static final int unassignedSignerNote = R.string.unassigned_signer_note;
    public static final int yourSignatureLabel = R.string.your_signature_label;
}
