/*
 * Runs keyed tasks one at a time in priority order on a Handler. The Handler is bound to the
 * looper of the thread that creates the queue. startTasks picks the task with the lowest priority
 * number, using list order within a priority, marks it START and posts a single tick after its
 * delay; the tick calls its runner with the key. The only state this class writes is START. Other
 * code sets a task's public state to FINISH, ERROR, RETRY or SLEEP and then calls startTasks again
 * to remove, restart, requeue or set aside that task. While the current task is START, startTasks
 * does nothing.
 */
package cn.net.allario.android.appsdk.event;

import android.content.Context;
import android.os.Handler;

import cn.net.allario.android.appsdk.util.CommonUtils;
import cn.net.allario.android.appsdk.open.iface.IEventTaskRun;

import java.util.ArrayList;
import java.util.List;

public final class EventTaskQueue {

	public String key = "";

	/**
	 * Insertion order matters: pickNextTask takes the earliest task in the list among those with
	 * equal priority.
	 */
	public List<EventTask> tasks = new ArrayList<>();
	/**
	 * The task being run. When it is null, the next startTasks call picks a new one.
	 */
	EventTask current = null;

	/** 定时任务 */
	Handler handler = new Handler();
	/**
	 * Posted once per start or restart and not reposted by itself. It calls the runner only while
	 * the current task is still START; otherwise it removes its own pending callbacks. Any
	 * exception, including one thrown by the runner, is swallowed.
	 */
	Runnable tickRunnable = new Runnable() {
		@Override
		public final void run() {
			try {
				new StringBuilder("currEventTask:").append(current.toString());
				if (current == null || current.state != EventTask.EVENT_STATE_START) {
					handler.removeCallbacks(this);
					return;
				}
				if (current.state == EventTask.EVENT_STATE_START) {
					current.runner.doTask(current.key);
				}
			} catch (Exception e) {
			}
		}
	};

	/** 暂停任务 */
	public boolean paused = false;

	/**
	 * The queue key is built from the class of the given context, not from the context object.
	 */
	public EventTaskQueue(Context context) {
		this.key = CommonUtils.buildLogTag("", context.getClass());
	}

	/** 判断任务队列是否存在指定任务 */
	private boolean containsTask(final String key) {
		// A key that CommonUtils.notEmpty rejects is reported as absent, so such keys are never
		// treated as duplicates.
		try {
			if (CommonUtils.notEmpty(key)) {
				for (EventTask task : tasks) {
					if (key.equals(task.key)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/** 添加任务到任务队列 */
	public final boolean addTask(final String key, int priority, IEventTaskRun runner) {
		// Rejects a priority outside 0..32 inclusive, a null runner, or a key already queued.
		// Example: priority 33 returns false and nothing is added. New tasks go to the tail in
		// NONE state and are not started until startTasks is called.
		try {
			if (!(priority >= 0 && priority <= EventTask.PRIORITY_MAX_VALUE) || runner == null
					|| containsTask(key)) {
				return false;
			}
			EventTask item = new EventTask(key, priority, runner);
			this.tasks.add(item);
			new StringBuilder("addEventTask:").append(item.toString());
			return true;
		} catch (Exception e) {
		}
		return false;
	}
	
	/** 添加任务到任务队列 * */
	public final boolean addTaskWithDelay(final String key, int priority, IEventTaskRun runner, int smits) {
		// Same checks as addTask, but the task waits smits milliseconds before its first tick
		// instead of 100.
		try {
			if (!(priority >= 0 && priority <= EventTask.PRIORITY_MAX_VALUE) || runner == null
					|| containsTask(key)) {
				return false;
			}
			EventTask item = new EventTask(key, priority, runner, smits);
			this.tasks.add(item);
			new StringBuilder("addEventTask:").append(item.toString());
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/** 删除任务 */
	private void removeTask(final String key) {
		try {
			if (CommonUtils.notEmpty(key)) {
				for (EventTask item : tasks) {
					if (key.equals(item.key)) {
						// Returns right after the removal so the for-each iterator is not advanced
						// over the modified list. Only the first task with the key is removed.
						this.tasks.remove(item);
						new StringBuilder("removeEventTask:").append(item.toString());
						return;
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/** 找到下一个任务 */
	private EventTask pickNextTask() {
		try {
			EventTask nextTask = null;
			if (!this.tasks.isEmpty()) {
				// The labelled break leaves both loops on the first match. Example: tasks [A p2, B
				// p1 SLEEP, C p1] yields C. FINISH and ERROR tasks can be picked too, which
				// startTasks handles by state.
				Label:
				for (int i = 0; i <= EventTask.PRIORITY_MAX_VALUE; i++) {
					for (EventTask item : tasks) {
						if (item.priority == i && item.state != EventTask.EVENT_STATE_SLEEP) {
							nextTask = item; // 按队列顺序
							break Label;
						}
					}
				}
			}
			return nextTask;
		} catch (Exception e) {
		}
		return null;
	}

	/** 启动下一个任务, 递归调用 */
	public final void startTasks() {
		// While paused, nothing is picked or dropped, but an already posted tick still fires.
		if (this.paused) {
			return;
		}
		try {
			if (current == null) { // 当前没有在执行任务
				EventTask next = pickNextTask();
				if (next != null) {
					switch (next.state) {
					// Fresh task: marked START and made current. Any pending tick is removed first
					// so only one is queued.
					case EventTask.EVENT_STATE_NONE: // 空闲->启动->开始
						new StringBuilder("--startEventTask: start = ").append(next.toString());
						next.state = EventTask.EVENT_STATE_START;
						current = next;
						handler.removeCallbacks(tickRunnable);
						handler.postDelayed(tickRunnable, current.delayMs);
						break;
					// A START task with no current one is adopted without scheduling a new tick.
					case EventTask.EVENT_STATE_START: // 运行->丢失->继续
						new StringBuilder("--startEventTask: lost curr = ").append(next.toString());
						current = next;
						break;
					// A task left in RETRY or ERROR is started again with its own delay, just like
					// a fresh task.
					case EventTask.EVENT_STATE_RETRY: // 失败->重试->重启
					case EventTask.EVENT_STATE_ERROR: // 出错->重试->重启
						new StringBuilder("--startEventTask: fail restart = ").append(next.toString());
						next.state = EventTask.EVENT_STATE_START;
						current = next;
						handler.removeCallbacks(tickRunnable);
						handler.postDelayed(tickRunnable, current.delayMs);
						break;
					// A finished task found by the picker is dropped, and the recursive call looks
					// for the next one.
					case EventTask.EVENT_STATE_FINISH: // 完成->删除->下一个
						new StringBuilder("--startEventTask: remove finished = ").append(next.toString());
						tasks.remove(next);
						startTasks();
						break;
					}
				}
			} else { // 当前正在执行任务
				new StringBuilder("++startEventTask: curr = ").append(current.toString());
				// NONE and START have no case here, so a running task blocks all others until its
				// state changes.
				switch (current.state) {
					// The task stays in the list as ERROR. If it still has the lowest priority
					// number, the recursive call picks it and restarts it at once.
					case EventTask.EVENT_STATE_ERROR: // 出错->下一个
						new StringBuilder("--startEventTask: curr fail then next = ").append(current.toString());
						handler.removeCallbacks(tickRunnable);
						current = null;
						startTasks();
						break;
					// Moving the task to the tail lets other tasks of the same priority go before
					// it. It remains RETRY, so it is restarted when the picker next reaches it.
					case EventTask.EVENT_STATE_RETRY: // 失败->移到尾部->下一个
						new StringBuilder("--startEventTask: curr fail then tail = ").append(current.toString());
						handler.removeCallbacks(tickRunnable);
						if (current != null) {
							try {
								if (tasks.contains(current)) {
									tasks.remove(current);
									tasks.add(current);
								}
							} catch (Exception e) {
							}
						}
						current = null;
						startTasks();
						break;
					// The task stays queued, but the picker skips it until its state is changed
					// from SLEEP.
					case EventTask.EVENT_STATE_SLEEP: // 休眠->下一个
						new StringBuilder("--startEventTask: curr sleep = ").append(current.toString());
						handler.removeCallbacks(tickRunnable);
						current = null;
						startTasks();
						break;
					// Removed by key before current is cleared, because removeTask needs
					// current.key.
					case EventTask.EVENT_STATE_FINISH: // 完成->删除->下一个
						removeTask(current.key);
						handler.removeCallbacks(tickRunnable);
						new StringBuilder("--startEventTask: curr finish = ").append(current.toString());
						current = null;
						startTasks();
						break;
				}
			}
		} catch (Exception e) {
		}
	}
}
