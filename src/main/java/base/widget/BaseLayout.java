package base.widget;

import android.widget.FrameLayout;

import com.calrenor.common.AppContext;

/**
 * Frame layout on the application context, for subclasses built without a context.
 */
public class BaseLayout extends FrameLayout {

    public BaseLayout() {
        super(AppContext.getContext());
    }
}
