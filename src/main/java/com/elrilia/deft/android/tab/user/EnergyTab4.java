/*
 * Shows one room's energy totals as a pie chart inside a fragment, with a radio group choosing
 * between weekly, monthly, yearly and custom-range views. Each view clears the graph container and
 * inflates a fresh pie_chart layout into it. It then builds date-range strings, asks
 * RoomWiseEnergyDataHelper for the room's records in each range, and sums their energy into one
 * slice per range with a non-zero total. The room id, the range strings, the mode in tab_no and
 * the chart objects are fields shared by all views, and each redraw overwrites them. The fragment
 * must be built through newInstance so that onViewCreated finds the room id, and onViewCreated
 * draws the weekly view first.
 */
package com.elrilia.deft.android.tab.user;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;
import com.elrilia.deft.android.tab.R;
import com.elrilia.deft.android.tab.datahelper.RoomWiseEnergyDataHelper;
import com.elrilia.deft.android.tab.model.RoomWiseEnergy;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * This tab charts one room's energy use as pie slices for each week, month or year, or for a
 * custom date range, by summing the energy of every RoomWiseEnergy record in each range.
 */
public class EnergyTab4 extends Fragment {

	private TabLayout tabLayout;
	private ArrayList<String> roomList;
	/**
	 * Room id read from the arguments in onViewCreated and passed to every data query.
	 */
	private String mParam1 ;
	private String mParam2;
	/**
	 * Inflater taken from the activity's system service, used to place each new chart layout into
	 * linearLayout.
	 */
	private LayoutInflater inflate;
	/**
	 * Mode set by the radio group: 1 custom range, 2 weekly, 3 monthly, 4 yearly. Only the value 1
	 * is tested, and roomWiseEnergyConsumed builds its date dialog only in that mode.
	 */
	private int tab_no = 0;
	/**
	 * The weekly and monthly methods reset these indexes before their loops, so the values the
	 * radio cases assign here do not change any chart.
	 */
	int weekIndex = 1;
	int monthIndex = 1;
	String monthName;
	private CheckBox toDateCb , fromDateCb;
	/**
	 * Range bounds in the "yyyy-MM-dd-HH:mm:ss" layout. The preset views overwrite them once per
	 * range, so they hold the last range queried. The custom view blanks them and lets the picker
	 * callbacks fill them.
	 */
	private String fromDate, toDate;
	private TextView fromDateTV, toDateTV;
	private Dialog fromDatePickerDialog;
	private Dialog toDatePickerDialog;
	/**
	 * The picker callbacks read this field when a date is picked, not when the pickers are built,
	 * so whichever method assigned it last decides how a picked date is written.
	 */
	private SimpleDateFormat dateFormatter;
	private ProgressDialog progressDialog;
	private SimpleArcDialog dialog;
	private HorizontalBarChart barChart;
	private static int tab_no1;
	@Nullable
	private static final String TAG = "";
	private List<Double> roomWiseEnergyConsumed;
	PieChart pieChart;
	PieData pieData;
	PieDataSet pieDataSet;
	/**
	 * Slices of the chart being built; each view replaces the list before filling it, so slices
	 * never carry over between views.
	 */
	ArrayList<PieEntry> entries;
	ArrayList<String> PieEntryLabels;
	/**
	 * Current month number, 1 to 12, used as the monthly loop's upper bound.
	 */
	int month1 = 1;
	int year1 = 0;
	/**
	 * Graph container whose children every view removes before inflating its own chart layout.
	 */
	private LinearLayout linearLayout;
	float totalenergy = 0;
	private List<Double> finalApplianceWiswEnergy = new ArrayList<>();
	private List<String> applinceNameList = new ArrayList<>();
	private ViewPager mViewPager;

	/**
	 * Configures an arc loading dialog that neither a touch outside nor the back key can cancel,
	 * then inflates energy_tab4 unattached so the framework can attach it itself.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		dialog = new SimpleArcDialog(getActivity());
		ArcConfiguration configuration = new ArcConfiguration(getActivity());
		configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
		configuration.setText("Loading...");
		configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
		dialog.setConfiguration(configuration);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		return inflater.inflate(R.layout.energy_tab4,container,false);
	}

	/**
	 * page is stored in the arguments and also in a static field shared by all instances; roomId
	 * is the value onViewCreated reads back.
	 */
	public static EnergyTab4 newInstance(int page,String roomId) {
		EnergyTab4 fragment = new EnergyTab4();
		Bundle args = new Bundle();
		args.putInt("tab_no", page);
		args.putString("roomId", roomId);
		fragment.setArguments(args);
		// The room id travels in the arguments Bundle, so each EnergyTab4 instance queries its
		// own room, also after it is recreated.
		tab_no1 = page;
		return fragment;
	}

	/**
	 * getArguments() must be non-null, which newInstance guarantees; otherwise the first line
	 * throws. The method then hooks the radio group and draws the weekly chart before any option
	 * is chosen.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mParam1 = getArguments().getString("roomId");
		inflate = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		linearLayout = (LinearLayout)view.findViewById(R.id.lineargraphlayout);
		final RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.current_energy);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
				// Ids map to views by the code, not by their names: appliancewise_energy gives
				// weekly, appliancewise_energy_consumed yearly, roomwise_energy the custom range,
				// and roomwise_energy_consumed monthly.
				switch (checkedId) {
					case R.id.appliancewise_energy:
						tab_no = 2;
						weekIndex = 1;
						monthIndex = 0;
						try {
							roomWiseEnergyConsumedweekly("applianceWise");
						} catch (ParseException e) {
							e.printStackTrace();
						}
						break;
					case R.id.appliancewise_energy_consumed:
						tab_no = 4;
						try {
							setRoomWiseEnergyConsumedyearly("applianceWise");

						} catch (ParseException e) {
							e.printStackTrace();
						}
						break;
					case R.id.roomwise_energy:
						// tab_no must be 1 before this call, because roomWiseEnergyConsumed shows
						// its date dialog only in that mode.
						tab_no = 1;
						roomWiseEnergyConsumed("applianceWise");
						break;
					case R.id.roomwise_energy_consumed:
						tab_no = 3;
						weekIndex = 0;
						monthIndex = 1;
						try {
							roomWiseEnergyConsumedmonthly("applianceWise");
						} catch (ParseException e) {
							e.printStackTrace();
						}
						break;
					// Any other id, including the -1 that RadioGroup reports when the check is
					// cleared, falls back to the weekly view.
					default:
						tab_no = 2;
						monthIndex = 0;
						try {
							roomWiseEnergyConsumedweekly("applianceWise");
						} catch (ParseException e) {
							e.printStackTrace();
						}
						break;

				}
		}});
		// Draws the weekly view once on creation, so the tab shows a chart before the user picks
		// an option.
		tab_no = 2;
		monthIndex = 0;
		try {
			roomWiseEnergyConsumedweekly("applianceWise");
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picked dates are formatted as "yyyy-MM-dd-HH:mm:ss", the same dash-separated layout the
	 * preset ranges build by hand.
	 */
	private void setDateTimeField() {
		dateFormatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		Calendar newCalendar = Calendar.getInstance();
		// Both pickers open on today's date. Their callbacks only store and display the chosen
		// bound; the query runs later, from the Show Details button.
		fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar newDate = Calendar.getInstance();
				// The from date starts at 00:00:00 and the to date ends at 23:59:59 of the picked day.
				newDate.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
				fromDate = dateFormatter.format(newDate.getTime());
				// Resetting the colour here undoes the red "Please set Date" warning set by the
				// Show Details button.
				fromDateTV.setTextColor(getActivity().getResources().getColor(R.color.black17));
				fromDateTV.setText(fromDate);
			}
		},newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

		toDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar newDate = Calendar.getInstance();
				newDate.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
				toDate = dateFormatter.format(newDate.getTime());
				toDateTV.setTextColor(getActivity().getResources().getColor(R.color.black17));
				toDateTV.setText(toDate);
			}
		},newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
	}

	//setting room wise data weekly
	public void roomWiseEnergyConsumedweekly(String type) throws ParseException {
		// Passing linearLayout as root attaches a new copy of pie_chart and returns linearLayout
		// itself, so the earlier copy is removed first and lookups find the new one.
		linearLayout.removeAllViews();
		final View pieChartView = inflate.inflate(R.layout.pie_chart,linearLayout);
		PieEntryLabels = new ArrayList<String>();
		entries = new ArrayList<>();
		// weekIndex drives both loops and is reset here, so its earlier value never matters; a and
		// b hold the first and last day of the current week.
		weekIndex = 1;
		int a = 1;
		int b = 7;
		dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		Calendar calendar = Calendar.getInstance();
		calendar.getTime();
		// Month and year come from the current time, so all four weeks fall in the current month;
		// "MM" is zero-padded, so month 5 becomes "05".
		String month_1 = new SimpleDateFormat("MM").format(calendar.getTime());
		String year_1 = new SimpleDateFormat("yyyy").format(calendar.getTime());
		// Weeks are fixed day ranges of the current month: week1 is days 1 to 7, week2 is 8 to 14,
		// week3 is 15 to 21 and week4 is 22 to the month's end (day "31" in the range string).
		while(weekIndex <= 2) {
			String week = "week"+String.valueOf(weekIndex);
			String a_str= Integer.toString(a);
			String b_str= Integer.toString(b);
			// Days in this loop are below 10 except 14, so "0" is prefixed to form two digits,
			// e.g. "2024-05-01-00:00:00" to "2024-05-07-23:59:59".
			fromDate = year_1+"-"+month_1+"-0"+a_str+"-00:00:00";
			if(b_str.equals("14")) {
				toDate = year_1+"-"+month_1+"-"+b_str+"-23:59:59";
			} else {
				toDate = year_1+"-"+month_1+"-0"+b_str+"-23:59:59";
			}
			// Stepping by 7 turns the first pass's days 1 and 7 into 8 and 14 for week2; the
			// values left after the loop are replaced below.
			a = a+7;
			b = b+7;
			List<RoomWiseEnergy> roomWiseEnergyList;
			double summation = 0;
			// The helper receives the room id and both range strings; the energy fields of the
			// returned records are summed, and an empty list leaves the sum at 0.
			roomWiseEnergyList = RoomWiseEnergyDataHelper.getAllRoomData(mParam1, fromDate, toDate);
			if(roomWiseEnergyList.size() != 0 && roomWiseEnergyList != null) {
				for (int j = 0; j < roomWiseEnergyList.size(); j++) {
					summation = summation + roomWiseEnergyList.get(j).energy;
				}
			}
			float a1;
			a1 = (float)summation;
			// A range summing to exactly zero gets neither a slice nor a label, so a month with
			// data only in week3 shows a single slice.
			if(a1!=0) {
				entries.add(new PieEntry(a1, (week)));
				PieEntryLabels.add(week);
			}
			weekIndex = weekIndex + 1;
		}
		a = 15;
		b= 21;

		weekIndex = 3;
		while(weekIndex <= 4) {
			String week = "week"+String.valueOf(weekIndex);
			String a_str= Integer.toString(a);
			// Worked pass: week3 uses 15 and 21, then a and b step to 22 and 28, and week4
			// replaces 28 with "31".
			String b_str= weekIndex == 4 ? "31" : Integer.toString(b);
			fromDate = year_1+"-"+month_1+"-"+a_str+"-00:00:00";
			toDate = year_1+"-"+month_1+"-"+b_str+"-23:59:59";
			a = a+7;
			b = b+7;
			List<RoomWiseEnergy> roomWiseEnergyList;
			double summation = 0;
			roomWiseEnergyList = RoomWiseEnergyDataHelper.getAllRoomData(mParam1, fromDate, toDate);
			if(roomWiseEnergyList.size() != 0 && roomWiseEnergyList != null) {
				for (int j = 0; j < roomWiseEnergyList.size(); j++) {
					summation = summation + roomWiseEnergyList.get(j).energy;
				}
			}
			float a1;
			a1 = (float)summation;
			if(a1!=0) {
				entries.add(new PieEntry(a1, (week)));
				PieEntryLabels.add(week);
			}
			weekIndex = weekIndex + 1;
		}

		// Only chart1 of the inflated layout receives data; the other chart views in pie_chart are
		// hidden.
		pieChart = pieChartView.findViewById(R.id.chart1);
		pieChartView.findViewById(R.id.chart2).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart3).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart4).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart5).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart5).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart6).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart7).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart8).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart9).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart10).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart11).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart12).setVisibility(View.GONE);
		// The dataset label is empty, and slice colours come from the library's COLORFUL_COLORS,
		// reused in turn when there are more slices than colours.
		pieDataSet = new PieDataSet(entries, "");
		pieData = new PieData(pieDataSet);
		pieDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
		pieDataSet.setSliceSpace(3f);
		pieChart.setDrawCenterText(true);
		// Values and labels are drawn outside the slices; the extra right offset set below leaves
		// room for them.
		pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
		pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
		pieDataSet.setValueTextColor(Color.RED);
		pieChart.setData(pieData);
		// The slices grow in over 3000 ms on every redraw.
		pieChart.animateY(3000);
		pieChart.getDescription().setText("");
		pieChart.getDescription().setTextSize(40f);
		pieChart.setEntryLabelColor(Color.BLUE);
		pieChart.setExtraRightOffset(100);
		// Selecting a slice writes its label and energy into right_text1 of this same inflated
		// layout, showing at most two decimals, so 3.14159 appears as 3.14. pieChartView is final
		// so the listener can reach it.
		pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			@Override
			public void onValueSelected(Entry e, Highlight h) {
				PieEntry pieEntry = (PieEntry) e;
				TextView rightText = (TextView) pieChartView.findViewById(R.id.right_text1);
				rightText.setText("Time: "+" "+pieEntry.getLabel()+ "\n\n"+"Energy consumed:"+" "+" "+ new DecimalFormat("##.##").format(e.getY())+" units"+" \n");
				rightText.setTextSize(20);
				rightText.setTextColor(Color.parseColor("#C22207"));
			}

			@Override
			public void onNothingSelected() {

			}
		});
	}

	//setting room wise data monthly
	public void roomWiseEnergyConsumedmonthly(String type) throws ParseException {
		dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		linearLayout.removeAllViews();
		final View pieChartView = inflate.inflate(R.layout.pie_chart,linearLayout);
		PieEntryLabels = new ArrayList<String>();
		entries = new ArrayList<>();
		Calendar calendar = Calendar.getInstance();
		String date_month;
		date_month = new SimpleDateFormat("MM").format(calendar.getTime());
		// The two-digit month parses to its number, so "05" gives 5, and the loop runs once per
		// month from January to the current month.
		month1 = Integer.parseInt(date_month);
		monthIndex = 1;
		while (monthIndex <= month1) {
			dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			// A fresh calendar on each pass stops the offsets from accumulating: pass n moves back
			// n-1 months from now.
			calendar = Calendar.getInstance();
			// Both branches build the same strings, the first merely skipping a shift of zero
			// months. In May, passes 1 to 5 chart May, April, March, February and January, all in
			// the current year.
			if(monthIndex == 1) {
				SimpleDateFormat month_date = new SimpleDateFormat("MM");
				SimpleDateFormat month_date1 = new SimpleDateFormat("MMM");
				String month_number = month_date.format(calendar.getTime());
				// "MMM" gives the short month name in the default locale, which becomes the slice
				// label.
				monthName = month_date1.format(calendar.getTime());
				String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
				fromDate = year + "-" + month_number + "-01-00:00:00";
				// The end day is always 31 whatever the month's length, with "23:59:59" as the end
				// time.
				toDate = year + "-" + month_number + "-31-23:59:59";
			} else {
				calendar.add(Calendar.MONTH, -(monthIndex-1));
				SimpleDateFormat month_date = new SimpleDateFormat("MM");
				SimpleDateFormat month_date1 = new SimpleDateFormat("MMM");
				String month_number = month_date.format(calendar.getTime());
				monthName = month_date1.format(calendar.getTime());
				String year = new SimpleDateFormat("yyyy").format(calendar.getTime());
				fromDate = year + "-" + month_number + "-01-00:00:00";
				toDate = year + "-" + month_number + "-31-23:59:59";
			}
			List<RoomWiseEnergy> roomWiseEnergyList;
			double summation = 0;
			roomWiseEnergyList = RoomWiseEnergyDataHelper.getAllRoomData(mParam1, fromDate, toDate);
			// With no braces, this condition guards only the for loop; the zero check and slice
			// creation below run on every pass.
			if(roomWiseEnergyList.size() != 0 && roomWiseEnergyList != null)
				for (int j = 0; j < roomWiseEnergyList.size(); j++) {
					summation = summation + roomWiseEnergyList.get(j).energy;
				}
			float a;
			a = (float)summation;
			if(a!=0) {
				entries.add(new PieEntry(a, monthName));
				PieEntryLabels.add(monthName);
			}
			monthIndex = monthIndex + 1;
		}
		pieChart = pieChartView.findViewById(R.id.chart1);
		pieChartView.findViewById(R.id.chart2).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart3).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart4).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart5).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart5).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart6).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart7).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart8).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart9).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart10).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart11).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart12).setVisibility(View.GONE);
		pieDataSet = new PieDataSet(entries, "");
		pieData = new PieData(pieDataSet);
		pieDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
		pieDataSet.setSliceSpace(3f);
		pieChart.setDrawCenterText(true);
		pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
		pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
		pieDataSet.setValueTextColor(Color.RED);
		pieChart.setData(pieData);
		pieChart.animateY(3000);
		pieChart.getDescription().setText("");
		pieChart.getDescription().setTextSize(40f);
		pieChart.setEntryLabelColor(Color.BLUE);
		pieChart.setExtraRightOffset(100);
		pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			@Override
			public void onValueSelected(Entry e, Highlight h) {
				PieEntry pieEntry = (PieEntry) e;
				TextView rightText = (TextView) pieChartView.findViewById(R.id.right_text1);
				rightText.setText("Time: "+" "+pieEntry.getLabel()+ "\n\n"+"Energy consumed:"+" "+" "+ new DecimalFormat("##.##").format(e.getY())+" units"+"\n");
				rightText.setTextSize(20);
				rightText.setTextColor(Color.parseColor("#C22207"));
			}
			@Override
			public void onNothingSelected() {
			}
		});
	}

	//setting room wise data yearly
	public void  setRoomWiseEnergyConsumedyearly(String type) throws ParseException {
		linearLayout.removeAllViews();
		final View pieChartView = inflate.inflate(R.layout.pie_chart,linearLayout);
		Calendar calendar = Calendar.getInstance();
		String date_year;
		date_year = new SimpleDateFormat("yyyy").format(calendar.getTime());
		// The current year is the last year charted.
		year1 = Integer.parseInt(date_year);
		dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		// These values are replaced inside the loop before any query uses them.
		fromDate = year1+"-01"+"-"+"01-00:00:00";
		toDate = year1+"-12"+"-"+"31-23:59:59";
		PieEntryLabels = new ArrayList<String>();
		entries = new ArrayList<>();

		// Runs one query per calendar year, from 2018 through the current year, with each slice
		// labelled by its year. A current year before 2018 would run no query and leave the chart
		// with no slices.
		for(int k = 2018; k<=year1; k++) {
			double year_energy = 0;
			// Each year spans "k-01-01-00:00:00" to "k-12-31-23:59:59", in the same string layout
			// that the other ranges use.
			fromDate = k + "-01" + "-" + "01-00:00:00";
			toDate = k + "-12" + "-" + "31-23:59:59";
			List<RoomWiseEnergy> roomWiseEnergyList;
			roomWiseEnergyList = RoomWiseEnergyDataHelper.getAllRoomData(mParam1, fromDate, toDate);
			// Only the size is tested here; an empty list adds nothing, and that year gets no
			// slice.
			if (roomWiseEnergyList.size() != 0) {
				for (int j = 0; j < roomWiseEnergyList.size(); j++) {
					year_energy = year_energy + roomWiseEnergyList.get(j).energy;
				}
			}
			float a;
			a = (float) year_energy;
			if (a != 0) {
				entries.add(new PieEntry(a,String.valueOf(k)));
				PieEntryLabels.add(String.valueOf(k));
			}
		}
		pieChart = pieChartView.findViewById(R.id.chart1);
		pieChartView.findViewById(R.id.chart2).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart3).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart4).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart5).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart5).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart6).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart7).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart8).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart9).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart10).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart11).setVisibility(View.GONE);
		pieChartView.findViewById(R.id.chart12).setVisibility(View.GONE);
		pieDataSet = new PieDataSet(entries, "");
		pieData = new PieData(pieDataSet);
		pieDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
		pieDataSet.setSliceSpace(3f);
		pieChart.setDrawCenterText(true);
		pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
		pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
		pieDataSet.setValueTextColor(Color.RED);
		pieChart.setData(pieData);
		pieChart.animateY(3000);
		pieChart.getDescription().setText("");
		pieChart.getDescription().setTextSize(40f);
		pieChart.setEntryLabelColor(Color.BLUE);
		pieChart.setExtraRightOffset(100);
		pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			@Override
			public void onValueSelected(Entry e, Highlight h) {
				PieEntry pieEntry = (PieEntry) e;
				TextView rightText = (TextView) pieChartView.findViewById(R.id.right_text1);
				rightText.setText("Time: "+" "+pieEntry.getLabel()+ "\n\n"+"Energy consumed:"+" "+" "+ new DecimalFormat("##.##").format(e.getY())+" units"+"\n");
				rightText.setTextSize(20);
				rightText.setTextColor(Color.parseColor("#C22207"));
			}
			@Override
			public void onNothingSelected() {
			}
		});
	}

	//selecting dates
	public void roomWiseEnergyConsumed(String type) {
		// The old chart is removed at once, so the graph area stays empty if the user cancels the
		// date dialog.
		linearLayout.removeAllViews();
		final View pieChartView = inflate.inflate(R.layout.pie_chart,linearLayout);
		LayoutInflater layoutInflaterAndroid = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The dialog content is inflated without a parent; its checkboxes and text views are kept
		// in fields so the picker callbacks and the button handler can write to them.
		final View dialogView = layoutInflaterAndroid.inflate(R.layout.energy_consumed_layout, null);
		toDateCb = (CheckBox)dialogView.findViewById(R.id.to_cb);
		fromDateCb = (CheckBox)dialogView.findViewById(R.id.from_cb);
		toDateTV = (TextView)dialogView.findViewById(R.id.to_tv);
		fromDateTV = (TextView)dialogView.findViewById(R.id.from_tv);
		PieEntryLabels = new ArrayList<String>();
		entries = new ArrayList<>();
		// Need to show only for custom....
		if(tab_no == 1) {
			// Blanking both bounds makes Show Details refuse the range until both pickers have
			// been used in this dialog.
			fromDate = "";
			toDate = "";
			// This must run before a checkbox can show a picker, since it creates both picker
			// dialogs.
			setDateTimeField();
			AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getActivity(),R.style.AlertDialogCustom);
			alertDialogBuilderUserInput.setView(dialogView);
			alertDialogBuilderUserInput.setTitle("Select Date");
			alertDialogBuilderUserInput.setCancelable(true);
			alertDialogBuilderUserInput.setPositiveButton("Show Details", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogBox, int id) {
					// Both bounds must be non-null and non-empty; otherwise the else branch marks
					// each unset bound in red.
					if(fromDate!= null && toDate!= null && !fromDate.equals("") && !toDate.equals("")) {
						SimpleDateFormat month_date = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss");
						dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
						if (progressDialog != null && !progressDialog.isShowing()) {
							progressDialog.show();
						}
						double a = 0;
						// The single slice is labelled "custom", and monthName keeps that value
						// afterwards.
						monthName = "custom";
						List<RoomWiseEnergy> roomWiseEnergyList;
						roomWiseEnergyList = RoomWiseEnergyDataHelper.getAllRoomData(mParam1, fromDate, toDate);
						// The chart is built only inside this non-empty check, so a range with no
						// records leaves the area blank. A non-empty range summing to zero yields
						// a chart with no slices.
						if (roomWiseEnergyList.size() != 0 && roomWiseEnergyList != null) {
							for (int j = 0; j < roomWiseEnergyList.size(); j++) {
								a = a + roomWiseEnergyList.get(j).energy;
							}
							float energy = (float)a;
							if(energy!=0) {
								entries.add(new PieEntry(energy, monthName));
								PieEntryLabels.add(monthName);
							}
							pieChart = pieChartView.findViewById(R.id.chart1);
							pieChartView.findViewById(R.id.chart2).setVisibility(View.GONE);
							pieChartView.findViewById(R.id.chart3).setVisibility(View.GONE);
							pieChartView.findViewById(R.id.chart4).setVisibility(View.GONE);
							pieChartView.findViewById(R.id.chart5).setVisibility(View.GONE);
							pieChartView.findViewById(R.id.chart5).setVisibility(View.GONE);
							pieChartView.findViewById(R.id.chart6).setVisibility(View.GONE);
							pieChartView.findViewById(R.id.chart7).setVisibility(View.GONE);
							pieChartView.findViewById(R.id.chart8).setVisibility(View.GONE);
							pieChartView.findViewById(R.id.chart9).setVisibility(View.GONE);
							pieChartView.findViewById(R.id.chart10).setVisibility(View.GONE);
							pieChartView.findViewById(R.id.chart11).setVisibility(View.GONE);
							pieChartView.findViewById(R.id.chart12).setVisibility(View.GONE);
							pieDataSet = new PieDataSet(entries, "");
							pieData = new PieData(pieDataSet);
							pieDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
							pieDataSet.setSliceSpace(3f);
							pieChart.setDrawCenterText(true);
							pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
							pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
							pieDataSet.setValueTextColor(Color.RED);
							pieChart.setData(pieData);
							pieChart.animateY(3000);
							pieChart.getDescription().setText("");
							pieChart.getDescription().setTextSize(40f);
							pieChart.setEntryLabelColor(Color.BLUE);
							pieChart.setExtraRightOffset(100);
							pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
								@Override
								public void onValueSelected(Entry e, Highlight h) {
									PieEntry pieEntry = (PieEntry) e;
									TextView rightText = (TextView) pieChartView.findViewById(R.id.right_text1);
									rightText.setText("Time: "+" "+pieEntry.getLabel()+ "\n\n"+"Energy consumed:"+" "+" "+ new DecimalFormat("##.##").format(e.getY())+" units"+"\n");
									rightText.setTextSize(20);
									rightText.setTextColor(Color.parseColor("#C22207"));
								}
								@Override
								public void onNothingSelected() {
								}
							});
						}
					} else  {
						if(toDate== null || toDate.equals("")){
							toDateTV.setText("Please set Date");
							toDateTV.setTextColor(getActivity().getResources().getColor(R.color.red_1));
						}
						if(fromDate== null || fromDate.equals("")){
							fromDateTV.setText("Please set Date");
							fromDateTV.setTextColor(getActivity().getResources().getColor(R.color.red_1));
						}
					}
				}
			});
			// The checkbox listeners are attached after show(), which works because they fire only
			// on later user taps.
			alertDialogBuilderUserInput.show();
			// Checking a box opens a picker; unchecking it clears that bound and its text, so Show
			// Details then asks for it again.
			toDateCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						if(fromDatePickerDialog != null && !fromDatePickerDialog.isShowing()) {
							toDatePickerDialog.show();
						}
					}else {
						toDate = "";
						toDateTV.setText("");
					}
				}
			});
			// The from checkbox works the same way, showing the from picker only when it exists
			// and is not already showing.
			fromDateCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						if(fromDatePickerDialog != null && !fromDatePickerDialog.isShowing()) {
							fromDatePickerDialog.show();
						}
					}else {
						fromDate = "";
						fromDateTV.setText("");
					}
				}
			});
		}
	}
}
