/*
 * Shows one room's energy data as four swipeable pages in a full-screen activity with a tab strip.
 * onCreate reads the room id from the launching intent and builds a PagerAdapter, whose getItem
 * creates EnergyTab4 through EnergyTab7 with their position and that id. It then links the
 * TabLayout and ViewPager both ways and puts custom text views on the tabs, coloured red when
 * selected and white otherwise. A non-cancelable arc dialog is configured here and dismissed in
 * onDestroy if it is showing.
 */
package com.elrilia.deft.android.tab.user;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;
import com.elrilia.deft.android.tab.GlobalApplication;
import com.elrilia.deft.android.tab.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UserListofEnergyActivity extends AppCompatActivity {
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private TextView fromDateTV;
    private TextView toDateTV;
    private CheckBox fromDateCb;
    private CheckBox toDateCb;
    private String fromDate;
    private String toDate;
    private TextView toolbarTitle;
    private HorizontalBarChart barChart;
    private List<Double> roomWiseEnergyConsumed;
    private List<Double> finalApplianceWiswEnergy = new ArrayList<>();
    private List<String> applinceNameList = new ArrayList<>();
    private ProgressDialog progressDialog;
    private LayoutInflater inflate;
    private String roomId1;
    public static final String ARG_PARAM1 = "roomId";
    private String TAG = UserListofEnergyActivity.class.getSimpleName();
    private ViewPager mViewPager;
    private TabLayout tabLayout;
    private Context context;
    SimpleArcDialog mDialog;
    private LinearLayout linearLayout;
    private SimpleArcDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The framework requires window features to be requested before any content is added, so
        // this call and the fullscreen flags come ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.activity_user_energy);

        // Each instance keeps its own room id. getItem reads it when pages are created, so it must
        // be assigned before setupViewPager.
        roomId1 = getIntent().getStringExtra(GlobalApplication.SELECTED_ROOM_ID);

        // Because the dialog is non-cancelable, back presses cannot close it, and onDestroy
        // dismisses it instead.
        mDialog = new SimpleArcDialog(this);
        ArcConfiguration configuration = new ArcConfiguration(this, SimpleArcLoader.STYLE.COMPLETE_ARC);
        mDialog.setConfiguration(configuration);
        mDialog.setCancelable(false);

        // The pager is only looked up while the activity is not finishing.
        if (!isFinishing()) {
            mViewPager = (ViewPager) findViewById(R.id.viewpager);
        }

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // setupViewPager calls setTabsFromPagerAdapter on tabLayout, so tabLayout must be found
        // before this call.
        setupViewPager(mViewPager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        if (tabLayout != null) {
            // Swiping updates the tab indicator through this listener, and tapping a tab moves the
            // pager through the listener below, which keeps the two in step.
            mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    mViewPager.setCurrentItem(tab.getPosition());

                    // Highlight the selected tab's label
                    View view = tab.getCustomView();
                    // Only tabs given a custom view by setupTabText have a label to recolour, and
                    // tabs without one are left untouched.
                    if (view != null) {
                        TextView textView = (TextView) view.findViewById(R.id.tab_textview);
                        textView.setTextColor(ContextCompat.getColor(context, R.color.red_1));
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    View view = tab.getCustomView();
                    if (view != null) {
                        TextView textView = (TextView) view.findViewById(R.id.tab_textview);
                        textView.setTextColor(ContextCompat.getColor(context, R.color.white));
                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
            // setupWithViewPager rebuilds the tabs from the adapter, so setupTabText must run
            // afterwards or its custom views would be lost.
            tabLayout.setupWithViewPager(mViewPager);
            setupTabText();
        } else {
            Log.d(TAG, "TabLayout Null");
        }
    }

    /**
     * getTabAt(0) to getTabAt(3) are valid only because the adapter holds four titles. These
     * labels are the only visible tab text, because getPageTitle yields no title from the stored
     * list.
     */
    private void setupTabText(){

        TextView tabOneTextView = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        tabOneTextView.setText(" Room Energy");
        tabLayout.getTabAt(0).setCustomView(tabOneTextView);

        TextView tabTwoTextView = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        tabTwoTextView.setText(" Appliance Energy ");
        tabLayout.getTabAt(1).setCustomView(tabTwoTextView);


        TextView tabThreeTextView = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        tabThreeTextView.setText(" Apartment Energy ");
        tabLayout.getTabAt(2).setCustomView(tabThreeTextView);


        TextView tabfFourTextView = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        tabfFourTextView.setText(" Bill ");
        tabLayout.getTabAt(3).setCustomView(tabfFourTextView);
    }

    /**
     * The page count comes from the number of addFrag calls, so these four titles make four pages.
     * The title strings themselves are stored but never shown.
     */
    private void setupViewPager(ViewPager viewPager) {
        PagerAdapter adapter = new PagerAdapter(getFragmentManager());
        adapter.addFrag(" Room Energy ");
        adapter.addFrag(" Appliance Energy ");
        adapter.addFrag(" Monthly ");
        adapter.addFrag(" Yearly ");
        viewPager.setAdapter(adapter);
        tabLayout.setTabsFromPagerAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing before the window goes away avoids a
        // leaked-window error.
        super.onDestroy();

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

    }

    /**
     * The inner class is non-static, so getItem reads the activity's current roomId1 whenever the
     * pager asks for a page.
     */
    public class PagerAdapter extends FragmentPagerAdapter {
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private final List<String> mFragmentNotificationType = new ArrayList<>();
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFrag(String title) {
            mFragmentTitleList.add(title);
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment for the position exists yet. Index
         * 2, for example, builds EnergyTab6.newInstance(2, roomId1).
         */
        @Override
        public Fragment getItem(int index) {
            switch (index) {

                case 0:
                    return EnergyTab4.newInstance(index,roomId1);
                case 1:
                    return EnergyTab5.newInstance(index,roomId1);
                case 2:
                    return EnergyTab6.newInstance(index,roomId1);
                case 3:
                    return EnergyTab7.newInstance(index,roomId1);

            }
            // Any index outside 0 to 3 returns null, and getCount keeps the pager inside that
            // range while four titles are registered.
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The base FragmentPagerAdapter returns null here, so the tabs start with no text
            // until their custom views are set.
            return super.getPageTitle(position);
        }

        @Override
        public int getCount() {
            // A fifth addFrag call without a matching case in getItem would make the pager receive
            // null for that page.
            return mFragmentTitleList.size();
        }
    }


}
