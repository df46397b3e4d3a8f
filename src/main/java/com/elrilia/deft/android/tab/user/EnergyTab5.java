/*
 * Shows how much energy each appliance in one room used, as pie charts over four kinds of period
 * chosen from a radio group: four windows of the current month, each month of the current year so
 * far, one chart per year, or a custom range picked in a dialog. Every view empties linearLayout,
 * inflates a fresh pie_chart layout into it, filters GlobalApplication.applianceList by room id,
 * sums energy and duration rows from ApplianceWiseEnergyDataHelper.getAllRoomData per appliance,
 * and binds one PieChart per period. The views share the range, time, entries and pieChart fields.
 * onViewCreated must run first, because it sets the room id, inflater and container.
 */
package com.elrilia.deft.android.tab.user;

import android.app.DatePickerDialog;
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
import android.widget.RelativeLayout;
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
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.StorageReference;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;
import com.elrilia.deft.android.tab.GlobalApplication;
import com.elrilia.deft.android.tab.R;
import com.elrilia.deft.android.tab.datahelper.ApplianceWiseEnergyDataHelper;
import com.elrilia.deft.android.tab.model.ApplianceWiseEnergy;
import com.elrilia.deft.android.tab.model.RoomAppliance;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment holding one room's appliance energy charts. Build it through newInstance so the room id
 * reaches the arguments bundle that onViewCreated reads back.
 */
public class EnergyTab5 extends Fragment   {
    /**
     * The room id from the arguments bundle. Each chart method filters
     * GlobalApplication.applianceList by comparing getRoomId() with it.
     */
    private String mParam1;
    private static final String APP_NAME = "appliance";
    /**
     * Static, so each newInstance call overwrites the one value shared by all instances of this
     * class. Unlike the tab_no in the bundle, it is not part of the fragment's saved arguments.
     */
    private static int tab_no1 = 0;
    private RelativeLayout relativeLayout;
    private LinearLayout linearLayout;
    private HorizontalBarChart barChart;
    private TabLayout tabLayout;
    private ViewPager mViewPager;
    private static final String ENERGY = "energy";
    /**
     * Which radio view is active: 1 for the custom range, 2 for weekly, 3 for monthly. The yearly
     * button leaves it unchanged. roomWiseEnergyConsumed opens its date dialog only while this is
     * 1.
     */
    private int tab_no = 0;
    private StorageReference mStorage;
    private String mParam2;
    private ArrayList<String> roomList;
    private View viewCustom;
    private ProgressDialog progressDialog;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private SimpleArcDialog dialog;
    /**
     * Shared formatter. setDateTimeField gives it the dash-joined pattern that the picker
     * callbacks format with, and each chart view reassigns it when it starts.
     */
    private SimpleDateFormat dateFormatter;
    private CheckBox fromDateCb, toDateCb;
    private TextView fromDateTV, toDateTV;
    /**
     * Bounds of the range passed to getAllRoomData, as year-MM-dd-HH:mm:ss strings. Each chart
     * view overwrites them for every period it queries, and the custom view's pickers set them.
     * After a view runs, they hold the last period it queried.
     */
    private String fromDate, toDate;
    private List<Double> roomWiseEnergyConsumed;
    private List<Double> finalApplianceWiswEnergy = new ArrayList<Double>();
    private List<String> applinceNameList = new ArrayList<>();
    private LayoutInflater inflate;
    /**
     * Week counter for applianceWiseEnergyConsumedWeekly, kept in a field. The appliance loops
     * inside that method declare their own local i, which hides this one only inside those loops.
     */
    private int i = 0;
    /**
     * Running sum of the duration rows for the appliance being totalled. Every appliance loop
     * resets it to zero before it sums.
     */
    double time =0;
    
    /**
     * Per-appliance total and identity for the custom view. They are fields because the dialog's
     * click listener writes them, and each appliance in that loop overwrites the previous one's
     * values.
     */
    double finalEnergyCountCustom = 0;
    String applianceNameCustom = null;
    String applianceIdCustom = null;
    String slaveIdCustom = null;
    
    @Nullable
    private static final String TAG = "";

    /**
     * Chart being filled right now. Each view points it at the layout chart for the current period
     * in turn, so the binding code that follows always acts on the chart assigned last.
     */
    PieChart pieChart;
    PieDataSet pieDataSet;
    /**
     * Slices of the period being built. They are reset at the start of each period so one chart
     * never carries another period's appliances.
     */
    ArrayList<PieEntry> entries ;
    ArrayList<String> PieEntryLabels ;
    PieData pieData ;
    /**
     * Description text for the weekly charts, built as Week plus the counter, such as Week3.
     */
    String week;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        // Builds a loading dialog that neither an outside tap nor the back key can close. The
        // configuration is set on the dialog before any show.
        dialog = new SimpleArcDialog(getActivity());
        ArcConfiguration configuration = new ArcConfiguration(getActivity());
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Loading...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.energy_tab5, container, false);
    }

    /**
     * tab_no and the room id go into the arguments bundle, so a recreated fragment keeps its room.
     * tab_no1 lives in a static field.
     */
    public static EnergyTab5 newInstance(int tab_no, String mParam1) {

        EnergyTab5 fragment = new EnergyTab5();
        Bundle args = new Bundle();
        // Keys tab_no and roomId. onViewCreated reads roomId back under the same key.
        args.putInt("tab_no", tab_no);
        args.putString("roomId", mParam1);
        fragment.setArguments(args);

        tab_no1 = tab_no;

        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is null unless arguments were set, as newInstance does, and this line
        // then throws. If roomId itself was null, every view skips the appliance loop and finds no
        // energy.
        mParam1 = getArguments().getString("roomId");
        // The chart views inflate with this system inflater, not the one passed to onCreateView.
        inflate = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Container that every chart view empties and refills with a fresh pie_chart layout.
        linearLayout = (LinearLayout) view.findViewById(R.id.lineargraphlayout);

        RadioGroup energyConsumedRG = (RadioGroup) view.findViewById(R.id.current_energy);
        // Each button sets tab_no before it calls its view, because roomWiseEnergyConsumed reads
        // tab_no to decide whether to open its dialog.
        energyConsumedRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // checkedId is the RadioButton selected

                switch (checkedId) {
                    // Custom-range button. tab_no must be 1 before the call, or the date dialog
                    // does not open and the area holds only an empty pie_chart layout.
                    case R.id.roomwise_energy:
                        tab_no = 1;

                        roomWiseEnergyConsumed("applianceWise");
                        break;
                    case R.id.roomwise_energy_consumed:
                        tab_no = 3;
                        applianceWiseEnergyConsumedMonthly("applianceWise");
                        break;
                    case R.id.appliancewise_energy:
                        tab_no = 2;
                        applianceWiseEnergyConsumedWeekly("applianceWise");
                        break;
                    // Yearly view. tab_no keeps whatever value the previous button set.
                    case R.id.appliancewise_energy_consumed:
                        roomWiseEnergyConsumedYearly("applianceWise");
                        break;
                    // Any other id falls back to the weekly view. This includes the -1 a
                    // RadioGroup reports when its check is cleared.
                    default:
                        tab_no =2;
                        applianceWiseEnergyConsumedWeekly("applianceWise");
                        break;
                }
            }
        });
        // The weekly view is drawn once as the starting state, before the user picks any button.
        tab_no =2;
        applianceWiseEnergyConsumedWeekly("applianceWise");
    }
    /**
     * Creates the two date pickers used by the custom view, both opening on today's date. It must
     * run before the checkbox listeners can show a picker, because those listeners call show on
     * these fields.
     */
    private void setDateTimeField() {
        // The dash between date and time matches the range strings that the weekly, monthly and
        // yearly views build. Picked dates therefore reach getAllRoomData in the same shape, for
        // example year-MM-dd-00:00:00.
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // The from date starts at 00:00:00 and the to date ends at 23:59:59 of the
                // picked day.
                newDate.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                fromDate = dateFormatter.format(newDate.getTime());
                // Resets the label colour, in case the Show Details check turned it red for a
                // missing date.
                fromDateTV.setTextColor(getActivity().getResources().getColor(R.color.black17));
                fromDateTV.setText(fromDate);
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        // Works like the from picker, but the result ends at the last second of the picked day. A
        // range whose from and to fall on one day therefore still spans that whole day.
        toDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
                toDate = dateFormatter.format(newDate.getTime());
                toDateTV.setTextColor(getActivity().getResources().getColor(R.color.black17));
                toDateTV.setText(toDate);
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Draws four charts for the current month, one per fixed window, into chart1 to chart4 of a
     * fresh pie_chart layout. Each room appliance is queried once per window, so the view makes
     * four getAllRoomData calls for every appliance in the room.
     */
    public  void applianceWiseEnergyConsumedWeekly(String category) {
        // Passing linearLayout as the root attaches a fresh copy of pie_chart to it and returns
        // linearLayout itself, so the earlier copy is removed first and view1 and every
        // findViewById below find the new one.
        linearLayout.removeAllViews();
        final View view1 = inflate.inflate(R.layout.pie_chart, linearLayout);
        // All twelve charts are made visible here, and then each pass hides chart5 to chart12
        // again. Only chart1 to chart4 stay shown.
        view1.findViewById(R.id.chart1).setVisibility(View.VISIBLE);
        view1.findViewById(R.id.chart2).setVisibility(View.VISIBLE);
        view1.findViewById(R.id.chart3).setVisibility(View.VISIBLE);
        view1.findViewById(R.id.chart4).setVisibility(View.VISIBLE);
        view1.findViewById(R.id.chart5).setVisibility(View.VISIBLE);
        view1.findViewById(R.id.chart5).setVisibility(View.VISIBLE);
        view1.findViewById(R.id.chart6).setVisibility(View.VISIBLE);
        view1.findViewById(R.id.chart7).setVisibility(View.VISIBLE);
        view1.findViewById(R.id.chart8).setVisibility(View.VISIBLE);
        view1.findViewById(R.id.chart9).setVisibility(View.VISIBLE);
        view1.findViewById(R.id.chart10).setVisibility(View.VISIBLE);
        view1.findViewById(R.id.chart11).setVisibility(View.VISIBLE);
        view1.findViewById(R.id.chart12).setVisibility(View.VISIBLE);

        String start;
        String end ;
        String currentMonth ;
        String year ;
        // The month and year strings come from the device clock when the method runs. MM always
        // gives two digits, such as 03, which the range strings need.
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Calendar newCalendar = Calendar.getInstance();
        SimpleDateFormat dfMonth = new SimpleDateFormat("MM");
        currentMonth = dfMonth.format(newCalendar.getTime());
        SimpleDateFormat dfYear = new SimpleDateFormat("yyyy");
        year = dfYear.format(newCalendar.getTime());

        // The month is cut into four fixed windows: days 1–7 and 8–14 here, then 15–21 and 22 to
        // the month's end (day "31" in the range string) in the second loop.
        i = 1;
        // startValue and endValue move by seven each pass: 1 and 7 on the first pass, then 8 and
        // 14.
        int startValue=1, endValue =7;
        while(i<=2){
            // Fresh lists for each window, so one week's slices never carry into the next chart.
            PieEntryLabels = new ArrayList<>();
            entries = new ArrayList<>();
            pieDataSet = new PieDataSet(entries, "");
            week = "Week" + String.valueOf(i);
            start = Integer.toString(startValue);
            end = Integer.toString(endValue);
            // start is 1 or 8 in this loop, always one digit, so the added "0" gives two-digit
            // days. Week 1 runs from year-MM-01-00:00:00 to year-MM-07-23:59:59.
            fromDate = year + "-" + currentMonth + "-"+"0"+start+ "-00:00:00";
            // endValue is 7 on the first pass and 14 on the second, so only 7 needs the leading 0.
            // Week 2 runs from year-MM-08-00:00:00 to year-MM-14-23:59:59.
            if (end.equals("14")){
                toDate = year + "-" + currentMonth + "-"+ end+ "-23:59:59";
            }
            else{
                toDate = year + "-" + currentMonth + "-"+"0"+ end+ "-23:59:59";
            }
            startValue+=7;
            endValue +=7;
            // Sum of every appliance's total for this window. A zero sum means the chart is
            // cleared instead of bound.
            float energyvalue = 0;
            if (mParam1 != null && GlobalApplication.applianceList != null
                    && GlobalApplication.applianceList.size() != 0) {
                // This loop's own i hides the week counter field, so the chart selection after the
                // loop still sees the week number, 1 or 2.
                for (int i = 0; i < GlobalApplication.applianceList.size(); i++) {
                    time = 0;
                    // Only appliances of this fragment's room are queried. time is still reset for
                    // every list entry, including ones from other rooms.
                    if (GlobalApplication.applianceList.get(i).getRoomId().equals(mParam1)) {

                        RoomAppliance roomAppliance = GlobalApplication.applianceList
                                .get(i);

                        String applianceId = roomAppliance.getId();
                        String slaveId = roomAppliance.getSlaveId();
                        String applianceName= roomAppliance.getApplianceName();

                        // One query per appliance per window, bounded by the from and to strings
                        // built above.
                        List<ApplianceWiseEnergy> energyData = ApplianceWiseEnergyDataHelper
                                .getAllRoomData(mParam1, fromDate, toDate, applianceId, slaveId);
                            double finalEnergyCount = 0;
                        if (energyData.size() != 0 && energyData != null) {
                            for (int j = 0; j < energyData.size(); j++) {
                                ApplianceWiseEnergy energyPojo = energyData.get(j);
                                finalEnergyCount = finalEnergyCount
                                        + energyPojo.energy;
                                    
                                // duration must parse as a number. A non-numeric value makes
                                // parseDouble throw, which ends the whole view partway through
                                // drawing.
                                time = time+ Double.parseDouble(energyPojo.duration);
                            }
                        }
                            // Turns the summed duration, taken as hours, into text. 2.75 gives
                            // hours 2 and (int)(165.0) % 60 = 45, so the text is 2hr 45min. The
                            // cast applies before %, so partial minutes are dropped.
                            int hours = (int) time;
                            int minutes = (int) (time* 60) % 60;
                            String duration = String.valueOf(hours)+"hr "+ String.valueOf(minutes)+"min";

                            energyvalue = energyvalue + (float)finalEnergyCount;
                            // An appliance with a zero total gets no slice, so the chart shows
                            // only appliances that used energy in the window. The duration text is
                            // stored as the entry's data, and the tap handler shows it.
                            if ((float)finalEnergyCount!=0) {
                                entries.add(new PieEntry((float) finalEnergyCount, applianceName, duration));
                                PieEntryLabels.add(applianceName);
                            }

                    }
                }
            }

            // Week 1 draws into chart1 and week 2 into chart2. The pieChart field now points there
            // for the binding below.
            if (i == 1) {
                if (i == 1) {
                    pieChart = (PieChart) view1.findViewById(R.id.chart1);
                }
                else{
                    view1.findViewById(R.id.chart1).setVisibility(View.GONE);
                }
            }
            if (i == 2) {
                if (i == 2) {
                    pieChart = (PieChart) view1.findViewById(R.id.chart2);
                } else {
                    view1.findViewById(R.id.chart2).setVisibility(View.GONE);
                }
            }
            view1.findViewById(R.id.chart5).setVisibility(View.GONE);
            view1.findViewById(R.id.chart6).setVisibility(View.GONE);
            view1.findViewById(R.id.chart7).setVisibility(View.GONE);
            view1.findViewById(R.id.chart8).setVisibility(View.GONE);
            view1.findViewById(R.id.chart9).setVisibility(View.GONE);
            view1.findViewById(R.id.chart10).setVisibility(View.GONE);
            view1.findViewById(R.id.chart11).setVisibility(View.GONE);
            view1.findViewById(R.id.chart12).setVisibility(View.GONE);
            // A window with no energy clears whatever the chart held, instead of binding an empty
            // data set.
            if (energyvalue != 0) {
                pieDataSet = new PieDataSet(entries, "");
        pieData = new PieData(pieDataSet);
        // Slices take their colours in order from the library's colourful template. Values and
        // labels are drawn outside each slice.
        pieDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
        pieDataSet.setSliceSpace(3f);
        pieChart.setDrawCenterText(true);
        pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

                pieDataSet.setValueTextColor(Color.RED);
                // Adds 100 of extra space on the chart's right side, beside the labels drawn
                // outside the slices.
                pieChart.setExtraRightOffset(100);


        // The listener captures view1, so a tap on any slice writes into right_text1 of this
        // inflation of the layout. That panel is shared by all four weekly charts.
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {



                PieEntry pieEntry = (PieEntry) e;
                h.getX();

                        TextView right_text = (TextView) view1.findViewById(R.id.right_text1);
                        // Cost is energy times 6, and both are formatted with up to two decimals.
                        // A slice of 2.5 units reads 2.5 units and Rs 15. e.getData() is the
                        // duration text stored with the entry.
                        String fullData = "Appliance name:  "+pieEntry.getLabel() +"\n\n"+
                           "Energy consumed:  "+ new DecimalFormat("##.##").format(e.getY())+ " units"+"\n\nTime Duration: "+ e.getData() +
                                "\n\nEnergy Cost:  "+"Rs "+new DecimalFormat("##.##").format(e.getY()*6);

                        right_text.setText(fullData);
                        right_text.setTextSize(20);
                        right_text.setTextColor(Color.parseColor("#C22207"));

            }

            @Override
            public void onNothingSelected() {

            }
        });
        pieChart.setData(pieData);
        pieChart.animateY(3000);
        // The week label, such as Week1, becomes the chart description in large text.
        pieChart.getDescription().setText(week);
        pieChart.getDescription().setTextSize(40);
        pieChart.setEntryLabelColor(Color.BLUE);
                 }
            else  {

                                pieChart.clear();
            }
            // Advances the week counter field. The first loop stops once it passes 2, and the
            // second loop sets it to 3.
            i++;
        }

        // Days from 15 on are always two digits, so this loop builds the strings without padding.
        // Week 3 is 15–21 and week 4 is 22 to the month's end.
        i = 3;
        // The third window runs from 15 to 21. On the next pass the start moves to 22 and
        // endValue1 reaches 28, which is not used because the end string is fixed.
        int startValue1=15, endValue1 =21;
        while(i<=4){
            PieEntryLabels = new ArrayList<>();
            entries = new ArrayList<>();
            pieDataSet = new PieDataSet(entries, "");
            week = "Week" + String.valueOf(i);
            start = Integer.toString(startValue1);
            // Week 4 ends on the fixed string 31, so its range runs from year-MM-22-00:00:00 to
            // year-MM-31-23:59:59. Week 3 uses endValue1 and ends at year-MM-21-23:59:59.
            end = i == 4 ? "31" : Integer.toString(endValue1);
            fromDate = year + "-" + currentMonth + "-"+start+ "-00:00:00";
            toDate = year + "-" + currentMonth + "-"+ end+ "-23:59:59";
            startValue1+=7;
            endValue1 +=7;
            // Separate total for these two windows, under the same rule as the first loop: a zero
            // sum clears the chart.
            float energyvalue1 = 0;
            if (mParam1 != null && GlobalApplication.applianceList != null
                    && GlobalApplication.applianceList.size() != 0) {
                for (int i = 0; i < GlobalApplication.applianceList.size(); i++) {
                    time = 0;
                    if (GlobalApplication.applianceList.get(i).getRoomId().equals(mParam1)) {
                        RoomAppliance roomAppliance = GlobalApplication.applianceList
                                .get(i);
                        String applianceId = roomAppliance.getId();
                        String slaveId = roomAppliance.getSlaveId();
                        String applianceName= roomAppliance.getApplianceName();

                        List<ApplianceWiseEnergy> energyData = ApplianceWiseEnergyDataHelper
                                .getAllRoomData(mParam1, fromDate, toDate, applianceId, slaveId);
                        double finalEnergyCount = 0;
                        // Rows are summed exactly as in the first loop. Energy adds into a double
                        // that is cast to float only for the slice.
                        if (energyData.size() != 0 && energyData != null) {
                            for (int j = 0; j < energyData.size(); j++) {
                                ApplianceWiseEnergy energyPojo = energyData.get(j);
                                finalEnergyCount = finalEnergyCount
                                        + energyPojo.energy;
                                time = time+ Double.parseDouble(energyPojo.duration);
                            }
                        }
                        int hours = (int) time;
                        int minutes = (int) (time* 60) % 60;
                        String duration = String.valueOf(hours)+"hr "+ String.valueOf(minutes)+"min";


                        energyvalue1 = energyvalue1 + (float)finalEnergyCount;
                        if ((float)finalEnergyCount!=0) {
                            entries.add(new PieEntry((float) finalEnergyCount, applianceName, duration));
                            PieEntryLabels.add(applianceName);
                        }

                    }
                }
            }

            // Week 3 draws into chart3 and week 4 into chart4.
            if (i == 3) {
                if (i == 3) {
                    pieChart = (PieChart) view1.findViewById(R.id.chart3);
                } else {
                    view1.findViewById(R.id.chart2).setVisibility(View.GONE);
                }
            }
            if (i == 4) {
                if (i == 4) {
                    pieChart = (PieChart) view1.findViewById(R.id.chart4);
                } else {
                    view1.findViewById(R.id.chart2).setVisibility(View.GONE);
                }
            }

            // Binding here matches the first loop: colours, outside labels, the tap listener and
            // the week description.
            if (energyvalue1 != 0) {
                pieDataSet = new PieDataSet(entries, "");
                pieData = new PieData(pieDataSet);
                pieDataSet.setColors(ColorTemplate.COLORFUL_COLORS);

                pieDataSet.setSliceSpace(3f);
                pieChart.setDrawCenterText(true);
                pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
                pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

                pieDataSet.setValueTextColor(Color.RED);
                pieChart.setExtraRightOffset(100);
                pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry e, Highlight h) {

                        PieEntry pieEntry = (PieEntry) e;
                        h.getX();

                        // Writes into the same right_text1 as the first two weeks, so whichever of
                        // the four charts was tapped last fills the panel.
                        TextView right_text = (TextView) view1.findViewById(R.id.right_text1);
                        String fullData = "Appliance name:  "+pieEntry.getLabel() +"\n\n"+
                                "Energy consumed:  "+ new DecimalFormat("##.##").format(e.getY())+ " units"+"\n\nTime Duration: "+ e.getData() +
                                "\n\nEnergy Cost:  "+"Rs "+new DecimalFormat("##.##").format(e.getY()*6);

                        right_text.setText(fullData);
                        right_text.setTextSize(20);
                        right_text.setTextColor(Color.parseColor("#C22207"));
                    }

                    @Override
                    public void onNothingSelected() {

                    }
                });

                pieChart.setData(pieData);
                pieChart.animateY(3000);
                pieChart.getDescription().setText(week);
                pieChart.getDescription().setTextSize(40);

                pieChart.setEntryLabelColor(Color.BLUE);
            } else {
                pieChart.clear();
            }
            i++;
        }
    }

    /**
     * Draws one chart per month of the current year, from the current month back to January, into
     * chart1 onward. With the clock in month 3 the loop runs three times: chart1 holds the current
     * month, chart2 the month before, and chart3 January.
     */
    public  void applianceWiseEnergyConsumedMonthly(String category) {
        linearLayout.removeAllViews();
        final View view1 = inflate.inflate(R.layout.pie_chart, linearLayout);


        dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Calendar newCalendar = Calendar.getInstance();
        SimpleDateFormat dfMonth = new SimpleDateFormat("MM");
        String currentMonth = dfMonth.format(newCalendar.getTime());
        // no is the current month number, 1 to 12, and it sets how many charts are drawn. The
        // layout has twelve charts, matching the largest value.
        int no = Integer.parseInt(currentMonth);
        String year,monthMmm;

        // Every chart starts hidden. Each pass reveals only the chart for its month, so the charts
        // numbered above no stay hidden.
        view1.findViewById(R.id.chart1).setVisibility(View.GONE);
        view1.findViewById(R.id.chart2).setVisibility(View.GONE);
        view1.findViewById(R.id.chart3).setVisibility(View.GONE);
        view1.findViewById(R.id.chart4).setVisibility(View.GONE);
        view1.findViewById(R.id.chart5).setVisibility(View.GONE);
        view1.findViewById(R.id.chart5).setVisibility(View.GONE);
        view1.findViewById(R.id.chart6).setVisibility(View.GONE);
        view1.findViewById(R.id.chart7).setVisibility(View.GONE);
        view1.findViewById(R.id.chart8).setVisibility(View.GONE);
        view1.findViewById(R.id.chart9).setVisibility(View.GONE);
        view1.findViewById(R.id.chart10).setVisibility(View.GONE);
        view1.findViewById(R.id.chart11).setVisibility(View.GONE);
        view1.findViewById(R.id.chart12).setVisibility(View.GONE);

        for(int i = 1;i<=no;i++) {

            PieEntryLabels = new ArrayList<>();
            entries = new ArrayList<>();
            pieDataSet = new PieDataSet(entries, "");
            // The formatter is reassigned on every pass, but the range strings below are built by
            // concatenation, not through it.
            dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            // A new Calendar on each pass starts from the current time, so subtracting i-1 months
            // always counts back from now rather than from the previous pass.
            Calendar newCalendar1 = Calendar.getInstance();
            if(i ==1) {
                SimpleDateFormat dfMonth1 = new SimpleDateFormat("MM");
                // MMMM gives the month's full name in the default locale. It becomes the chart's
                // description.
                SimpleDateFormat dfMonth1mmm = new SimpleDateFormat("MMMM");
                currentMonth = dfMonth1.format(newCalendar1.getTime());
                monthMmm =dfMonth1mmm.format(newCalendar1.getTime());
                SimpleDateFormat dfYear1 = new SimpleDateFormat("yyyy");
                year = dfYear1.format(newCalendar1.getTime());
                // The current month's range starts at day 01 00:00:00 and has the same string
                // shape as the weekly ranges.
                fromDate = year + "-" + currentMonth + "-"+"01"+ "-00:00:00";
                toDate = year + "-" + currentMonth + "-"+"31"+ "-23:59:59";
            }
            else {
                // i never exceeds the current month number, so at most no-1 months are subtracted
                // and the result stays in January or later of the current year.
                newCalendar1.add(Calendar.MONTH,-(i-1));
                SimpleDateFormat dfMonth1 = new SimpleDateFormat("MM");
                SimpleDateFormat dfMonth1mmm = new SimpleDateFormat("MMMM");
                currentMonth = dfMonth1.format(newCalendar1.getTime());
                monthMmm =dfMonth1mmm.format(newCalendar1.getTime());
                SimpleDateFormat dfYear1 = new SimpleDateFormat("yyyy");
                year = dfYear1.format(newCalendar1.getTime());
                fromDate = year + "-" + currentMonth + "-"+"01"+ "-00:00:00";
                toDate = year + "-" + currentMonth + "-"+"31"+ "-23:59:59";
            }




            float energyvalue1 = 0;
            if (mParam1 != null && GlobalApplication.applianceList != null
                    && GlobalApplication.applianceList.size() != 0) {
                for (int k = 0; k < GlobalApplication.applianceList.size(); k++) {
                    // Both accumulators are reset for each list entry, before the room check, so
                    // each appliance's total starts from zero.
                    double finalEnergyCount = 0;
                    time = 0;
                    if (GlobalApplication.applianceList.get(k).getRoomId().equals(mParam1)) {

                        RoomAppliance roomAppliance = GlobalApplication.applianceList
                                .get(k);
                        String applianceId = roomAppliance.getId();
                        String slaveId = roomAppliance.getSlaveId();
                        String applianceName= roomAppliance.getApplianceName();

                        List<ApplianceWiseEnergy> energyData = ApplianceWiseEnergyDataHelper
                                .getAllRoomData(mParam1, fromDate, toDate, applianceId, slaveId);

                        if (energyData.size() != 0 && energyData != null) {
                            for (int j = 0; j < energyData.size(); j++) {
                                ApplianceWiseEnergy energyPojo = energyData.get(j);
                                finalEnergyCount = finalEnergyCount
                                        + energyPojo.energy;
                                // duration must parse as a number here too, or parseDouble throws
                                // and the remaining months are not drawn.
                                time = time+ Double.parseDouble(energyPojo.duration);
                            }
                        }

                        int hours = (int) time;
                        int minutes = (int) (time* 60) % 60;
                        String duration = String.valueOf(hours)+"hr "+ String.valueOf(minutes)+"min";
                        energyvalue1 = energyvalue1 + (float)finalEnergyCount;
                        // Only appliances with a non-zero monthly total get a slice, and the
                        // duration text travels as the entry's data.
                        if ((float)finalEnergyCount!=0){
                            entries.add(new PieEntry((float) finalEnergyCount, applianceName,duration));
                            PieEntryLabels.add(applianceName);
                        }
                    }
                }
            }
            // Pass i shows chart i and points pieChart at it. The twelve blocks differ only in the
            // chart id.
            if (i ==1) {
                if (i ==1) {
                    view1.findViewById(R.id.chart1).setVisibility(View.VISIBLE);
                    pieChart = (PieChart) view1.findViewById(R.id.chart1);
                }
                else{
                    view1.findViewById(R.id.chart1).setVisibility(View.GONE);
                }
            }
            if (i ==2) {
                if (i ==2) {
                    view1.findViewById(R.id.chart2).setVisibility(View.VISIBLE);
                    pieChart = (PieChart) view1.findViewById(R.id.chart2);
                }
                else{
                    view1.findViewById(R.id.chart2).setVisibility(View.GONE);
                }
            }
            if (i ==3) {
                if (i ==3) {
                    view1.findViewById(R.id.chart3).setVisibility(View.VISIBLE);
                    pieChart = (PieChart) view1.findViewById(R.id.chart3);
                }
                else{
                    view1.findViewById(R.id.chart3).setVisibility(View.GONE);
                }
            }
            if (i ==4) {
                if (i ==4) {
                    view1.findViewById(R.id.chart4).setVisibility(View.VISIBLE);
                    pieChart = (PieChart) view1.findViewById(R.id.chart4);
                }
                else{
                    view1.findViewById(R.id.chart4).setVisibility(View.GONE);
                }
            }
            if (i ==5) {
                if (i ==5) {
                    view1.findViewById(R.id.chart5).setVisibility(View.VISIBLE);
                    pieChart = (PieChart) view1.findViewById(R.id.chart5);
                }
                else{
                    view1.findViewById(R.id.chart5).setVisibility(View.GONE);
                }
            }
            if (i ==6) {
                if (i ==6) {
                    view1.findViewById(R.id.chart6).setVisibility(View.VISIBLE);
                    pieChart = (PieChart) view1.findViewById(R.id.chart6);
                }
                else{
                    view1.findViewById(R.id.chart6).setVisibility(View.GONE);
                }
            }
            if (i ==7) {
                if (i ==7) {
                    view1.findViewById(R.id.chart7).setVisibility(View.VISIBLE);
                    pieChart = (PieChart) view1.findViewById(R.id.chart7);
                }
                else{
                    view1.findViewById(R.id.chart7).setVisibility(View.GONE);
                }
            }
            if (i ==8) {
                if (i ==8) {
                    view1.findViewById(R.id.chart8).setVisibility(View.VISIBLE);
                    pieChart = (PieChart) view1.findViewById(R.id.chart8);
                }
                else{
                    view1.findViewById(R.id.chart8).setVisibility(View.GONE);
                }
            }
            if (i ==9) {
                if (i ==9) {
                    view1.findViewById(R.id.chart9).setVisibility(View.VISIBLE);
                    pieChart = (PieChart) view1.findViewById(R.id.chart9);
                }
                else{
                    view1.findViewById(R.id.chart9).setVisibility(View.GONE);
                }
            }
            if (i ==10) {
                if (i ==10) {
                    view1.findViewById(R.id.chart10).setVisibility(View.VISIBLE);
                    pieChart = (PieChart) view1.findViewById(R.id.chart10);
                }
                else{
                    view1.findViewById(R.id.chart10).setVisibility(View.GONE);
                }
            }
            if (i ==11) {
                if (i ==11) {
                    view1.findViewById(R.id.chart11).setVisibility(View.VISIBLE);
                    pieChart = (PieChart) view1.findViewById(R.id.chart11);
                }
                else{
                    view1.findViewById(R.id.chart11).setVisibility(View.GONE);
                }
            }
            if (i ==12) {
                if (i ==12) {
                    view1.findViewById(R.id.chart12).setVisibility(View.VISIBLE);
                    pieChart = (PieChart) view1.findViewById(R.id.chart12);
                }
                else{
                    view1.findViewById(R.id.chart12).setVisibility(View.GONE);
                }
            }

                // A month with no energy clears its chart, which still stays visible, so every
                // month up to now gets a chart even when it is empty.
                if (energyvalue1 != 0) {
                    pieDataSet = new PieDataSet(entries, "");
                    pieData = new PieData(pieDataSet);
                    pieDataSet.setColors(ColorTemplate.COLORFUL_COLORS);

                    pieDataSet.setSliceSpace(3f);
                    pieChart.setDrawCenterText(true);
                    pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
                    pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

                    pieDataSet.setValueTextColor(Color.RED);
                    pieChart.setExtraRightOffset(100);
                    // Taps on any month's slices write into right_text1 of view1, the layout
                    // inflated at the start of this call.
                    pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry e, Highlight h) {



                            PieEntry pieEntry = (PieEntry) e;
                            h.getX();

                            TextView right_text = (TextView) view1.findViewById(R.id.right_text1);
                            String fullData = "Appliance name:  "+pieEntry.getLabel() +"\n\n"+
                                    "Energy consumed:  "+ new DecimalFormat("##.##").format(e.getY())+ " units"+"\n\nTime Duration: "+ e.getData() +
                                    "\n\nEnergy Cost:  "+"Rs "+new DecimalFormat("##.##").format(e.getY()*6);

                            right_text.setText(fullData);
                            right_text.setTextSize(20);
                            right_text.setTextColor(Color.parseColor("#C22207"));
                        }

                        @Override
                        public void onNothingSelected() {

                        }
                    });

                    pieChart.setData(pieData);
                    pieChart.animateY(3000);
                    // The full month name labels the chart, in red, unlike the weekly and yearly
                    // descriptions.
                    pieChart.getDescription().setText(monthMmm);
                    pieChart.getDescription().setTextSize(40);
                    pieChart.getDescription().setTextColor(Color.RED);
                    pieChart.setEntryLabelColor(Color.BLUE);
                }
                else {
                    pieChart.clear();
                }
            }
        }

    /**
     * Draws one chart per year, from firstYear to the current year, each summing every room
     * appliance over that whole year. Unlike the weekly and monthly views, it binds data even when
     * a year's total is zero, so a year with no slices gets an empty chart rather than a cleared
     * one.
     */
    public  void roomWiseEnergyConsumedYearly(String category) {
        linearLayout.removeAllViews();
        final View view1 = inflate.inflate(R.layout.pie_chart, linearLayout);
        Calendar newCalendar = Calendar.getInstance();
        SimpleDateFormat dfYear1 = new SimpleDateFormat("yyyy");
        String year1 = dfYear1.format(newCalendar.getTime());
        int yearNo = Integer.parseInt(year1);
        // One chart a year in the layout's order. The layout holds twelve, so at most the last
        // twelve years show.
        int firstYear = Math.max(2018, yearNo - 11);
        // k - firstYear picks the chart, so the first year goes to chart1. If the current year is
        // three past 2018, k runs over four years into chart1 to chart4. Once the current year is
        // eleven or more past 2018, firstYear is yearNo - 11 and all twelve charts are used.
        int[] yearCharts = {R.id.chart1, R.id.chart2, R.id.chart3, R.id.chart4, R.id.chart5, R.id.chart6,
                R.id.chart7, R.id.chart8, R.id.chart9, R.id.chart10, R.id.chart11, R.id.chart12};

        dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        // The range covers January 1 to December 31 of the current year; each loop pass sets it to
        // year k.
        fromDate = year1 + "-" + "01" + "-01"+ "-00:00:00";
        toDate = year1 + "-" + "12" + "-31"+ "-23:59:59";
        // Runs once per year from firstYear through the current year. If the device clock reads an
        // earlier year, the body never runs and chart1 gets no data.
        for (int k=firstYear;k<=yearNo;k++){

        // Fresh slice lists for each year, so one year's appliances never appear in another year's
        // chart.
        PieEntryLabels = new ArrayList<>();
        entries = new ArrayList<>();
         // Each pass covers the whole of year k, from January 1 00:00:00 to December 31 23:59:59.
         fromDate = k + "-" + "01" + "-01"+ "-00:00:00";
         toDate = k + "-" + "12" + "-31"+ "-23:59:59";

            if (mParam1 != null && GlobalApplication.applianceList != null
                    && GlobalApplication.applianceList.size() != 0) {
                for (int i = 0; i < GlobalApplication.applianceList.size(); i++) {
                    // Both accumulators reset for each list entry, so each appliance's yearly sum
                    // starts from zero.
                    double finalEnergyCount = 0;
                    time = 0;
                    if (GlobalApplication.applianceList.get(i).getRoomId().equals(mParam1)) {

                        RoomAppliance roomAppliance = GlobalApplication.applianceList
                                .get(i);
                        String applianceId = roomAppliance.getId();
                        String slaveId = roomAppliance.getSlaveId();
                        String applianceName = roomAppliance.getApplianceName();
                        List<ApplianceWiseEnergy> energyData = ApplianceWiseEnergyDataHelper
                                .getAllRoomData(mParam1, fromDate, toDate, applianceId,slaveId);

                        if (energyData.size() != 0 && energyData != null) {
                            for (int j = 0; j < energyData.size(); j++) {
                                ApplianceWiseEnergy energyPojo = energyData.get(j);
                                finalEnergyCount = finalEnergyCount
                                        + energyPojo.energy;
                                // duration must parse as a number, or parseDouble throws and the
                                // years not yet drawn stay empty.
                                time = time+ Double.parseDouble(energyPojo.duration);

                            }
                        }

                        int hours = (int) time;
                        int minutes = (int) (time* 60) % 60;
                        String duration = String.valueOf(hours)+"hr "+ String.valueOf(minutes)+"min";

                        // Only appliances with a non-zero yearly total get a slice.
                        if ((float) finalEnergyCount != 0) {

                            entries.add(new PieEntry((float) finalEnergyCount, applianceName,duration));
                            PieEntryLabels.add(applianceName);
                            if (FirebaseAuth.getInstance() != null) {
                                FirebaseAuth.getInstance().getCurrentUser();
                            }
                        }
                    }
                }
            }
            // The chart for year k, found by its offset from firstYear.
            pieChart = (PieChart) view1.findViewById(yearCharts[k - firstYear]);
            // The charts after the first are hidden once; each year then shows its own.
            if (k == firstYear) {
                view1.findViewById(R.id.chart2).setVisibility(View.GONE);
                view1.findViewById(R.id.chart3).setVisibility(View.GONE);
                view1.findViewById(R.id.chart4).setVisibility(View.GONE);
                view1.findViewById(R.id.chart5).setVisibility(View.GONE);
                view1.findViewById(R.id.chart5).setVisibility(View.GONE);
                view1.findViewById(R.id.chart6).setVisibility(View.GONE);
                view1.findViewById(R.id.chart7).setVisibility(View.GONE);
                view1.findViewById(R.id.chart8).setVisibility(View.GONE);
                view1.findViewById(R.id.chart9).setVisibility(View.GONE);
                view1.findViewById(R.id.chart10).setVisibility(View.GONE);
                view1.findViewById(R.id.chart11).setVisibility(View.GONE);
                view1.findViewById(R.id.chart12).setVisibility(View.GONE);
            }
            pieChart.setVisibility(View.VISIBLE);
                // There is no zero-total check here, so a year with no slices is bound as an empty
                // data set rather than cleared.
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
                // The year number, such as the value of k, labels the chart.
                pieChart.getDescription().setText(String.valueOf(k));
                pieChart.getDescription().setTextSize(40);
                pieChart.setEntryLabelColor(Color.BLUE);
                pieChart.setExtraRightOffset(100);
                // Taps on any year's slices write into the shared right_text1 of view1.
                pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry e, Highlight h) {

                        PieEntry pieEntry = (PieEntry) e;
                        h.getX();

                        TextView right_text = (TextView) view1.findViewById(R.id.right_text1);
                        String fullData = "Appliance name:  "+pieEntry.getLabel() +"\n\n"+
                                "Energy consumed:  "+ new DecimalFormat("##.##").format(e.getY())+ " units"+"\n\nTime Duration: "+ e.getData() +
                                "\n\nEnergy Cost:  "+"Rs "+new DecimalFormat("##.##").format(e.getY()*6);

                        right_text.setText(fullData);
                        right_text.setTextSize(20);
                        right_text.setTextColor(Color.parseColor("#C22207"));
                    }

                    @Override
                    public void onNothingSelected() {

                    }
                }

                );




        }


    }

    /**
     * Custom range view. It always puts a new pie_chart copy in linearLayout, but the date dialog
     * opens only when tab_no is 1.
     */
    public  void roomWiseEnergyConsumed(String category) {

            linearLayout.removeAllViews();
            // viewCustom is a field because the dialog's click listener draws into it later, after
            // this method has returned.
            viewCustom = inflate.inflate(R.layout.pie_chart, linearLayout);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The dialog layout is inflated without a parent because AlertDialog.Builder.setView
        // attaches it to the dialog.
        final View view1 = inflater.inflate(R.layout.energy_consumed_layout, null);
        // The checkbox and label fields are reassigned on each call, so the picker callbacks and
        // the missing-date messages act on the dialog opened most recently.
        toDateCb = (CheckBox) view1.findViewById(R.id.to_cb);
        fromDateCb = (CheckBox) view1.findViewById(R.id.from_cb);
        toDateTV = (TextView) view1.findViewById(R.id.to_tv);
        fromDateTV = (TextView) view1.findViewById(R.id.from_tv);


        roomWiseEnergyConsumed = new ArrayList<>();
        roomList = new ArrayList<>();

              // Reset once per call of this method. The click listener adds slices to these lists.
              finalEnergyCountCustom = 0;
                PieEntryLabels = new ArrayList<>();
                entries = new ArrayList<>();
            if (tab_no == 1) {
                // The pickers are created here and must exist before either checkbox can show
                // them. No range is picked yet.
                fromDate = "";
                toDate = "";
                setDateTimeField();
                // Built with the app's AlertDialogCustom style. Because it is cancelable, it can
                // be dismissed without drawing anything.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
                builder.setView(view1);
                builder.setTitle("Select Date");
                builder.setCancelable(true);
                // Reads fromDate and toDate at click time, so it sees whatever the pickers or the
                // unchecked boxes set last.
                builder.setPositiveButton("Show Details", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // fromDate and toDate are shared with the weekly, monthly and yearly
                        // views, but were cleared when this dialog opened, so they hold only the
                        // picked dates. This check rejects null or an empty string.
                        if (fromDate != null && toDate != null && !fromDate.equals("") && !toDate.equals("")) {


                            SimpleDateFormat dfMonth1 = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss");

                            dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                            if (progressDialog != null && !progressDialog.isShowing()) {
                                progressDialog.show();
                            }

                            // Same room filter as the other views, using the room id captured in
                            // mParam1.
                            if (mParam1 != null && GlobalApplication.applianceList != null
                                    && GlobalApplication.applianceList.size() != 0) {
                                for (int i = 0; i < GlobalApplication.applianceList.size(); i++) {
                                    if (GlobalApplication.applianceList.get(i).getRoomId().equals(mParam1)) {
                                        RoomAppliance roomAppliance = GlobalApplication.applianceList
                                                .get(i);
                                        applianceIdCustom = roomAppliance.getId();
                                          slaveIdCustom = roomAppliance.getSlaveId();
                                          applianceNameCustom = roomAppliance.getApplianceName();

                                        List<ApplianceWiseEnergy> energyData = ApplianceWiseEnergyDataHelper
                                                .getAllRoomData(mParam1, fromDate, toDate, applianceIdCustom, slaveIdCustom);

                                        // Reset for each appliance inside the room check, so each
                                        // appliance's total starts from zero.
                                        finalEnergyCountCustom = 0;
                                        time = 0;
                                        if (energyData.size() != 0 && energyData != null) {
                                            for (int j = 0; j < energyData.size(); j++) {
                                                ApplianceWiseEnergy energyPojo = energyData.get(j);
                                                finalEnergyCountCustom = finalEnergyCountCustom
                                                        + energyPojo.energy;
                                                // duration must parse as a number. Otherwise
                                                // parseDouble throws inside the click handler and no
                                                // chart is drawn.
                                                time = time+ Double.parseDouble(energyPojo.duration);
                                            }
                                        }

                                        int hours = (int) time;
                                        int minutes = (int) (time* 60) % 60;
                                        String duration = String.valueOf(hours)+"hr "+ String.valueOf(minutes)+"min";

                                            // Unlike the other views, every room appliance gets a
                                            // slice here, even one with a zero total, so there is
                                            // one entry per appliance in the room.
                                            entries.add(new PieEntry((float) finalEnergyCountCustom,applianceNameCustom,duration));
                                            PieEntryLabels.add(applianceNameCustom);
                                    }
                                }
                            }
                            // The custom result always goes to chart1, with the other eleven
                            // hidden.
                            pieChart = (PieChart) viewCustom.findViewById(R.id.chart1);
                            viewCustom.findViewById(R.id.chart2).setVisibility(View.GONE);
                            viewCustom.findViewById(R.id.chart3).setVisibility(View.GONE);
                            viewCustom.findViewById(R.id.chart4).setVisibility(View.GONE);
                            viewCustom.findViewById(R.id.chart5).setVisibility(View.GONE);
                            viewCustom.findViewById(R.id.chart5).setVisibility(View.GONE);
                            viewCustom.findViewById(R.id.chart6).setVisibility(View.GONE);
                            viewCustom.findViewById(R.id.chart7).setVisibility(View.GONE);
                            viewCustom.findViewById(R.id.chart8).setVisibility(View.GONE);
                            viewCustom.findViewById(R.id.chart9).setVisibility(View.GONE);
                            viewCustom.findViewById(R.id.chart10).setVisibility(View.GONE);
                            viewCustom.findViewById(R.id.chart11).setVisibility(View.GONE);
                            viewCustom.findViewById(R.id.chart12).setVisibility(View.GONE);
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
                            // The fixed label Custom is the chart's description.
                            pieChart.getDescription().setText("Custom");
                            pieChart.getDescription().setTextSize(40);
                            pieChart.setEntryLabelColor(Color.BLUE);
                            pieChart.setExtraRightOffset(100);
                            pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                                @Override
                                public void onValueSelected(Entry e, Highlight h) {

                                    PieEntry pieEntry = (PieEntry) e;

                                    // Looks up right_text1 through the viewCustom field at tap
                                    // time, so it uses the layout inflated by the most recent
                                    // call.
                                    TextView right_text = (TextView) viewCustom.findViewById(R.id.right_text1);
                                    String fullData = "Appliance name:  "+ pieEntry.getLabel()  +"\n\n"+
                                            "Energy consumed:  "+ new DecimalFormat("##.##").format(e.getY())+ " units"+"\n\nTime Duration: "+ e.getData() +
                                            "\n\nEnergy Cost:  "+"Rs "+new DecimalFormat("##.##").format(e.getY()*6);

                                    right_text.setText(fullData);
                                    right_text.setTextSize(20);
                                    right_text.setTextColor(Color.parseColor("#C22207"));
                                }

                                @Override
                                public void onNothingSelected() {

                                }
                            });

                        } else {
                            // Marks each missing date on its label in red. Either or both may be
                            // flagged in one click.
                            if (toDate == null || toDate.equals("")) {
                                toDateTV.setText("Please set Date");
                                toDateTV.setTextColor(getActivity().getResources().getColor(R.color.red_1));
                            }
                            if (fromDate == null || fromDate.equals("")) {
                                fromDateTV.setText("Please set Date");
                                fromDateTV.setTextColor(getActivity().getResources().getColor(R.color.red_1));
                            }
                        }
                    }
                });

                // The checkbox listeners are set right after show(). Taps are handled only after
                // this method returns on the main thread, so no check change can arrive before
                // they exist.
                builder.show();
                toDateCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking the box opens the picker. Unchecking it clears the date and
                        // label, so the Show Details check rejects the range again.
                        if (isChecked) {
                            toDatePickerDialog.show();
                        } else {
                            toDate = "";
                            toDateTV.setText("");
                        }
                    }
                });


                fromDateCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Same rule for the from date: checking opens fromDatePickerDialog, and
                        // unchecking empties fromDate so the range counts as unset.
                        if (isChecked) {
                            fromDatePickerDialog.show();
                        } else {
                            fromDate = "";
                            fromDateTV.setText("");
                        }
                    }
                });
            }
    }
}
