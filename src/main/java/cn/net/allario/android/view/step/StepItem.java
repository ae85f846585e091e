package cn.net.allario.android.view.step;

/**
 * One label of a HorizontalStepView. state is 1 for a finished step, 0 for the current step and
 * -1 for a step not reached yet.
 */
public class StepItem {
	public String name;
	public int state;

	public StepItem(String name, int state) {
		this.name = name;
		this.state = state;
	}
}
