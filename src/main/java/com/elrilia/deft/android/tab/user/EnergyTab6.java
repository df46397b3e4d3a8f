/*
 * Shows energy totals as one pie chart, with the period picked from a radio group: weeks of the
 * current month, months of the current year, whole years, or one custom range chosen in a dialog.
 * Each chart method empties linearLayout and inflates pie_chart into it. It then passes from/to
 * strings to RoomWiseEnergyDataHelper.getApartmentData, sums the energy of the returned rows per
 * period and adds a slice for each nonzero total. The methods share fromDate, toDate,
 * dateFormatter, entries and the chart fields, and each resets the lists before building.
 * onViewCreated must run first, since it sets the inflater and container the chart methods use and
 * then draws the weekly chart.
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
 * Fragment whose view holds one pie chart at a time. The radio group in energy_tab6 picks which
 * period builder fills the chart, and tab_no records that choice.
 */
public class EnergyTab6 extends Fragment {

    private static final String TAG = "";
    /**
     * Static, so every instance of the fragment shares it, and each newInstance call overwrites
     * it.
     */
    private static String mParam1;
    private String mParam2;
    /**
     * Container for the current chart layout. Every chart method empties it before inflating
     * pie_chart again.
     */
    private LinearLayout linearLayout;
    private HorizontalBarChart barChart;
    /**
     * Inflater taken from the activity in onViewCreated. The chart methods use it to inflate into
     * linearLayout.
     */
    private LayoutInflater inflate;
    /**
     * Set by the radio listener before each chart call: 1 for the custom range, 2 weekly, 3
     * monthly, 4 yearly. roomWiseEnergyConsumed opens its date dialog only when it is 1.
     */
    private int tab_no = 0;
    /**
     * Slice labels, added in the same order as the entries list. Each chart method replaces both
     * lists before it builds, so slices from an earlier chart never carry over.
     */
    ArrayList<String> PieEntryLabels;
    PieDataSet pieDataSet;
    PieData pieData;
    /**
     * Also static, holding the tab number from the most recent newInstance call for all instances.
     */
    private static int tab_no1;
    /**
     * Points at chart1 of the most recent pie_chart inflation, and each chart method reassigns it.
     */
    PieChart pieChart;
    /**
     * Label of the last monthly slice built, or custom after a custom-range draw.
     */
    String monthName;
    private List<Double> roomWiseEnergyConsumed;
    private ArrayList<String> roomList;
    private ViewPager mViewPager;
    ArrayList<PieEntry> entries;
    /**
     * Counters shared by the chart methods: the weekly chart counts weeks in i, and the monthly
     * chart counts months back in j. currentMonth holds the month number, 1 to 12, and currentYear
     * the year, both read from the clock.
     */
    int i = 1, j = 1, currentMonth = 1, currentYear = 0;
    private TabLayout tabLayout;
    /**
     * Loader dialog built in onCreateView; it cannot be dismissed by touching outside it or by the
     * back key.
     */
    private SimpleArcDialog dialog;
    private List<Double> finalApplianceWiswEnergy = new ArrayList<>();
    private List<String> applinceNameList = new ArrayList<>();
    private CheckBox toDateCb, fromDateCb;
    private TextView fromDateTV, toDateTV;
    /**
     * Shared by the date pickers and the chart methods. The pickers format with whatever pattern
     * it holds at the moment a date is set.
     */
    private SimpleDateFormat dateFormatter;
    /**
     * The range passed to getApartmentData, as strings shaped yyyy-MM-dd-HH:mm:ss with a dash
     * between date and time. Every chart method overwrites them, and the custom-range dialog
     * treats an empty string as not yet picked.
     */
    private String fromDate, toDate;
    /**
     * Created by setDateTimeField and shown when the checkboxes in the custom-range dialog are
     * ticked.
     */
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The loader only needs the activity, so it is set up here before the layout is returned.
        dialog = new SimpleArcDialog(getActivity());
        ArcConfiguration configuration = new ArcConfiguration(getActivity());
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Loading...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.energy_tab6, container, false);

    }

    /**
     * Stores the tab number in the arguments Bundle, which is kept when the fragment is
     * re-created. It also stores the number and param1 in static fields, which every instance
     * shares.
     */
    public static EnergyTab6 newInstance(int tabNo, String param1) {

        EnergyTab6 fragment = new EnergyTab6();
        Bundle args = new Bundle();
        args.putInt("tab_no", tabNo);
        fragment.setArguments(args);
        mParam1 = param1;
        tab_no1 = tabNo;
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every chart method needs both the inflater and the chart container, so they are set
        // before the listener and the first chart call below.
        inflate = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        linearLayout = (LinearLayout) view.findViewById(R.id.lineargraphlayout);

        RadioGroup energyConsumedRG = (RadioGroup) view.findViewById(R.id.current_energy);
        // Each selection rebuilds the chart from scratch for its period. The same energyType
        // string goes to every builder.
        energyConsumedRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

                switch (checkedId) {
                    // Month-by-month chart for the current year, from January to the current
                    // month.
                    case R.id.roomwise_energy_consumed:
                        tab_no = 3;
                        i = 0;
                        j = 1;
                        roomWiseEnergyConsumed = new ArrayList<>();
                        roomList = new ArrayList<>();
                        try {
                            roomWiseEnergyConsumedmonthly("applianceWise");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Year-by-year chart.
                    case R.id.appliancewise_energy_consumed:
                        tab_no = 4;

                        try {
                            setRoomWiseEnergyConsumedyearly("applianceWise");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Custom range: tab_no must be 1 before this call, or roomWiseEnergyConsumed
                    // only clears the chart and opens no dialog.
                    case R.id.roomwise_energy:
                        tab_no = 1;
                        roomWiseEnergyConsumed("applianceWise");
                        break;
                    // Week-by-week chart for the current month.
                    case R.id.appliancewise_energy:
                        tab_no = 2;
                        i = 1;
                        j = 0;
                        try {
                            roomWiseEnergyConsumedweekly("applianceWise");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Any other id falls back to the weekly chart, the same as the default view.
                    default:
                        tab_no = 2;
                        j = 0;
                        try {
                            roomWiseEnergyConsumedweekly("applianceWise");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        break;

                }
            }
        });
        // Draws the weekly chart once on creation, without going through the listener, so a chart
        // shows before any radio button is picked.
        tab_no = 2;
        j = 0;
        try {
            roomWiseEnergyConsumedweekly("applianceWise");
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the two pickers, both opening on today's date. Their listeners read the dateFormatter
     * field when a date is set, so the dash pattern assigned here gives strings shaped like those
     * the period charts build by hand.
     */
    private void setDateTimeField() {
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, the same as Calendar.set, so monthOfYear is
                // passed on unchanged.
                Calendar newDate = Calendar.getInstance();
                // The from date starts at 00:00:00 and the to date ends at 23:59:59 of the
                // picked day, in the 24-hour HH field.
                newDate.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                fromDate = dateFormatter.format(newDate.getTime());
                // Black text replaces the red Please set Date message the dialog may have written
                // here.
                fromDateTV.setTextColor(getActivity().getResources().getColor(R.color.black17));
                fromDateTV.setText(fromDate);
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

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
     * Splits the current month into four fixed ranges, days 1-7, 8-14, 15-21 and 22-31, and draws
     * one slice for each range with a nonzero total, labelled week1 to week4. For example, if only
     * days 9 and 16 have rows, the chart shows just week2 and week3.
     */
    public void roomWiseEnergyConsumedweekly(String energyType) throws ParseException {
        // inflate with a non-null root attaches the layout to linearLayout and returns
        // linearLayout itself. chartView is therefore that container, so the earlier copy of
        // pie_chart is removed first and each call leaves one copy under it.
        linearLayout.removeAllViews();
        final View chartView = inflate.inflate(R.layout.pie_chart, linearLayout);
        PieEntryLabels = new ArrayList<>();
        entries = new ArrayList<>();
        roomWiseEnergyConsumed = new ArrayList<>();
        roomList = new ArrayList<>();

        // This pattern plays no part in the range strings below, which are joined by hand.
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

        Calendar c = Calendar.getInstance();

        SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
        String monthString;

        // MM gives a two-digit month, for example 03, so the range strings keep a fixed width.
        monthString = monthFormat.format(c.getTime());
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
        String yearstring = yearFormat.format(c.getTime());

        // weeks 1 and 2 have single-digit start days that need a leading zero
        int currentDate = 1;
        int to = 7;
        i = 1;
        while (i <= 2) {
            String week = "week" + String.valueOf(i);
            String cDate = Integer.toString(currentDate);
            String toT = Integer.toString(to);
            // With currentDate at 1 and then 8, the 0 prefix gives day 01 and then 08.
            fromDate = yearstring + "-" + monthString + "-" + "0" + cDate + "-" + "00:00:00";
            // The end day is 7 in week 1, padded to 07, and 14 in week 2, which must not be
            // padded.
            if (toT.equals("14"))
                toDate = yearstring + "-" + monthString + "-" + toT + "-" + "23:59:59";
            else {
                toDate = yearstring + "-" + monthString + "-" + "0" + toT + "-" + "23:59:59";
            }
            double total = 0;
            // Both ends move on by seven days for the next week; this week's strings were already
            // built above.
            currentDate = currentDate + 7;
            to = to + 7;
            // For example, week 1 passes yyyy-MM-01-00:00:00 and yyyy-MM-07-23:59:59, with the
            // current year and month filled in.
            List<RoomWiseEnergy> roomWiseEnergies = RoomWiseEnergyDataHelper.getApartmentData(fromDate, toDate);
            if (roomWiseEnergies.size() != 0 && roomWiseEnergies != null) {
                RoomWiseEnergy roomWiseEnergy;
                // This loop's i is a local that shadows the field i, so the week counter is left
                // untouched.
                for (int i = 0; i < roomWiseEnergies.size(); i++) {
                    roomWiseEnergy = roomWiseEnergies.get(i);
                    // The sum is kept in a double, and the float cast below narrows it only for
                    // the chart entry.
                    total = total + roomWiseEnergy.energy;
                }
            }
            float weekValue = (float) total;
            // A week with a zero total gets no slice, so the chart can show fewer than four weeks,
            // or none at all.
            if (weekValue != 0) {
                entries.add(new PieEntry(weekValue, week));
                PieEntryLabels.add(week);
            }
            i++;
        }

        // From day 15 on, every day has two digits, so no zero padding is needed. This loop covers
        // 15-21 and 22 to the month's end (day "31" in the range string).
        currentDate = 15;
        to = 21;
        i = 3;
        while (i <= 4) {
            String week = "week" + String.valueOf(i);
            String cDate = Integer.toString(currentDate);
            String toT = i == 4 ? "31" : Integer.toString(to);
            fromDate = yearstring + "-" + monthString + "-" + cDate + "-" + "00:00:00";
            toDate = yearstring + "-" + monthString + "-" + toT + "-" + "23:59:59";
            double total = 0;
            currentDate = currentDate + 7;
            to = to + 7;
            List<RoomWiseEnergy> roomWiseEnergies = RoomWiseEnergyDataHelper.getApartmentData(fromDate, toDate);
            if (roomWiseEnergies.size() != 0 && roomWiseEnergies != null) {
                RoomWiseEnergy roomWiseEnergy;
                for (int i = 0; i < roomWiseEnergies.size(); i++) {
                    roomWiseEnergy = roomWiseEnergies.get(i);
                    total = total + roomWiseEnergy.energy;
                }
            }

            float weekValue = (float) total;
            if (weekValue != 0) {
                entries.add(new PieEntry(weekValue, week));
                PieEntryLabels.add(week);
            }
            i++;
        }


        // chart1 is the only chart drawn. The eleven others in pie_chart, chart2 to chart12, are
        // set GONE, and the local variables are reused for the later ids.
        pieChart = (PieChart) chartView.findViewById(R.id.chart1);
        View chart2 = chartView.findViewById(R.id.chart2);
        chart2.setVisibility(View.GONE);
        View chart3 = chartView.findViewById(R.id.chart3);
        chart3.setVisibility(View.GONE);
        View chart4 = chartView.findViewById(R.id.chart4);
        chart4.setVisibility(View.GONE);
        View chart5 = chartView.findViewById(R.id.chart5);
        chart5.setVisibility(View.GONE);
        chart5.setVisibility(View.GONE);
        chart2 = chartView.findViewById(R.id.chart6);
        chart2.setVisibility(View.GONE);
        chart3 = chartView.findViewById(R.id.chart7);
        chart3.setVisibility(View.GONE);
        chart4 = chartView.findViewById(R.id.chart8);
        chart4.setVisibility(View.GONE);
        chart5 = chartView.findViewById(R.id.chart9);
        chart5.setVisibility(View.GONE);
        chart5 = chartView.findViewById(R.id.chart10);
        chart5.setVisibility(View.GONE);
        chart5 = chartView.findViewById(R.id.chart11);
        chart5.setVisibility(View.GONE);
        chart5 = chartView.findViewById(R.id.chart12);
        chart5.setVisibility(View.GONE);


        // The dataset label is empty. ColorTemplate colors are reused from the start when there
        // are more slices than colors.
        pieDataSet = new PieDataSet(entries, "");
        pieData = new PieData(pieDataSet);
        pieDataSet.setColors(ColorTemplate.COLORFUL_COLORS);
        pieDataSet.setSliceSpace(3f);
        pieChart.setDrawCenterText(true);
        pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        pieDataSet.setValueTextColor(Color.RED);
        pieChart.setData(pieData);
        // The slices animate in over 3000 ms after the data is set.
        pieChart.animateY(3000);
        pieChart.getDescription().setText("");
        pieChart.getDescription().setTextSize(40f);
        pieChart.setEntryLabelColor(Color.BLUE);
        pieChart.setExtraRightOffset(100f);
        // Tapping a slice writes its label, its energy and a cost of energy times 3 into
        // right_text1, with at most two decimals. For 7.25 units it shows 7.25 units and Rs 21.75.
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                PieEntry ent = (PieEntry) e;
                TextView textView = (TextView) chartView.findViewById(R.id.right_text1);
                textView.setText("Time:  " + ent.getLabel() + "\n\nEnergy consumed:  " + new DecimalFormat("##.##").format(e.getY()) + " units\n\nEnergy Cost:  Rs " + new DecimalFormat("##.##").format(e.getY() * 3));
                textView.setTextSize(20f);
                textView.setTextColor(Color.parseColor("#C22207"));
            }

            @Override
            public void onNothingSelected() {

            }
        });


    }


    /**
     * Draws one slice per month of the current year, from the current month back to January,
     * labelled with the short month name. With the clock in March, currentMonth is 3 and j takes
     * the values 1, 2 and 3: the current month, then one and two months back.
     */
    public void roomWiseEnergyConsumedmonthly(String energyType) throws ParseException {
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        linearLayout.removeAllViews();
        final View chartView = inflate.inflate(R.layout.pie_chart, linearLayout);
        PieEntryLabels = new ArrayList<>();
        entries = new ArrayList<>();
        roomWiseEnergyConsumed = new ArrayList<>();
        roomList = new ArrayList<>();

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("MM");
        String formattedDate = df.format(c.getTime());
        // The two-digit month is parsed as a number, so 03 becomes 3, the count of months to walk.
        currentMonth = Integer.parseInt(formattedDate);

        // walk back from the current month to January
        j = 1;
        while (j <= currentMonth) {
            dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            Calendar calendar = Calendar.getInstance();

            // For j above 1, the calendar is moved j - 1 months back; j equal to 1 keeps the
            // current month. Apart from that shift, both branches build the same range and slice.
            if (j != 1) {

                calendar.add(Calendar.MONTH, -(j - 1));
                SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
                SimpleDateFormat getMonth = new SimpleDateFormat("MMM");
                String monthString = monthFormat.format(calendar.getTime());
                // MMM gives the short month name in the device's default locale, used as the slice
                // label.
                monthName = getMonth.format(calendar.getTime());
                SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
                String yearstring = yearFormat.format(calendar.getTime());
                fromDate = yearstring + "-" + monthString + "-" + "01-00:00:00";
                // Every month's range ends on day 31, whatever the month's length.
                toDate = yearstring + "-" + monthString + "-" + "31-23:59:59";
                double total = 0;
                // For example, with monthString 02 the range is yyyy-02-01-00:00:00 to
                // yyyy-02-31-23:59:59.
                List<RoomWiseEnergy> roomWiseEnergies = RoomWiseEnergyDataHelper.getApartmentData(fromDate, toDate);
                if (roomWiseEnergies.size() != 0 && roomWiseEnergies != null) {


                    RoomWiseEnergy roomWiseEnergy;
                    for (int i = 0; i < roomWiseEnergies.size(); i++) {
                        roomWiseEnergy = roomWiseEnergies.get(i);
                        total = total + roomWiseEnergy.energy;
                    }

                }
                float monthValue = (float) total;
                // A month with no energy gets no slice.
                if (monthValue != 0) {
                    entries.add(new PieEntry(monthValue, monthName));
                    PieEntryLabels.add(monthName);
                }

            } else {
                SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
                SimpleDateFormat getMonth = new SimpleDateFormat("MMM");
                String monthString = monthFormat.format(calendar.getTime());
                monthName = getMonth.format(calendar.getTime());
                SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
                String yearstring = yearFormat.format(calendar.getTime());
                fromDate = yearstring + "-" + monthString + "-" + "01-00:00:00";
                toDate = yearstring + "-" + monthString + "-" + "31-23:59:59";
                double total = 0;
                List<RoomWiseEnergy> roomWiseEnergies = RoomWiseEnergyDataHelper.getApartmentData(fromDate, toDate);
                if (roomWiseEnergies.size() != 0 && roomWiseEnergies != null) {

                    RoomWiseEnergy roomWiseEnergy;
                    for (int i = 0; i < roomWiseEnergies.size(); i++) {
                        roomWiseEnergy = roomWiseEnergies.get(i);
                        total = total + roomWiseEnergy.energy;
                    }
                }
                float monthValue = (float) total;
                if (monthValue != 0) {
                    entries.add(new PieEntry(monthValue, monthName));
                    PieEntryLabels.add(monthName);
                }
            }
            j++;
        }


        pieChart = (PieChart) chartView.findViewById(R.id.chart1);
        View chart2 = chartView.findViewById(R.id.chart2);
        chart2.setVisibility(View.GONE);
        View chart3 = chartView.findViewById(R.id.chart3);
        chart3.setVisibility(View.GONE);
        View chart4 = chartView.findViewById(R.id.chart4);
        chart4.setVisibility(View.GONE);
        View chart5 = chartView.findViewById(R.id.chart5);
        chart5.setVisibility(View.GONE);
        chart5.setVisibility(View.GONE);
        chart2 = chartView.findViewById(R.id.chart6);
        chart2.setVisibility(View.GONE);
        chart3 = chartView.findViewById(R.id.chart7);
        chart3.setVisibility(View.GONE);
        chart4 = chartView.findViewById(R.id.chart8);
        chart4.setVisibility(View.GONE);
        chart5 = chartView.findViewById(R.id.chart9);
        chart5.setVisibility(View.GONE);
        chart5 = chartView.findViewById(R.id.chart10);
        chart5.setVisibility(View.GONE);
        chart5 = chartView.findViewById(R.id.chart11);
        chart5.setVisibility(View.GONE);
        chart5 = chartView.findViewById(R.id.chart12);
        chart5.setVisibility(View.GONE);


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
        pieChart.setExtraRightOffset(100f);
        // Slice taps show the month label with the same cost rate, energy times 3.
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                PieEntry ent = (PieEntry) e;
                TextView textView = (TextView) chartView.findViewById(R.id.right_text1);
                textView.setText("Time:  " + ent.getLabel() + "\n\nEnergy consumed:  " + new DecimalFormat("##.##").format(e.getY()) + " units\n\nEnergy Cost:  Rs " + new DecimalFormat("##.##").format(e.getY() * 3));
                textView.setTextSize(20f);
                textView.setTextColor(Color.parseColor("#C22207"));
            }

            @Override
            public void onNothingSelected() {

            }
        });


    }


    /**
     * Draws one slice per calendar year, from the fixed start year in the loop up to the year read
     * from the clock, labelled with the year number. Each year's range runs from 01-01 00:00:00 to
     * 12-31 23:59:59, and years with no energy are left out.
     */
    public void setRoomWiseEnergyConsumedyearly(String energytype) throws ParseException {
        linearLayout.removeAllViews();
        final View chartView = inflate.inflate(R.layout.pie_chart, linearLayout);
        PieEntryLabels = new ArrayList<>();
        entries = new ArrayList<>();
        roomWiseEnergyConsumed = new ArrayList<>();
        roomList = new ArrayList<>();

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy");
        String formattedDate = df.format(c.getTime());
        // The year is parsed as a number so the loop can count up to it.
        currentYear = Integer.parseInt(formattedDate);

        dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        fromDate = currentYear + "-" + "01-01" + "-" + "00:00:00";
        toDate = currentYear + "-" + "12-31" + "-" + "23:59:59";
        double totalRoomEnergy1 = 0;

        int year = 2018;
        while (year <= currentYear) {
            // The total is reset for each year, so each slice holds only that year's energy.
            totalRoomEnergy1 = 0;
            fromDate = year + "-" + "01-01" + "-" + "00:00:00";
            toDate = year + "-" + "12-31" + "-" + "23:59:59";

            List<RoomWiseEnergy> roomWiseEnergies = RoomWiseEnergyDataHelper.getApartmentData(fromDate, toDate);
            if (roomWiseEnergies.size() != 0) {

                for (int i = 0; i < roomWiseEnergies.size(); i++) {
                    RoomWiseEnergy roomWiseEnergy = roomWiseEnergies.get(i);
                    totalRoomEnergy1 = totalRoomEnergy1 + roomWiseEnergy.energy;
                }
            }
            // The year's energy total, not multiplied by any rate. It is zero when the year has no
            // rows.
            float yearValue = (float) totalRoomEnergy1;

            if (yearValue != 0) {

                entries.add(new PieEntry(yearValue, String.valueOf(year)));
                PieEntryLabels.add(String.valueOf(year));
            }

            year++;
        }
        pieChart = (PieChart) chartView.findViewById(R.id.chart1);
        View chart2 = chartView.findViewById(R.id.chart2);
        chart2.setVisibility(View.GONE);
        View chart3 = chartView.findViewById(R.id.chart3);
        chart3.setVisibility(View.GONE);
        View chart4 = chartView.findViewById(R.id.chart4);
        chart4.setVisibility(View.GONE);
        View chart5 = chartView.findViewById(R.id.chart5);
        chart5.setVisibility(View.GONE);
        chart5.setVisibility(View.GONE);
        chart2 = chartView.findViewById(R.id.chart6);
        chart2.setVisibility(View.GONE);
        chart3 = chartView.findViewById(R.id.chart7);
        chart3.setVisibility(View.GONE);
        chart4 = chartView.findViewById(R.id.chart8);
        chart4.setVisibility(View.GONE);
        chart5 = chartView.findViewById(R.id.chart9);
        chart5.setVisibility(View.GONE);
        chart5 = chartView.findViewById(R.id.chart10);
        chart5.setVisibility(View.GONE);
        chart5 = chartView.findViewById(R.id.chart11);
        chart5.setVisibility(View.GONE);
        chart5 = chartView.findViewById(R.id.chart12);
        chart5.setVisibility(View.GONE);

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
        pieChart.setExtraRightOffset(100f);
        // Tapping a slice shows the year as the Time label, with cost as energy times 3.
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                PieEntry ent = (PieEntry) e;
                TextView textView = (TextView) chartView.findViewById(R.id.right_text1);
                textView.setText("Time:  " + ent.getLabel() + "\n\nEnergy consumed:  " + new DecimalFormat("##.##").format(e.getY()) + " units\n\nEnergy Cost:  Rs " + new DecimalFormat("##.##").format(e.getY() * 3));
                textView.setTextSize(20f);
                textView.setTextColor(Color.parseColor("#C22207"));
            }

            @Override
            public void onNothingSelected() {

            }
        });

    }

    /**
     * Clears the chart area and, when tab_no is 1, opens a dialog where ticking the From and To
     * checkboxes picks a date range. Show Details then sums the energy in that range into one
     * slice labelled custom. The chart is filled only after that button, so until then the area
     * shows an empty pie_chart layout.
     */
    public void roomWiseEnergyConsumed(String energyType) {
        linearLayout.removeAllViews();
        final View chartView = inflate.inflate(R.layout.pie_chart, linearLayout);
        PieEntryLabels = new ArrayList<>();
        entries = new ArrayList<>();


        // The dialog view is inflated with no parent because the AlertDialog hosts it.
        final LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //Inflate the dialog as custom view
        final View messageView = layoutInflater.inflate(R.layout.energy_consumed_layout, null);


        // Kept in fields so the picker listeners in setDateTimeField can write the chosen dates
        // into these views.
        toDateCb = (CheckBox) messageView.findViewById(R.id.to_cb);
        fromDateCb = (CheckBox) messageView.findViewById(R.id.from_cb);

        toDateTV = (TextView) messageView.findViewById(R.id.to_tv);
        fromDateTV = (TextView) messageView.findViewById(R.id.from_tv);


        roomWiseEnergyConsumed = new ArrayList<>();
        roomList = new ArrayList<>();

        if (tab_no == 1) {

            // This must come before the checkbox listeners, which show the pickers it creates.
            // No range is picked yet.
            fromDate = "";
            toDate = "";
            setDateTimeField();
            // The back key closes the dialog without drawing. fromDate and toDate then keep what
            // was picked until another chart or the next opening replaces them.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
            alertDialog.setView(messageView);
            alertDialog.setTitle("Select Date");
            alertDialog.setCancelable(true);
            alertDialog.setPositiveButton("Show Details", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // fromDate and toDate are the same fields the period charts write. They were
                    // cleared when this dialog opened, so they hold only the picked dates.
                    if (fromDate != null && toDate != null && !fromDate.equals("") && !toDate.equals("")) {

                        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss");
                        dateFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        if (progressDialog != null) {
                            if (!progressDialog.isShowing()) {
                                progressDialog.show();
                            }
                        }

                        // A single range gives at most one slice, holding the sum of every row
                        // returned.
                        double totalRoomEnergy = 0;
                        monthName = "custom";
                        // The label is always custom; the range itself does not appear on the
                        // slice.
                        List<RoomWiseEnergy> roomWiseEnergies = RoomWiseEnergyDataHelper.getApartmentData(fromDate, toDate);
                        // With no rows, the chart is left unconfigured.
                        if (roomWiseEnergies.size() != 0 && roomWiseEnergies != null) {


                            for (int i = 0; i < roomWiseEnergies.size(); i++) {
                                RoomWiseEnergy roomWiseEnergy = roomWiseEnergies.get(i);
                                totalRoomEnergy = totalRoomEnergy + roomWiseEnergy.energy;
                            }
                            float roomwiseEnergycons = (float) totalRoomEnergy;
                            // If the rows sum to zero, no entry is added and the chart gets an
                            // empty dataset.
                            if (roomwiseEnergycons != 0) {
                                EnergyTab6.this.entries.add(new PieEntry(roomwiseEnergycons, monthName));
                                PieEntryLabels.add(monthName);
                            }
                            pieChart = (PieChart) chartView.findViewById(R.id.chart1);
                            View chart2 = chartView.findViewById(R.id.chart2);
                            chart2.setVisibility(View.GONE);
                            View chart3 = chartView.findViewById(R.id.chart3);
                            chart3.setVisibility(View.GONE);
                            View chart4 = chartView.findViewById(R.id.chart4);
                            chart4.setVisibility(View.GONE);
                            View chart5 = chartView.findViewById(R.id.chart5);
                            chart5.setVisibility(View.GONE);
                            chart5.setVisibility(View.GONE);
                            chart2 = chartView.findViewById(R.id.chart6);
                            chart2.setVisibility(View.GONE);
                            chart3 = chartView.findViewById(R.id.chart7);
                            chart3.setVisibility(View.GONE);
                            chart4 = chartView.findViewById(R.id.chart8);
                            chart4.setVisibility(View.GONE);
                            chart5 = chartView.findViewById(R.id.chart9);
                            chart5.setVisibility(View.GONE);
                            chart5 = chartView.findViewById(R.id.chart10);
                            chart5.setVisibility(View.GONE);
                            chart5 = chartView.findViewById(R.id.chart11);
                            chart5.setVisibility(View.GONE);
                            chart5 = chartView.findViewById(R.id.chart12);
                            chart5.setVisibility(View.GONE);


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
                            pieChart.setExtraRightOffset(100f);
                            pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                                @Override
                                public void onValueSelected(Entry e, Highlight h) {
                                    PieEntry ent = (PieEntry) e;
                                    TextView textView = (TextView) chartView.findViewById(R.id.right_text1);
                                    // Same rate as the other charts: energy times 3. For example,
                                    // 10.5 units shows "Rs 31.5".
                                    textView.setText("Time:  " + ent.getLabel() + "\n\nEnergy consumed:  " + new DecimalFormat("##.##").format(e.getY()) + " units\n\nEnergy Cost:  Rs " + new DecimalFormat("##.##").format(e.getY() * 3));
                                    textView.setTextSize(20f);
                                    textView.setTextColor(Color.parseColor("#C22207"));
                                }

                                @Override
                                public void onNothingSelected() {

                                }
                            });
                        }


                    } else {

                        // Marks each missing end in red so the user sees which date still needs
                        // setting.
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

            // The checkbox listeners are attached after show(), but before anything can be ticked.
            alertDialog.show();

            toDateCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Ticking opens the picker, and toDate is set only when a date is chosen in
                    // it.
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

                    // The From box works the same way with fromDate and its picker.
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
