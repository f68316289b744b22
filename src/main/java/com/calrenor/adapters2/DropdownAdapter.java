/*
 * Binds a list of strings to a spinner, with different styling for the open list and the collapsed
 * field. Both paths go through bindView with the spinnerItem layout, so the resource id given to
 * the constructor is not used by these overrides.
 */
package com.calrenor.adapters2;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calrenor.appstate.SessionManager;
import com.calrenor.common.LayoutIds;
import com.calrenor.sdk.activities.BaseActivity;

import java.util.List;

public class DropdownAdapter extends ArrayAdapter{

    private BaseActivity activity;
    private List<String> items;

    public DropdownAdapter(BaseActivity baseActivity, int textViewResourceId, List itemsList){
        super(baseActivity, textViewResourceId, itemsList);
        items = itemsList;
        activity = baseActivity;
    }

    /**
     * Reuses the given view when there is one, otherwise inflates the layout. Each call then sets
     * the text and the colors for the chosen mode.
     */
    private View bindView(int position, View view, ViewGroup parent, int layout, boolean isDropDown){

        if(view != null){
            view = (TextView)view;
        } else {
            LayoutInflater inflater = LayoutInflater.from(activity);
            view = (TextView)inflater.inflate(layout, parent, false);
        }
        ((TextView)view).setText(items.get(position));
        if(isDropDown){
            ((TextView)view).setTextColor(Color.BLACK);
            ((TextView)view).setBackgroundColor(Color.WHITE);
        } else {
            ((TextView)view).setTextColor(SessionManager.getSecondaryColor());
        }
        return view;
    }

    // for dropdown view
    @Override
    public View getDropDownView( int position, View view, ViewGroup parent) {
        return bindView(position, view, parent, LayoutIds.spinnerItem, true);
    }

    // for normal view
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int spinPosition ;

        if (parent instanceof AdapterView<?>) {
            AdapterView<?> adapterView = (AdapterView<?>) parent;
            // The collapsed field always shows the spinner's selected entry rather than the
            // position passed in. Outside an AdapterView, the given position is used instead.
            spinPosition = adapterView.getSelectedItemPosition();
        }else {
            spinPosition = position;
        }
        return bindView(spinPosition, view, parent, LayoutIds.spinnerItem, false);
    }
}
