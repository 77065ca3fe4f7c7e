package com.dortalin.android.pillreminder.free;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortalin.android.pillreminder.free.db.DateSerializer;
import com.dortalin.android.pillreminder.free.db.MedLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for one month's date grid. Each cell is stored as "day-status-month-year": status 1 is a
 * previous-month padding day, 2 is a day of the shown month and 4 is a next-month padding day.
 * Months are zero based, as in Calendar.
 */
public class CalendarDateAdapter extends BaseAdapter {
	private final Context mContext;

	private final List<String> list;
	private static final int DAY_OFFSET = 1;
	/**
	 * Indexed by zero-based month. February is listed as 28, and buildCalendar adds one day in
	 * leap years.
	 */
	private final int[] daysOfMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	private int daysInMonth;
	private int currentDayOfMonth;
	private int currentWeekDay;
	
	private DateSerializer today;
	CalendarStyle calendarTheme;
	private final HashMap<Long, Integer> eventDays;
	Cursor eventCursor;
	private int selectedDate;
	
	
	/**
	 * month is zero based (0 = January). selectedDate is a day number that is matched only against
	 * cells of the shown month.
	 */
	public CalendarDateAdapter(Context context, int textViewResourceId, int month, int year, int selectedDate) {
		
		super();
		mContext = context;
		list = new ArrayList<String>();
		eventDays = new HashMap<Long, Integer>();

		// Find Today's Date
		Calendar calendar = Calendar.getInstance();
		setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
		setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
		
		this.selectedDate = selectedDate;
		today = new DateSerializer();

		buildCalendar(month, year);
		
		calendarTheme = new CalendarStyle();
		
		// The first and last grid cells bound the event query, so padding days from the
		// neighbouring months can show indicators too. In each entry, [0] is the day, [2] the month
		// and [3] the year; [1] is the status.
		String date = list.get(0);
		String [] firstCell = date.split("-");
		int sday = Integer.parseInt(firstCell[0]);
		int smonth = Integer.parseInt(firstCell[2]);
		int syear = Integer.parseInt(firstCell[3]);
		DateSerializer rangeStart = new DateSerializer(syear, smonth, sday, 0,0);
		
		date = list.get(list.size() - 1);
		String [] lastCell = date.split("-");
		int lday = Integer.parseInt(lastCell[0]);
		int lmonth = Integer.parseInt(lastCell[2]);
		int lyear = Integer.parseInt(lastCell[3]);
		DateSerializer rangeEnd = new DateSerializer(lyear, lmonth, lday, 23,59);

		
		//events in range of the first cell to the last cell of the grid
		String window_where = MedLog.SCHEDULED_DATE + " >= "+ rangeStart.getSerializedDate() + " AND " + MedLog.SCHEDULED_DATE + " <= "+rangeEnd.getSerializedDate();
		
		eventCursor = mContext.getContentResolver().query(
			MedLog.CONTENT_URI, MedLogCalendar.PROJECTION, window_where, null, MedLog.DEFAULT_SORT_ORDER);
		
		while(eventCursor.moveToNext())
		{
			long when = eventCursor.getLong(eventCursor.getColumnIndex(MedLog.SCHEDULED_DATE));
			DateSerializer eventDate = new DateSerializer(when);
			// Events are keyed by their date at midnight (hour and minute 0), so getView can build
			// the same key for a cell.
			DateSerializer key = new DateSerializer(eventDate.getYear(), eventDate.getMonth(), eventDate.getDay(), 0, 0);
			if(!eventDays.containsKey(when))
			{
				// The stored value is never read; only the presence of a key marks a day.
				eventDays.put(key.getSerializedDate(), 0);	
			}						
		}
		try {
			if (eventCursor != null) {
				eventCursor.close();
			}
		} catch (Exception e) {

		}
	}

	private int getNumberOfDaysOfMonth(int i) {
		return daysOfMonth[i];
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Builds the grid entries for the month, padded with days of the
	 * previous and next month. Each entry is "day-status-month-year".
	 * 
	 * @param month
	 * @param year
	 */
	private void buildCalendar(int month, int year) {

		daysInMonth = getNumberOfDaysOfMonth(month);
		GregorianCalendar gcal = new GregorianCalendar(year, month, 1);

		// February has 29 days in a leap year
		if (gcal.isLeapYear(gcal.get(Calendar.YEAR)) && month == 1) {
			daysInMonth++;
		}

		// Day of the week of the first day of the month, zero based (Sunday = 0)
		int firstDay = gcal.get(Calendar.DAY_OF_WEEK) - 1;

		int nextMonth = 0;
		int nextYear = 0;
		int prevMonth = 0;
		int prevYear = 0;
		int prevMonthDays = 0;
		
		// Neighbouring months wrap across year ends. For December the next month is January of
		// year + 1, and for January the previous month is December of year - 1.
		if ( month == 11 ) {

			prevMonth = month - 1;
			prevMonthDays = getNumberOfDaysOfMonth(prevMonth);
			
			nextMonth = 0;
			prevYear = year;
			nextYear = year + 1;
		}
		else if ( month == 0 ) {

			prevMonthDays = getNumberOfDaysOfMonth(11);
			prevMonth = 11; //December
			nextMonth = 1;  //February

			nextYear = year;
			prevYear = year - 1;

		}
		else {

			prevMonth = month - 1;
			prevYear = year;
			nextYear = year;
			prevMonthDays = getNumberOfDaysOfMonth(prevMonth);
			nextMonth = month + 1;
		}

		// February has 29 days in a leap year
		if (prevMonth == 1 && gcal.isLeapYear(prevYear)) {
			prevMonthDays++;
		}

		// Print Previous Month days
		for (int i = 0; i < firstDay; i++) {
           // Fills the leading cells with the last days of the previous month. For example,
           // firstDay 3 and a 30-day previous month give 28, 29 and 30.
           list.add(String.valueOf((prevMonthDays - firstDay) + i + DAY_OFFSET) + "-" + Utils.CALENDAR_PREVIOUS_MONTH_DAY + "-" + prevMonth + "-" + prevYear);
		}

		
		// Print Current Month Days
		for (int i = 1; i <= daysInMonth; i++) {

            list.add(String.valueOf(i) + "-" + Utils.CALENDAR_PRESENT_MONTH_DAY + "-" + month + "-" + year);
		}

		// Print Next Month Start Up Days
		for (int i = 0; i < list.size()%7; i++) {
            
			list.add(String.valueOf(i+1) + "-" + Utils.CALENDAR_NEXT_MONTH_DAY + "-" + nextMonth + "-" + nextYear);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		
        // A recycled cell keeps its earlier state, so its text, colour, background and tag are set
        // again on every call.
        if(row == null)
        {
            LayoutInflater inflater = 
    				(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.date_gridcell, parent, false);            
        }
        
        TextView day_gridcell = row.findViewById(R.id.day);
        
        ImageView iv = row.findViewById(R.id.event_indicator);
		
		String [] rawDate = list.get(position).split("-");
		int day = Integer.parseInt(rawDate[0]);
		int month = Integer.parseInt(rawDate[2]);
		int year = Integer.parseInt(rawDate[3]);
		boolean selected = false;

		day_gridcell.bringToFront();
		day_gridcell.setText("" + day);

		//set default background
		row.setBackgroundResource(calendarTheme.getDateGridCellBackground());							
		iv.setBackgroundResource(0);
		
		//set the day font color based on current date.
		if(today.getYear() == year && today.getMonth() == month && today.getDay() == day)
		{
			// This is applied before the status checks, so the selected-day and padding-day
			// colours below take precedence over it.
			day_gridcell.setTextColor(calendarTheme.getTodayDateFontColor());				
		}
		else
		{
			day_gridcell.setTextColor(calendarTheme.getDateFontColor());				
		}
		
		
        //status 2 = current month dates
		if (rawDate[1].equals("2")) {

			//set the tag to the date string
			row.setTag(day + "-" + month + "-" + year);
			
			//mark selected date
			if(day == selectedDate)
			{
				day_gridcell.setTextColor(calendarTheme.getActiveDateFontColor());				
				row.setBackgroundResource(calendarTheme.getActiveDateGridCellBackground());
				
				if(calendarTheme.isFillEventIndicator())
				{
					// With a filled indicator the marker is the cell background itself, so the
					// separate image is hidden.
					iv.setVisibility(View.GONE);	
				}
				
				selected = true;
			}
		}

        if(rawDate[1].equals("1") || rawDate[1].equals("4"))
        {
            //previous or next month
        	day_gridcell.setTextColor(calendarTheme.getDisabledDateFontColor());
        	row.setTag(day + "-" + month + "-" + year);
        }
        else{
	        //set the tag to the date string
			row.setTag(day + "-" + month + "-" + year);	            
        }
		
		
		// Same midnight key as the one built in the constructor.
		DateSerializer lookupDate = new DateSerializer(year, month, day, 0, 0);
		
		//set the background to the event indicator
		if(eventDays.containsKey(lookupDate.getSerializedDate()))
		{
			int eventIndicator = calendarTheme.getEventIndicator();
			
			if(calendarTheme.isFillEventIndicator())
			{
				//set only if not active date
				if(!selected)
				{
					row.setBackgroundResource(eventIndicator);	
				}				
			}
			else
			{
				iv.setBackgroundResource(eventIndicator);					
			}
			
		}

		
		
		return row;
	}
	
    public int getCurrentDayOfMonth() {
        return currentDayOfMonth;
    }

    private void setCurrentDayOfMonth(int currentDayOfMonth) {
        this.currentDayOfMonth = currentDayOfMonth;
    }
    public void setCurrentWeekDay(int currentWeekDay) {
        this.currentWeekDay = currentWeekDay;
    }
    public int getCurrentWeekDay() {
        return currentWeekDay;
    }

	@Override
	public long getItemId(int position) {
		return position;
	}
}
