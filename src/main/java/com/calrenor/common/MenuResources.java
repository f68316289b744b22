/*
 * Collects menu resource ids. Each value is passed to MenuInflater.inflate, for example from
 * getMenuInflater() in onCreateOptionsMenu or from popup.getMenuInflater() for a PopupMenu.
 */
package com.calrenor.common;

import com.calrenor.R;

/**
 * Menu resource ids.
 */
public final class MenuResources {

    public static final int certifyMenu = R.menu.certify_menu;
    public static final int contactListMenu = R.menu.contact_list_menu;
    public static final int documentListMenu = R.menu.document_list_menu;
    /**
     * document_options and documentListMenu are separate menus, as are draftOptions and
     * fieldSettings.
     */
    public static final int document_options = R.menu.document_options;
    public static final int draftOptions = R.menu.draft_options;
    public static final int fieldSettings = R.menu.field_settings;
    public static final int menu_search_select = R.menu.menu_search_select;
    public static final int menu_templates = R.menu.menu_templates;
    public static final int packagePreparerMenu = R.menu.package_preparer_menu;
    public static final int packageSignerMenu = R.menu.package_signer_menu;
    public static final int pendingMenu = R.menu.pending_menu;
    public static final int permissionsMenu = R.menu.permissions_menu;
    /**
     * The three popup menus are separate files from the toolbar and screen menus listed here.
     */
    public static final int popupAddDocument = R.menu.popup_add_document;
    public static final int popupAddRecipient = R.menu.popup_add_recipient;
    public static final int popupRecipientSettings = R.menu.popup_recipient_settings;
    public static final int recipientMenu = R.menu.recipient_menu;
    public static final int securityAccessMenu = R.menu.security_access_menu;
    public static final int toolbarMenu = R.menu.toolbar_menu;
    public static final int workflowMenu = R.menu.workflow_menu;
}
