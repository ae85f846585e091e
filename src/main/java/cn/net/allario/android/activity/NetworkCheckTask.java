package cn.net.allario.android.activity;

import cn.net.allario.android.appsdk.open.iface.IEventTaskRun;

/**
 * 网络检查任务
 */
final class NetworkCheckTask implements IEventTaskRun {

    final IndexActivity activity;

    NetworkCheckTask(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void doTask(String eventId) {
        // While offline it does nothing and the task stays pending. Once connected it finishes
        // itself and resumes the queue.
        if (activity.getNetworkMode() > 0) {
            activity.finishEventTask(eventId);
            activity.continueEventTask();
        }
    }
}
