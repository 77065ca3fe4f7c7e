/*
 * Builds the seven weekday header cells of the calendar grid, Sunday first, using the fixed labels
 * array. getCount, getItem and getItemId all index that same seven-entry array, so positions run
 * from 0 to 6. Each cell takes its text colour and its header background from a CalendarStyle
 * created once in the constructor.
 */
package com.dortalin.android.pillreminder.free;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class CalendarDaysAdapter extends BaseAdapter {
	private final Context mContext;
	private final String[] weekdays = new String[] { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
	CalendarStyle calendarTheme;
	
	public CalendarDaysAdapter(Context context, int textViewResourceId) {
		
		super();
		mContext = context;
		calendarTheme = new CalendarStyle();
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		
        // A recycled convertView is restyled in full below, so inflation happens only when there
        // is none. Passing the parent with attachToRoot false gives the parent's layout params
        // without adding the view twice.
        if(row == null)
        {
            LayoutInflater inflater = 
    				(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.day_gridcell, parent, false);            
        }
        
        TextView day_gridcell = row.findViewById(R.id.day);
        day_gridcell.setText(weekdays[position]);
        // A plain float size is read as scaled pixels (sp), so it follows the user's font scale.
        day_gridcell.setTextSize(15);		        
		
        day_gridcell.setTextColor(calendarTheme.getDayColor());
		day_gridcell.setBackgroundResource(calendarTheme.getDayHeader());
		row.setBackgroundResource(calendarTheme.getDayHeader());							
		
		return row;
	}


	@Override
	public int getCount() {
		return weekdays.length;
	}


	@Override
	public Object getItem(int position) {
		return weekdays[position];
	}


	@Override
	public long getItemId(int position) {
		return position;
	}
}
