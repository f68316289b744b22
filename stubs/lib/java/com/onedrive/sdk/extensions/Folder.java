/*
 * Stands in for com.onedrive.sdk.extensions.Folder of the OneDrive SDK (not served): its presence
 * on an Item marks a folder.
 */
package com.onedrive.sdk.extensions;

public class Folder {
}
