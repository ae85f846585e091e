/*
 * Base AppCompatActivity with a toolbar, options-menu wiring, a cached network type, soft-keyboard
 * helpers and tag-based fragment management. setContentView(int, String, String) must be called to
 * bind the toolbar; until then every toolbar and menu method does nothing. onCreate fetches the
 * InputMethodManager that hideSoftInput uses. The menu callbacks act only when the toolbar, a menu
 * resource id above 0 and a listener from setToolBarMenu are all present. The fragment methods
 * commit with commitAllowingStateLoss and, except for a null tagFrom, report failure by returning
 * false rather than throwing.
 */
package cn.net.allario.android.appsdk.base;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.net.allario.android.appsdk.R;
import cn.net.allario.android.appsdk.util.CommonUtils;
import cn.net.allario.android.appsdk.util.DeviceUtils2;
import cn.net.allario.android.appsdk.open.iface.OnToolbarMenuListener;
import cn.net.allario.android.appsdk.open.iface.OnToolbarNavListener;
import cn.net.allario.android.appsdk.open.utils.StringUtils;

import java.lang.reflect.Method;

/**
 * ClassName: SdkCoreActivity<br/>
 * function: activity基类: 包含Toolbar, InputMethodManager及fragment管理<br/>
 */
public abstract class SdkCoreActivity extends AppCompatActivity {

	// ToolBar
	private Toolbar mToolBar = null;
	// Toolbar - Menu
	private int menuResId = 0;
	/**
	 * Used only together with menuResId; with either unset, the menu callbacks fall through to the
	 * defaults.
	 */
	private OnToolbarMenuListener mOnToolbarMenu = null;
	// network_mode 0:无网络
	private int network_mode = 0;

	/**
	 * setToolBarTitle:(设置Toolbar标题).<br/>
	 */
	public void setToolBarTitle(String titletxt) {
		if (mToolBar != null) {
			// A null or empty title is set as "", which clears any earlier title.
			if (CommonUtils.notEmpty(titletxt)) {
				mToolBar.setTitle(titletxt);
			} else {
				mToolBar.setTitle("");
			}
		}
	}

	/**
	 * setToolBarVisible:(设置Toolbar显示/隐藏).<br/>
	 */
	public void setToolBarVisible(boolean visible) {
		if (mToolBar != null) {
			if (visible) {
				mToolBar.setVisibility(View.VISIBLE);
			} else {
				mToolBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * setToolBarSubTitle:(设置Toolbar子标题).<br/>
	 */
	public void setToolBarSubTitle(String subTtietxt) {
		if (mToolBar != null) {
			if (CommonUtils.notEmpty(subTtietxt)) {
				mToolBar.setSubtitle(subTtietxt);
			} else {
				mToolBar.setSubtitle("");
			}
		}
	}

	/**
	 * setToolBarNav:(设置Toolbar导航事件).<br/>
	 */
	public void setToolBarNav(final OnToolbarNavListener navListener) {
		// The back icon is installed only when a listener is given; exceptions thrown by the
		// listener are swallowed, so a click never crashes the activity.
		if ((mToolBar != null) && (navListener != null)) {
			mToolBar.setNavigationIcon(R.drawable.btn_back);
			mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					try {
						navListener.onNavButtonClick();
					} catch (Exception e) {
					}
				}
			});
		}
	}

	/**
	 * setToolBarMenu:(设置Toolbar菜单).<br/>
	 */
	public void setToolBarMenu(int _menuResId, OnToolbarMenuListener _onToolbarMenu) {
		// Only stores the values; they take effect the next time onCreateOptionsMenu runs.
		this.menuResId = _menuResId;
		mOnToolbarMenu = _onToolbarMenu;
	}

	/**
	 * checkNetwork:(网络是否可用).<br/>
	 */
	public boolean checkNetwork(boolean _check) {
		// With _check true, the network type is queried and cached; with false, the cached value
		// is returned. Any type above 0 counts as available, so the initial 0 reads as no network
		// until a check runs.
		if (_check) {
			this.network_mode = DeviceUtils2.getNetworkType(this);
		}
		return (this.network_mode > 0);
	}

	/**
	 * getNetworkMode:(获取当前记录的网络类型).<br/>
	 */
	public int getNetworkMode() {
		return this.network_mode;
	}

	/**
	 * setNetworkMode:(设置当前的网络类型).<br/>
	 */
	public void setNetworkMode(int _network_mode) {
		this.network_mode = _network_mode;
	}

	/**
	 * inputMethodManager:(编辑框软键盘管理).<br/>
	 */
	private InputMethodManager inputMethodManager;

	/**
	 * hideSoftInput:(隐藏软键盘).
	 */
	public void hideSoftInput() {
		try {
			// Hides only when the manager is active and a view has focus. If called before
			// onCreate, the null manager throws and the catch makes it a no-op.
			if (inputMethodManager.isActive() && (getCurrentFocus() != null)) {
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * showSoftInput:(对指定输入填写框显示键盘).<br/>
	 * <li>延迟 998 毫秒后执行
	 */
	public void showSoftInput(final View _view) {
		try {
			// Runs 998 ms later on the main thread, which alone may change focus.
			_view.postDelayed(new Runnable() {
				@Override
				public final void run() {
					// The focusable flags are set first so that requestFocus succeeds even on a
					// view that was not focusable.
					_view.setFocusable(true);
					_view.setFocusableInTouchMode(true);
					_view.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) _view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(_view, 0);
				}
			}, 998);
		} catch (Exception ce) {
		}
	}

	/*-------------------------------------------------->>Override
	 * <<------------------------------------------------*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public void setContentView(int layoutResID, String titletxt, String subTitletxt) {
		super.setContentView(layoutResID);
		// The layout must contain R.id.toolbar_common. Without it mToolBar stays null, and title,
		// subtitle, visibility, navigation and menu calls do nothing.
		this.mToolBar = (Toolbar) this.findViewById(R.id.toolbar_common);
		if (mToolBar != null) {
			mToolBar.setTitleTextAppearance(this, R.style.ToolbarTitle);
			mToolBar.setSubtitleTextAppearance(this, R.style.ToolbarSubTitle);
			setToolBarTitle(titletxt);
			setToolBarSubTitle(subTitletxt);
			// Registering the toolbar as the support action bar sends the options menu inflated
			// below onto this toolbar.
			this.setSupportActionBar(mToolBar);
		}
	}

	/**
	 * addFragment:(add指定fragment的视图到activity).
	 * <li>add默认显示fragment视图
	 * <li>add存在性检测，防止重复添加
	 */
	public boolean addFragment(int containerViewId, Fragment fg, String tag, boolean hideFirst) {
		try {
			// Returns false for a 0 container id, a null fragment or an empty tag.
			if ((containerViewId == 0) || (fg == null) || StringUtils.isEmpty(tag)) {
				return false;
			}
			FragmentManager fgMgr = getFragmentManager();
			FragmentTransaction fgt = fgMgr.beginTransaction();
			// add存在性检测，防止重复添加
			Object obj = fgMgr.findFragmentByTag(tag);
			// If the tag already exists, nothing is added but true is still returned, so true
			// means present, not newly added.
			if (null == obj) {
				fgt.add(containerViewId, fg, tag);
				if (hideFirst) {
					// Hiding in the same transaction as the add means the fragment is never shown.
					fgt.hide(fg);
				}
				fgt.commitAllowingStateLoss();
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * removeFragment:(从activity移除指定fragment).
	 * <li>remove存在性检测，防止重复移除
	 */
	public void removeFragment(int containerViewId, String tag) {
		try {
			if ((containerViewId == 0) || StringUtils.isEmpty(tag)) {
				return;
			}
			FragmentManager fgMgr = getFragmentManager();
			FragmentTransaction fgt = fgMgr.beginTransaction();
			// remove存在性检测，防止重复移除
			Fragment obj = fgMgr.findFragmentByTag(tag);
			// An unknown tag is a no-op.
			if (obj != null) {
				fgt.remove(obj);
				fgt.commitAllowingStateLoss();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * showFragment:(显示指定的fragment).
	 * <li>add存在检测，功能区分: 未添加则添加，已添加则显示
	 */
	public boolean showFragment(int containerViewId, String tag) {
		try {
			FragmentManager fgMgr = getFragmentManager();
			FragmentTransaction fgt = fgMgr.beginTransaction();
			// 显示
			Fragment obj = fgMgr.findFragmentByTag(tag);
			// An unknown tag returns false. A fragment found by tag but not added is added to the
			// container instead of shown.
			if (obj != null) {
				if (obj.isAdded()) {
					fgt.show(obj).commitAllowingStateLoss();
				} else {
					fgt.add(containerViewId, obj).commitAllowingStateLoss();
				}
				return true;
			}
		} catch (Exception ce) {
		}
		return false;
	}

	/**
	 * switchFragment:(切换指定的fragment).
	 * <li>add存在检测，功能区分: 未添加则添加，已添加则显示; 隐藏并不删除
	 */
	public boolean switchFragment(int containerViewId, String tagFrom, String tagTo) {
		// 非法性检测，同一fragment不可操作
		if (tagFrom.equals(tagTo)) {
			// tagFrom must not be null: this equals call runs outside the try and would throw. An
			// empty tagFrom is allowed and means nothing is hidden, so ("", "b") just shows or
			// adds b.
			return false;
		}
		try {
			FragmentManager fgMgr = getFragmentManager();
			FragmentTransaction fgt = fgMgr.beginTransaction();
			// 显示 - 切换
			Fragment objFrom = null;
			if (StringUtils.isNotEmpty(tagFrom)) {
				objFrom = fgMgr.findFragmentByTag(tagFrom);
			}
			Fragment objTo = fgMgr.findFragmentByTag(tagTo);
			if (objTo != null) {
				if (objTo.isAdded()) {
					if (objFrom != null) {
						// Hide keeps the old fragment in the manager, so switching back to its tag
						// later still finds it.
						fgt.hide(objFrom).show(objTo).commitAllowingStateLoss();
					} else {
						fgt.show(objTo).commitAllowingStateLoss();
					}
				} else {
					if (objFrom != null) {
						fgt.hide(objFrom).add(containerViewId, objTo).commitAllowingStateLoss();
					} else {
						fgt.add(containerViewId, objTo).commitAllowingStateLoss();
					}
				}
				return true;
			}
		} catch (Exception ce) {
		}
		return false;
	}

	/**
	 * replaceFragment:(替换指定的fragment).
	 * <li>add存在检测，功能区分: 未添加则添加，已添加则显示; 原fragment被移除
	 */
	public boolean replaceFragment(int containerViewId, String tagFrom, String tagTo) {
		// 非法性检测，同一fragment不可操作
		if (tagFrom.equals(tagTo)) {
			return false;
		}
		try {
			FragmentManager fgMgr = getFragmentManager();
			FragmentTransaction fgt = fgMgr.beginTransaction();
			// 显示 - 替换
			Fragment objFrom = null;
			if (StringUtils.isNotEmpty(tagFrom)) {
				objFrom = fgMgr.findFragmentByTag(tagFrom);
			}
			Fragment objTo = fgMgr.findFragmentByTag(tagTo);
			if (objTo != null) {
				if (objTo.isAdded()) {
					if (objFrom != null) {
						// Remove discards the old fragment, so a later call that targets its tag
						// finds nothing and returns false.
						fgt.remove(objFrom).show(objTo).commitAllowingStateLoss();
					} else {
						fgt.show(objTo).commitAllowingStateLoss();
					}
				} else {
					if (objFrom != null) {
						fgt.remove(objFrom).add(containerViewId, objTo).commitAllowingStateLoss();
					} else {
						fgt.add(containerViewId, objTo).commitAllowingStateLoss();
					}
				}
				return true;
			}
		} catch (Exception ce) {
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates only when all three conditions hold; otherwise no menu items are added here.
		if ((mToolBar != null) && (menuResId > 0) && (mOnToolbarMenu != null)) {
			getMenuInflater().inflate(menuResId, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if ((mToolBar != null) && (menuResId > 0) && (mOnToolbarMenu != null)) {
			try {
				mOnToolbarMenu.onMenuSelected(item);
			} catch (Exception e) {
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected boolean onPrepareOptionsPanel(View view, Menu menu) {
		// showHide Icons
		if ((menu != null) && (menu.getClass() == MenuBuilder.class)) {
			try {
				Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
				m.setAccessible(true);
				m.invoke(menu, true);
			} catch (Exception e) {
			}
		}
		return super.onPrepareOptionsPanel(view, menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if ((mToolBar != null) && (menuResId > 0) && (mOnToolbarMenu != null)) {
			try {
				mOnToolbarMenu.onMenuChanged(menu);
			} catch (Exception e) {
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	// OnKeyDown
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key opens the toolbar overflow when a listener is set, and consumes the key
		// only if it opened. Every other case falls through to the default handling.
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				// menu
				if ((mToolBar != null) && (mOnToolbarMenu != null)) {
					// showOverflowMenu
					if (mToolBar.showOverflowMenu()) {
						return true;
					}
				}
		}
		return super.onKeyDown(keyCode, event);
	}
}
