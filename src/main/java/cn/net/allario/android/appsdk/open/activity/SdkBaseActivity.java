/*
 * Base activity that adds abstract network callbacks and a keyed event-task API on top of
 * SdkCoreActivity. checkNetwork reports its result to onNetworkOK or onNetworkFail, and
 * setContentView seeds the network mode from DeviceUtils after the layout is set. The task methods
 * all drive one EventTaskQueue created in onCreate. Callers add tasks and start them, then change
 * a task's state code by key. Every such state change, even one for an unknown key, ends by
 * calling startTasks so the queue can move on. Most other overrides forward unchanged to
 * SdkCoreActivity.
 */
package cn.net.allario.android.appsdk.open.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import cn.net.allario.android.appsdk.base.SdkCoreActivity;
import cn.net.allario.android.appsdk.event.EventTask;
import cn.net.allario.android.appsdk.event.EventTaskQueue;
import cn.net.allario.android.appsdk.util.CommonUtils;
import cn.net.allario.android.appsdk.open.iface.IEventTaskRun;
import cn.net.allario.android.appsdk.open.iface.OnToolbarMenuListener;
import cn.net.allario.android.appsdk.open.iface.OnToolbarNavListener;
import cn.net.allario.android.appsdk.open.utils.DeviceUtils;
import cn.net.allario.android.appsdk.open.utils.StringUtils;

public abstract class SdkBaseActivity extends SdkCoreActivity {

    /**
     * Built from the runtime class, so each subclass logs under its own name rather than under
     * this base class.
     */
    protected String TAG = StringUtils.makeLogTag("", this.getClass());
    /**
     * Null until onCreate runs; before that, addEventTask, startEventTask and the pause/continue
     * methods would throw NullPointerException, while the key-based state methods swallow it in
     * their catch blocks.
     */
    private EventTaskQueue eventHelper;

    protected abstract void onNetworkOK();

    protected abstract void onNetworkFail();

    @Override
    public boolean checkNetwork(boolean showTip) {
        // The superclass result is returned unchanged; an exception thrown by either callback is
        // swallowed so the caller still gets it.
        boolean available = super.checkNetwork(showTip);
        try {
            if (available) {
                onNetworkOK();
            } else {
                onNetworkFail();
            }
        } catch (Exception ex) {

        }
        return available;
    }

    @Override
    public int getNetworkMode() {
        return super.getNetworkMode();
    }

    @Override
    public void setNetworkMode(int networkMode) {
        super.setNetworkMode(networkMode);
    }

    @Override
    public void setToolBarTitle(String title) {
        super.setToolBarTitle(title);
    }
    @Override
    public void setToolBarVisible(boolean visible) {
        super.setToolBarVisible(visible);
    }
    @Override
    public void setToolBarSubTitle(String subTitle) {
        super.setToolBarSubTitle(subTitle);
    }
    
    /**
     * 设置导航事件的事件处理器
     */
    @Override
    public void setToolBarNav(OnToolbarNavListener onToolbarNavListener) {
        super.setToolBarNav(onToolbarNavListener);
    }
    
    /**
     * 设置菜单项事件的事件处理器
     */
    @Override
    public void setToolBarMenu(int menuResId, OnToolbarMenuListener onToolbarMenuListener) {
        super.setToolBarMenu(menuResId, onToolbarMenuListener);
    }
    
    /**
     * Returns the queue's addTask result; nothing here calls startTasks, so startEventTask or a
     * later state change must follow.
     */
    protected boolean addEventTask(String key, int redoMax, IEventTaskRun iEventTaskRun) {
        return eventHelper.addTask(key, redoMax, iEventTaskRun);
    }

    public boolean addEventTask(String key, int redoMax, IEventTaskRun iEventTaskRun, int dlySecond) {
        return eventHelper.addTaskWithDelay(key, redoMax, iEventTaskRun, dlySecond);
    }

    /**
     * This is the explicit start after adding tasks; the key-based state methods below also call
     * startTasks themselves.
     */
    protected void startEventTask() {
        eventHelper.startTasks();
    }

    public void pauseEventTask() {
        // Only sets the flag; unlike continueEventTask it does not call startTasks.
        eventHelper.paused = true;
    }

    public void continueEventTask() {
        eventHelper.paused = false;
        eventHelper.startTasks();
    }

    public void finishEventTask(String key) {
        try {
            // Only the first task whose key matches is changed, because of the break. A null or
            // empty key, or an empty list, skips the search, but startTasks still runs. finish,
            // fail, retry and sleep differ only in the code written: 2, 4, 3 and 5.
            if (CommonUtils.notEmpty(key) && !eventHelper.tasks.isEmpty()) {
                for (EventTask task : eventHelper.tasks) {
                    if (key.equals(task.key)) {
                        task.state = 2;
                        break;
                    }
                }
            }
            eventHelper.startTasks();
        } catch (Exception ex) {

        }
    }

    protected void failEventTask(String key) {
        try {
            if (CommonUtils.notEmpty(key) && !eventHelper.tasks.isEmpty()) {
                for (EventTask task : eventHelper.tasks) {
                    if (key.equals(task.key)) {
                        task.state = 4;
                        break;
                    }
                }
            }
            eventHelper.startTasks();
        } catch (Exception ex) {

        }
    }

    public void retryEventTask(String key) {
        try {
            if (CommonUtils.notEmpty(key) && !eventHelper.tasks.isEmpty()) {
                for (EventTask task : eventHelper.tasks) {
                    if (key.equals(task.key)) {
                        task.state = 3;
                        break;
                    }
                }
            }
            eventHelper.startTasks();
        } catch (Exception ex) {

        }
    }

    public void sleepEventTask(String key) {
        try {
            if (CommonUtils.notEmpty(key) && !eventHelper.tasks.isEmpty()) {
                for (EventTask task : eventHelper.tasks) {
                    if (key.equals(task.key)) {
                        task.state = 5;
                        break;
                    }
                }
            }
            eventHelper.startTasks();
        } catch (Exception ex) {

        }
    }

    public void wakeEventTask(String key) {
        try {
            if (CommonUtils.notEmpty(key) && !eventHelper.tasks.isEmpty()) {
                for (EventTask task : eventHelper.tasks) {
                    if (key.equals(task.key)) {
                        // 只唤醒处于休眠状态的任务
                        if (task.state == 5) {
                            // A matching task in any other state keeps its code, and the search
                            // still stops at that first match.
                            task.state = 0;
                        }
                        break;
                    }
                }
            }
            eventHelper.startTasks();
        } catch (Exception ex) {

        }
    }

    public void showToast(String msg) {
        DeviceUtils.showToast(this, msg);
    }

    @Override
    public void hideSoftInput() {
        super.hideSoftInput();
    }

    @Override
    public void showSoftInput(View edit) {
        super.showSoftInput(edit);
    }

    @Override
    public boolean addFragment(int containerId, Fragment toFragment, String toTag, boolean hidePrevious) {
        return super.addFragment(containerId, toFragment, toTag, hidePrevious);
    }

    @Override
    public void removeFragment(int containerId, String fragmentTag) {
        super.removeFragment(containerId, fragmentTag);
    }

    @Override
    public boolean showFragment(int containerId, String fragmentTag) {
        return super.showFragment(containerId, fragmentTag);
    }

    @Override
    public boolean switchFragment(int containerId, String fromTag, String toTag) {
        return super.switchFragment(containerId, fromTag, toTag);
    }

    @Override
    public boolean replaceFragment(int containerId, String toTag, String orgTag) {
        return super.replaceFragment(containerId, toTag, orgTag);
    }

    @Override
    public void setContentView(int layoutResId, String title, String subTitle) {
        super.setContentView(layoutResId, title, subTitle);
        // Runs after the layout is set and uses the application context; the mode comes from
        // DeviceUtils.getNetWork and checkNetwork is not called, so the onNetwork callbacks do not
        // fire here.
        setNetworkMode(DeviceUtils.getNetWork(this.getApplicationContext()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate, so any task call made during super.onCreate or before it
        // finds eventHelper still null.
        eventHelper = new EventTaskQueue(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
