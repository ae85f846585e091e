/*
 * Callback that runs a task for a given event string.
 */
package cn.net.allario.android.appsdk.open.iface;

public interface IEventTaskRun {
    void doTask(final String evt);
}
