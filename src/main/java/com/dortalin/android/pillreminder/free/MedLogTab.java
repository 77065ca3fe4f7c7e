/*
 * Shows a two-tab screen whose pages, a MedLogCalendar and a MedLogList, live in a ViewPager2 fed
 * by a FragmentStateAdapter. onCreate first sets edge-to-edge window flags. It then inflates the
 * layout, attaches the adapter and links the TabLayout through a TabLayoutMediator that gives each
 * tab a custom icon-and-title view. Next it paints the tab backgrounds and keeps them in step with
 * selection through a listener. Finally it installs an insets listener that pads the layout away
 * from system bars and cutouts. The position constants, tabIcons and tabTitles are all indexed by
 * the same tab position, so they must stay aligned.
 */
package com.dortalin.android.pillreminder.free;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class MedLogTab extends AppCompatActivity {
    /**
     * Positions of each tab as they should appear in order from left to right.
     */
    final static int calendarPosition = 0;
    final static int listPosition = 1;
    Context context;

    private ViewPagerAdapter2 viewPagerAdapter;
    private ViewPager2 viewPager;

    /**
     * Determines the fragment for each tab.
     */
    public class ViewPagerAdapter2 extends FragmentStateAdapter {
        public ViewPagerAdapter2(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {
            // Maps a tab position to a new fragment, building a fresh instance on each call.
            switch (position) {
                case calendarPosition:
                    return new MedLogCalendar();
                case listPosition:
                    return new MedLogList();
            }
            // Any position other than 0 or 1 falls back to the calendar page, so an out-of-range
            // position still gets a fragment.
            return new MedLogCalendar();
        }

        @Override
        public int getItemCount() {
            // The page count comes from tabTitles, so adding a tab means adding an entry to
            // tabTitles, tabIcons and createFragment together; with 2 titles the pages are 0 and
            // 1.
            return tabTitles.length;
        }

    }

    /**
     * Resource ID for each tab icon.
     */
    private final int[] tabIcons = {
            R.drawable.tab_calendar,
            R.drawable.tab_list,
    };
    /**
     * Resource ID for each tab title.
     */
    private static final int[] tabTitles = new int[]{
            R.string.calendar,
            R.string.list,
    };

    private TabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Any exception from enabling edge-to-edge is swallowed, so the screen still opens
            // without that mode.
            EdgeToEdge.enable(this);
        } catch (Exception e) {
        }
        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());

        // Passing false asks for light status and navigation bar icons, which suit dark bar
        // backgrounds.
        windowInsetsController.setAppearanceLightStatusBars(false);
        windowInsetsController.setAppearanceLightNavigationBars(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarContrastEnforced(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // From API 28, lets the window draw into the display cutout on the short edges; the
            // insets listener set up by applyDisplayCutouts pads content back out.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_tabs_layout);

        // Initialize the ViewPager and Adapter
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        viewPagerAdapter = new ViewPagerAdapter2(this);
        viewPager.setAdapter(viewPagerAdapter);

        // Connect the TabLayout with the ViewPager
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> {
                    // Inflate the custom layout
                    View customView = LayoutInflater.from(tabLayout.getContext()).inflate(R.layout.tab_indicator, null);
                    ImageView icon = customView.findViewById(R.id.icon);
                    TextView title = customView.findViewById(R.id.title);

                    // Set the icon and title
                    icon.setImageResource(tabIcons[position]);
                    title.setText(tabTitles[position]);

                    // Set the custom view for the tab
                    tab.setCustomView(customView);
                }
        ).attach();

        // Set initial background for selected and unselected tabs
        final ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        // The TabLayout's first child is treated as the strip holding one view per tab, so child i
        // is tab i. Every tab is reset to the unselected background, and then the currently
        // selected one gets the selected background.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabStrip.getChildAt(i).setBackgroundResource(R.drawable.tab_unselected); // Default background
        }
        View selectedTabView = tabStrip.getChildAt(tabLayout.getSelectedTabPosition());
        // The null check covers a selected position with no matching child, for example -1 when
        // nothing is selected.
        if (selectedTabView != null) {
            selectedTabView.setBackgroundResource(R.drawable.tab_selected); // Selected background
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selection changes repaint only the two affected tabs: onTabUnselected fires for
                // the old tab and onTabSelected for the new one.
                tabStrip.getChildAt(tab.getPosition()).setBackgroundResource(R.drawable.tab_selected);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tabStrip.getChildAt(tab.getPosition()).setBackgroundResource(R.drawable.tab_unselected);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // No action needed
            }
        });
        applyDisplayCutouts();
    }

    private void applyDisplayCutouts() {
        final View rootView = findViewById(R.id.main_layout);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars() |
                            WindowInsetsCompat.Type.displayCutout());
            // The bottom inset pads the root and the left and right insets pad the tab row; no top
            // padding is applied here. Returning the insets unchanged lets child views receive
            // them too.
            v.setPadding(0, 0, 0, insets.bottom);
            findViewById(R.id.tabLayout).setPadding(insets.left, 0, insets.right, 0);
            return windowInsets;
        });
    }

}
