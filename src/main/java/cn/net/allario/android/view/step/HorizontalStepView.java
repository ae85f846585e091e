package cn.net.allario.android.view.step;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain horizontal row of step labels joined by short lines. The current step carries the
 * attention icon, finished and current steps are drawn bold in completedTextColor, and steps not
 * reached yet in unCompletedTextColor. A line is drawn in the completed color once the step after
 * it has been reached.
 */
public class HorizontalStepView extends LinearLayout {
	/**
	 * The steps in order; the view is rebuilt from this list by setStepNum and setCurrentStep.
	 */
	public List<StepItem> stepList = new ArrayList<>();
	/**
	 * Label text size in sp.
	 */
	public int textSize = 14;
	public int completedTextColor = Color.WHITE;
	public int unCompletedTextColor = Color.LTGRAY;
	/**
	 * Holds the line colors and the attention icon.
	 */
	public final StepsIndicator stepsIndicator = new StepsIndicator();

	public HorizontalStepView(Context context) {
		this(context, null);
	}

	public HorizontalStepView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Steps before index become finished, the step at index current and the rest not reached.
	 * For example 2 of four steps gives 1, 1, 0, -1.
	 */
	public void setCurrentStep(int index) {
		for (int i = 0; i < stepList.size(); i++) {
			stepList.get(i).state = (i < index) ? 1 : ((i == index) ? 0 : -1);
		}
		refreshSteps();
	}

	private void refreshSteps() {
		removeAllViews();
		if (stepList == null) return;
		int lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
		for (int i = 0; i < stepList.size(); i++) {
			StepItem item = stepList.get(i);
			if (i > 0) {
				View line = new View(getContext());
				line.setBackgroundColor(item.state == -1 ? stepsIndicator.unCompletedLineColor : stepsIndicator.completedLineColor);
				addView(line, new LayoutParams(0, Math.max(1, lineHeight), 1f));
			}
			TextView label = new TextView(getContext());
			label.setText(item.name);
			label.setGravity(Gravity.CENTER);
			label.setPadding(padding, padding, padding, padding);
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			label.setTextColor(item.state == -1 ? unCompletedTextColor : completedTextColor);
			label.setTypeface(null, item.state == -1 ? Typeface.NORMAL : Typeface.BOLD);
			if (item.state == 0 && stepsIndicator.attentionIcon != null) {
				Drawable icon = stepsIndicator.attentionIcon;
				icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
				label.setCompoundDrawables(null, icon, null, null);
			}
			addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Settings of the row itself: the step list, the two line colors and the icon of the current
	 * step. Each setter redraws the row.
	 */
	public final class StepsIndicator {
		int completedLineColor = Color.WHITE;
		int unCompletedLineColor = Color.LTGRAY;
		Drawable attentionIcon = null;

		public void setStepNum(List<StepItem> steps) {
			stepList = steps;
			refreshSteps();
		}

		public void setCompletedLineColor(int color) {
			completedLineColor = color;
			refreshSteps();
		}

		public void setUnCompletedLineColor(int color) {
			unCompletedLineColor = color;
			refreshSteps();
		}

		public void setAttentionIcon(Drawable icon) {
			attentionIcon = icon;
			refreshSteps();
		}
	}
}
