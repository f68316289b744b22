/*
 * Constants that copy view ids from com.calrenor.R, so the remote-authorisation screens can name
 * their views through app.core instead of the generated class.
 */
package app.core;

import com.calrenor.R;

/**
 * View ids of the remote-authorisation screens.
 */
public final class IdRes {

    /**
     * Upper-case constants come first, then camel-case ones; each simply repeats one R.id value.
     */
    public static final int EMAIL_CODE = R.id.email_code;
    public static final int ICON = R.id.icon;
    public static final int MESSAGE = R.id.message;
    public static final int RESEND = R.id.resend;
    public static final int SMS_CODE = R.id.sms_code;
    public static final int STATUS_TEXT = R.id.status_text;
    /**
     * The camel-case names differ in style only, so a renaming must match every place that uses
     * them.
     */
    public static final int displayNameText = R.id.display_name_text;
    public static final int displayText = R.id.display_text;
    public static final int displayWebView = R.id.display_web_view;
    public static final int emptyContainer = R.id.empty_container;
    public static final int graphicOverlay = R.id.graphic_overlay;
    public static final int hintText = R.id.hint_text;
    public static final int preview = R.id.preview;
    public static final int primaryButton = R.id.primary_button;
    public static final int requestContainer = R.id.request_container;
    public static final int secondaryButton = R.id.secondary_button;
    public static final int toolbar = R.id.toolbar;
}
