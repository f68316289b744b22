/*
 * Flattens the pages of several documents into one pager sequence and builds a fragment for each
 * page. The constructor numbers pages from 0 across all documents in order and records, for each
 * position, the owning document id and its 1-based page within that document. getItem picks a
 * field-placement or a viewing fragment from the activity's type and passes it those values plus
 * that page's fields. Built fragments are kept as weak references, so getExistingFragment can
 * reach a live page without keeping it alive.
 */
package com.calrenor.adapters2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.calrenor.fragments2.BaseDocumentFieldFragment;
import com.calrenor.fragments2.FieldPlacementFragment;
import com.calrenor.fragments2.PdfPageFragment;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;

public class DocumentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Maps a position to its fragment. The references are weak so fragments the state pager drops
     * can still be collected, after which lookups yield null.
     */
    protected Hashtable<Integer, WeakReference<Fragment>> fragmentRefs = new Hashtable<>();
    private int totalPages = 0;
    private Activity activity;
    private String workflowId;
    private LinkedHashMap<Integer, PageInfo> pageInfos;
    /**
     * Keyed by the 1-based global page number, that is, the pager position plus one.
     */
    private LinkedHashMap<Integer, GetDocumentFieldsResponse> pageFields;

    public class PageInfo {
        private String documentId;
        private int page;

        public PageInfo(int page, String documentId) {
            this.page = page;
            this.documentId = documentId;
        }

        public String getDocumentId() {
            return documentId;
        }

        public int getPage() {
            return page;
        }
    }

    public DocumentPagerAdapter(FragmentManager fragmentManager, Activity activity, ArrayList<GetWorkflowDetailsResponse.Documents> document, String workflowId, LinkedHashMap<Integer, GetDocumentFieldsResponse> pageFields) {
        super(fragmentManager);
        this.activity = activity;
        this.workflowId = workflowId;
        this.pageFields = pageFields;

        pageInfos = new LinkedHashMap<>();
        for (GetWorkflowDetailsResponse.Documents doc : document) {
            for (int i = 0; i < doc.getDocumentPages(); i++) {
                // Example: documents of 3 and 2 pages give positions 0-2 as pages 1-3 of the first
                // and positions 3-4 as pages 1-2 of the second. totalPages grows only after the
                // inner loop, so inside it totalPages is that document's first position.
                pageInfos.put(totalPages + i, new PageInfo(i + 1, doc.getDocumentId()));
            }
            totalPages += doc.getDocumentPages();
        }

    }

    @Override
    public int getCount() {
        return totalPages;
    }

    @Override
    public Fragment getItem(int position) {
        BaseDocumentFieldFragment fragment = null;

        if (activity instanceof DraftViewer) {
            // pageFields is read at position + 1, so position 3 in the example above reads the
            // fields stored under key 4.
            fragment = FieldPlacementFragment.newInstance(position, workflowId, pageInfos.get(position).getDocumentId(), pageInfos.get(position).getPage(), pageFields.get(position + 1));
            fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
        } else if (activity instanceof PendingViewer) {
            fragment = PdfPageFragment.newInstance(position, workflowId, pageInfos.get(position).getDocumentId(), pageInfos.get(position).getPage(), pageFields.get(position + 1));
            fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
        }

        return fragment;
    }

    public Fragment getExistingFragment(int position) {
        WeakReference<Fragment> ref = fragmentRefs.get(position);
        return (ref == null) ? null : ref.get();
    }

    // -2 is POSITION_NONE: pages are always recreated
    @Override
    public int getItemPosition(Object object) {
        return -2;
    }
}
