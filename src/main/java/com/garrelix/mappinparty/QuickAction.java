/*
 * Builds a PopupWindow around a LinearLayout and adds one TextView row per ActionItem. Each row's
 * click handler reports the entry's index and action id to the single listener, if one is set, and
 * then dismisses the popup. Entries are only ever appended, so the index fixed when a row is added
 * keeps pointing at the same item.
 */
package com.garrelix.mappinparty;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small popup menu shown under an anchor view. Tapping an entry reports its position and
 * action id to the listener and closes the menu; tapping outside just closes it.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context context;
	private final LinearLayout track;
	private final PopupWindow window;
	private final List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener listener;

	/** orientation takes LinearLayout's values; the screens pass LinearLayout.VERTICAL, one entry a row. */
	public QuickAction(Context context, int orientation) {
		this.context = context;
		track = new LinearLayout(context);
		track.setOrientation(orientation);
		// The last argument makes the popup focusable, so it takes touches and the back key while
		// it is shown.
		window = new PopupWindow(track, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the popup dismiss it.
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action) {
		// pos is the index the item is about to get; the row's click handler captures it.
		final int pos = actionItems.size();
		actionItems.add(action);

		// 12 dp converted to pixels, e.g. 24 px at density 2.0.
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		TextView view = new TextView(context);
		view.setText(action.getTitle());
		view.setTextColor(Color.BLACK);
		// In sp, the default unit of setTextSize(float).
		view.setTextSize(16);
		view.setPadding(padding, padding, padding, padding);
		// A null icon leaves the row with text only.
		view.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(QuickAction.this, pos, actionItems.get(pos).getActionId());
				}
				window.dismiss();
			}
		});
		track.addView(view);
	}

	public ActionItem getActionItem(int index) {
		return actionItems.get(index);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}
}
