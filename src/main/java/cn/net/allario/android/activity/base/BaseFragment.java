/*
 * Base fragment that reuses one root view, binds it with ButterKnife and forwards dialogs and
 * navigation to its host BaseActivity. initViews, loadData, releaseResources, onShow and onHide
 * run with exceptions swallowed. Messages go to an optional FragmentCallback.
 */
package cn.net.allario.android.activity.base;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.net.allario.android.appsdk.open.utils.StringUtils;

import java.util.HashMap;

/**
 * Inflates its root view once, binds it again after the view is destroyed, and reuses it on later
 * onCreateView calls. loadData runs on every onCreateView.
 */
public abstract class BaseFragment extends Fragment {
	protected String logTag;
	protected View rootView;
	/**
	 * Set only in the first onCreateView, so the openActivity methods need a created view; the
	 * host must be a BaseActivity or the cast throws.
	 */
	public BaseActivity baseActivity;
	public FragmentCallback callback;
    /**
     * True only after initViews returned without throwing; onShow waits for it.
     */
    private boolean created = false;
    private Unbinder unbinder;
    /**
     * Keeps bind and unbind paired across repeated view cycles.
     */
    private boolean viewBound;

	public BaseFragment() {
		this.logTag = StringUtils.makeLogTag("", this.getClass());
	}

	protected abstract int getLayoutId();
	protected abstract void initViews();
	protected abstract void loadData();
    protected abstract void onShow();
    protected abstract void onHide();
    protected abstract void releaseResources();

    public final void dispatchMessage(String action) {
		if (null != callback) {
			callback.onMessage(action);
		}
	}
	
	public final void dispatchMessage(String action, HashMap<String, Object> args) {
		if (null != callback) {
			callback.onMessage(action, args);
		}
	}

    public final void openActivity(Class<?> pClass) {
        Intent intent = new Intent(baseActivity, pClass);
        baseActivity.startActivity(intent);
    }

    protected final void openActivityWithExtra(Class<?> pClass, String name, String value) {
        Intent intent = new Intent(baseActivity, pClass);
        intent.putExtra(name, value);
        baseActivity.startActivity(intent);
    }

    public final void showWaitingDialog(String message) {
        if ((!StringUtils.isEmpty(message)) && (baseActivity != null)) {
            try {
                baseActivity.showWaitingDialog(message);
            } catch (Exception ignored) {
            }
        }
    }

    public final void dismissWaitingDialog() {
        if (baseActivity != null) {
            try {
                baseActivity.dismissWaitingDialog();
            } catch (Exception ignored) {
            }
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (null == rootView) {
			rootView = inflater.inflate(this.getLayoutId(), container, false);
            baseActivity = (BaseActivity) getActivity();
            unbinder = ButterKnife.bind(this, rootView);
            viewBound = true;

            try {
                initViews();
                created = true;
            } catch (Exception ignored) {
            }
		} else if (!viewBound) {
            unbinder = ButterKnife.bind(this, rootView);
            viewBound = true;
        }

        try {
            loadData();
        } catch (Exception ignored) {
        }

		return rootView;
	}

	@Override
	public void onDestroyView() {
        try {
            releaseResources();
        } catch (Exception ignored) {
        }

        // The root view is detached after unbinding because a view that still has a parent cannot
        // be added to a new container on the next onCreateView.
        if (viewBound) {
            unbinder.unbind();
            viewBound = false;
        }

		((ViewGroup) rootView.getParent()).removeView(rootView);
		super.onDestroyView();
	}

    @Override
    public void onHiddenChanged(boolean hidden) {
        try {
            if (hidden) {
                onHide();
            } else if (created) {
                onShow();
            }
        } catch (Exception ignored) {
        }

        super.onHiddenChanged(hidden);
    }
}
