/*
 * An AsyncTask that keeps its target only through a WeakReference, so the task adds no strong
 * reference of its own. runInBackground and onTaskResult receive the target looked up at that
 * moment, which is null once it has been collected.
 */
package cn.net.allario.android.activity.base;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class WeakAsyncTask<Params, Progress, Result, WeakTarget> extends
		AsyncTask<Params, Progress, Result> {
	protected WeakReference<WeakTarget> weakTarget;

	public WeakAsyncTask(WeakTarget target) {
		this.weakTarget = new WeakReference<WeakTarget>(target);
	}

    @Override
    protected final void onPreExecute() {
        weakTarget.get();
    }

    @Override
    protected final Result doInBackground(Params... params) {
        return runInBackground(weakTarget.get());
    }

    @Override
    protected void onPostExecute(Result result) {
        onTaskResult(weakTarget.get(), result);
    }

    protected abstract Result runInBackground(WeakTarget target);
    protected void onTaskResult(WeakTarget target, Result result) {};
}
