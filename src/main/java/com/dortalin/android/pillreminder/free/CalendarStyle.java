/*
 * Supplies the calendar's fixed look: colours parsed from hex strings and drawable resource ids,
 * with no fields, so every instance returns the same values. Both calendar adapters create their
 * own instance and read from it while binding cells. Boolean methods say whether an optional
 * feature applies.
 */
package com.dortalin.android.pillreminder.free;

import android.graphics.Color;

public class CalendarStyle {

	public	int getDateGridBackgroundColor()
	{
		return Color.parseColor("#faf7f4");
	}
	
	public	int getHeaderColor()
	{
		return Color.parseColor("#FFFFFF");
	}
	
	public int getDayColor()
	{
		return Color.parseColor("#927f6b");
	}
	
	public int getActiveDateFontColor()
	{
		return Color.parseColor("#FFFFFF");
	}
	
	public int getTodayDateFontColor()
	{		
		return Color.parseColor("#d46a11");
	}
	
	public int getDateFontColor()
	{
		return Color.parseColor("#907961");
	}
	
    public int getDisabledDateFontColor()
    {
		return Color.parseColor("#ccb090");
	}
	
	public int getActiveDateGridCellBackground()
	{
		return R.drawable.brown_gradient_bg;
	}
	
	/**
	 * 0 is not a valid drawable id and stands for no background; hasDateGridBackground returns
	 * false to match.
	 */
	public int getDateGridBackground()
	{	 
		 return 0;
	}
	
	public boolean hasDateGridBackground()
	{	 
		 return false;
	}
	
	public boolean hasDateGridBackgroundColor()
	{	 
		 return true;
	}

	public int getDateGridCellBackground()
	{
		 return R.drawable.brown_selector;
	}
	
    public int getDayHeader()
    {        
        return R.drawable.cream_brown_gradient_bg;
    }

	public int getNextMonthIcon()
	{	
		return R.drawable.next_icon;
	}


	public int getPreviousMonthIcon()
	{	
		return R.drawable.prev_icon;
	}
	
	public int getHeaderBackground()
	{	
		return R.drawable.red_gradient_bg;		
	}
	
	public int getHookImage()
	{	
		return 0;
	}
	
	public boolean hasHook()
	{	
		return false;
	}
	
	public int getEventIndicator()
	{
		return R.drawable.mark;
	}

	/**
	 * When false, the date adapter sets the event mark on each cell's image view; when true it
	 * would instead replace the cell background, skipping the selected date.
	 */
	public boolean isFillEventIndicator()
	{
		return false;
	}
	
	public int getHeaderFontSize()
	{
		return 0;
	}
	
	public int getGridFontSize()
	{
		return 0;
	}
	
}
