package cn.net.allario.android.appsdk.open.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh container used by the list screens; behaves as SwipeRefreshLayout.
 */
public class ExSwipeRefreshLayout extends SwipeRefreshLayout {

    public ExSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ExSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
