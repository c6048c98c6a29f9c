/*
 * Backs an expandable list with two groups, start and end, each expanding to one child that holds
 * a date picker and a time picker. Group rows show the stored strings in groupTime. When a picker
 * changes, its listener calls setDateTime for that group, which formats the picker values into
 * groupTime and writes the whole array out through SerializableTool. The pickers are captured only
 * when getChildView builds a child, so setDateTime needs that group's child to have been shown
 * first.
 */
package com.ralmerex.lite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

public class ElistViewAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Two labels fix getGroupCount at 2, matching the two slots of groupTime, date and time.
	 */
	private String[] group = {"Starts", "Ends"};
	private String[] groupTime = {"0:0:0", "0:0:0"};
	/**
	 * One empty string per group, so each group expands to a single child row.
	 */
	private String[][] child = {{""}, {""}};
	// the pickers of each group's child view, by group index; setDateTime reads them
	private DatePicker[] date = new DatePicker[2];
	private TimePicker[] time = new TimePicker[2];
	private String timeStr = "";
	private Context mContext;

	/**
	 * The given start and end strings replace the defaults shown in the group rows and are
	 * displayed as given, not parsed.
	 */
	public ElistViewAdapter(Context context, String startTime, String endTime) {
		super();
		mContext = context;
		groupTime[0] = startTime;
		groupTime[1] = endTime;
	}

	public String[] getGroupTime() {
		return groupTime;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return child[groupPosition][childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A new layout is inflated on every call and convertView is not reused; the group's picker
		// slots are then overwritten with the new views.
		LinearLayout childLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.child_layout, null);
		TextView textView = (TextView) childLayout.findViewById(R.id.timeview);
		textView.setText(getChild(groupPosition, childPosition).toString());
		DatePicker date = (DatePicker) childLayout.findViewById(R.id.date_pick);
		TimePicker time = (TimePicker) childLayout.findViewById(R.id.time_pick);
		this.date[groupPosition] = date;
		this.time[groupPosition] = time;
		// init keeps the picker's current date and only attaches the change listener, since
		// DatePicker takes that listener through init.
		date.init(date.getYear(), date.getMonth(), date.getDayOfMonth(),
				new onDateChangedListenerImpl(groupPosition));
		time.setOnTimeChangedListener(new onTimeChangedListenerImpl(groupPosition));
		return childLayout;
	}

	public void setDateTime(int groupPosition) {
		DatePicker date = this.date[groupPosition];
		TimePicker time = this.time[groupPosition];
		// DatePicker months are zero-based, hence the +1; with year Y, month index 2, day 7, hour
		// 9 and minute 5 the result is "Y-3-7 9:5", as no field is zero-padded.
		timeStr = date.getYear() + "-" + (date.getMonth() + 1) + "-"
				+ date.getDayOfMonth() + " " + time.getCurrentHour() + ":"
				+ time.getCurrentMinute();
		// Writes into the group whose picker changed.
		groupTime[groupPosition] = timeStr;
		// The whole two-element array is written, so start and end are saved together on every
		// change.
		new SerializableTool().writeObject(groupTime);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return child[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return group.length;
	}
	
	/**
	 * 自定义Group_View
	 * */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view,
			ViewGroup parent) {
		RelativeLayout groupLayout = (RelativeLayout) LayoutInflater.from(mContext).
				inflate(R.layout.group_layout, null);
		ImageView imageView = (ImageView) groupLayout.findViewById(R.id.giv);
		TextView textView = (TextView) groupLayout.findViewById(R.id.timeview);
		TextView groupName = (TextView) groupLayout.findViewById(R.id.start_group);
		groupName.setText(getGroup(groupPosition).toString());
		// The expanded branch below sets this same text again; only the icon differs between
		// expanded and collapsed.
		textView.setText(groupTime[groupPosition]);
		if (isExpanded) {
			imageView.setImageResource(R.drawable.jia_);
			if (groupPosition == 0) {
				textView.setText("" + groupTime[0]);
			} else if (groupPosition == 1) {
				textView.setText("" + groupTime[1]);
			}
		} else {
			imageView.setImageResource(R.drawable.jia);
		}
		return groupLayout;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids equal positions, and the groups and children are fixed arrays, so the ids stay
		// stable.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
     * 对日历的监听处理
     * */
	private class onDateChangedListenerImpl implements DatePicker.OnDateChangedListener {
		/**
		 * Group index fixed when the listener is made, telling setDateTime which slot to update.
		 */
		private int mGroupPosition;

		onDateChangedListenerImpl(int groupPosition) {
			mGroupPosition = groupPosition;
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			setDateTime(mGroupPosition);
		}
	}
	
	/**
	 * 对时间的监听处理
	 * */
	private class onTimeChangedListenerImpl implements TimePicker.OnTimeChangedListener {
		private int mGroupPosition;

		onTimeChangedListenerImpl(int groupPosition) {
			mGroupPosition = groupPosition;
		}

		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			// Any time change rereads both pickers of the group, so the date part is refreshed as
			// well.
			setDateTime(mGroupPosition);
		}
	}

}
