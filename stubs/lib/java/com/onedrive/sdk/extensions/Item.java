/*
 * Stands in for com.onedrive.sdk.extensions.Item of the OneDrive SDK (not served): the fields the
 * app reads; getRawObject() carries "@content.downloadUrl" for files, as the OneDrive API sends it.
 */
package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;

public class Item {
    public String id;
    public String name;
    public Long size;
    /** Set for folders only. */
    public Folder folder;
    /** Set when the request expanded "children". */
    public IItemCollectionPage children;
    private final JsonObject rawObject = new JsonObject();

    public JsonObject getRawObject() {
        return rawObject;
    }
}
