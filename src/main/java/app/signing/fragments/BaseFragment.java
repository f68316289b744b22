package app.signing.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.fenmevex.sdk.activities.ThemedActivity;

/**
 * Base of the pending-authorisation screen's fragments: keeps the host activity and lets each
 * fragment find its views and wire its buttons once the view exists.
 */
public abstract class BaseFragment extends Fragment {

    protected ThemedActivity activity;

    public abstract void bindViews(View view);

    public abstract void initButtons(View view);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (ThemedActivity) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        initButtons(view);
    }
}
