/*
 * A unit of work for EventTaskQueue: a key, a priority where smaller numbers run first, a delay
 * before its runner is called, and a public state code the queue switches on. Its state starts at
 * EVENT_STATE_NONE, and nothing here changes it afterwards.
 */
package cn.net.allario.android.appsdk.event;

import cn.net.allario.android.appsdk.open.iface.IEventTaskRun;

public final class EventTask {

	public String key = "";      // 任务KEY

	int priority = 0;        // 优先级，数越小越优先
	int delayMs = 100;       // 定时延迟时间
	public int state = 0; // 任务状态

	IEventTaskRun runner = null;  // 执行体

	/**
	 * Uses the default 100 ms delay. The other constructor takes the delay in milliseconds.
	 */
	public EventTask(final String key, int pri, IEventTaskRun r) {
		this.key = key;
		this.priority = pri;
		this.runner = r;
		this.delayMs = 100;
		this.state = EVENT_STATE_NONE;
	}
	
	public EventTask(final String key, int pri, IEventTaskRun r, int smits) {
		this.key = key;
		this.priority = pri;
		this.runner = r;
		this.delayMs = smits;
		this.state = EVENT_STATE_NONE;
	}
	
	/** 优先级最大值 */
	public final static int PRIORITY_MAX_VALUE = 32;
	
	/** 任务状态，默认0 */
	public final static int EVENT_STATE_NONE   = 0; // 0,等待
	/**
	 * The queue moves a task into START when it schedules it. The remaining codes are only read by
	 * the queue, which reacts to them on its next startTasks call.
	 */
	public final static int EVENT_STATE_START  = 1; // 1,开始
	public final static int EVENT_STATE_FINISH = 2; // 2,完成任务
	public final static int EVENT_STATE_ERROR  = 3; // 3,出错任务
	public final static int EVENT_STATE_RETRY  = 4; // 4,重试任务
	/**
	 * The queue's picker skips SLEEP tasks, so they stay queued but are never chosen.
	 */
	public final static int EVENT_STATE_SLEEP  = 5; // 5,等待任务
	
	@Override
	public final String toString() {
		return this.key + "[" + this.priority + "](" + this.state + ")";
	}

}
