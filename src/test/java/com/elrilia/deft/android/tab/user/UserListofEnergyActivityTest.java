/*
 * Tests UserListofEnergyActivity for the room passed in SELECTED_ROOM_ID. Before each test, energy
 * rows dated in the current month are saved to the local RoomWiseEnergy and ApplianceWiseEnergy
 * tables, and appliances are added to GlobalApplication.applianceList. The tab fragments
 * EnergyTab4 to EnergyTab7 are found through the fragment manager. Their radio buttons switch the
 * chart view or open the custom range dialog, whose checkboxes open date pickers. Results are read
 * from each tab's entries through slices, or from right_text1 after tapping a chart.
 */
package com.elrilia.deft.android.tab.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elrilia.deft.android.tab.GlobalApplication;
import com.elrilia.deft.android.tab.R;
import com.elrilia.deft.android.tab.model.ApplianceWiseEnergy;
import com.elrilia.deft.android.tab.model.RoomAppliance;
import com.elrilia.deft.android.tab.model.RoomWiseEnergy;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

// The energy charts of a room
@RunWith(RobolectricTestRunner.class)
public class UserListofEnergyActivityTest {
    /**
     * Computed once when the class loads, so every row lands in the current month as yyyy-MM and
     * YEAR is its first four characters.
     */
    private static final String MONTH = new SimpleDateFormat("yyyy-MM").format(new Date());
    private static final String YEAR = MONTH.substring(0, 4);

    private UserListofEnergyActivity activity;

    @Before
    public void rows() {
        // applianceList is static and shared, so it is cleared first to stop earlier tests'
        // appliances from adding extra slices.
        GlobalApplication.applianceList.clear();
        appliance("a1", "Fan");
        // Seeds day 3 rows: 2.5 for r1 and 1.0 for r2, plus a Fan row of 1.5 units lasting "2.75"
        // hours.
        roomRow("r1", "03", 2.5);
        roomRow("r2", "03", 1.0);
        applianceRow("03", 1.5, "2.75");
    }

    @Test
    public void showsTheFourTabsAndTheFigureOfATappedSlice() {
        open();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        String[] labels = {" Room Energy", " Appliance Energy ", " Apartment Energy ", " Bill "};
        for (int i = 0; i < 4; i++) {
            assertEquals(labels[i], ((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
        }
        // Day 3 falls in week1, and the room tab shows r1's 2.5 without r2's 1.0.
        assertTrue(tapFirstChart(EnergyTab4.class).contains("week1\n\nEnergy consumed:  2.5 units"));
        String appliance = tapFirstChart(EnergyTab5.class);
        // A duration of 2.75 hours is shown as 2hr 45min, since 0.75 × 60 = 45.
        assertTrue(appliance, appliance.contains("Fan\n\nEnergy consumed:  1.5 units\n\nTime Duration: 2hr 45min"));
        // Moving to the last page makes the pager create the bill tab. The apartment tab sums both
        // rooms: 2.5 + 1.0 = 3.5.
        page(3);
        assertTrue(tapFirstChart(EnergyTab6.class).contains("week1\n\nEnergy consumed:  3.5 units"));
        assertTrue(((TextView) fragment(EnergyTab7.class).getView().findViewById(R.id.bill_text)).getText().toString()
                .endsWith("Energy consumed: 3.5 units"));
    }

    @Test
    public void weeksMonthsAndYearsSumTheRoomsRows() {
        // Together with the day 3 row this gives week1 = 2.5 + 1.0 = 3.5, week2 = 4.0 (day 10) and
        // week4 = 8.0 (day 29). There is no week3, because no row falls in it.
        roomRow("r1", "05", 1.0);
        roomRow("r1", "10", 4.0);
        roomRow("r1", "29", 8.0);
        applianceRow("29", 2.0, "1.5");
        RoomWiseEnergy old = new RoomWiseEnergy();
        old.roomId = "r1";
        old.datetime = "2018-06-01-00:00:00";
        old.energy = 16;
        old.save();
        // the appliance tab's yearly view has a chart for each of the last twelve years from 2018
        String firstYear = String.valueOf(Math.max(2018, Integer.parseInt(YEAR) - 11));
        ApplianceWiseEnergy oldFan = new ApplianceWiseEnergy();
        oldFan.roomId = "r1";
        oldFan.applianceId = "a1";
        oldFan.slaveId = "S1";
        oldFan.datetime = firstYear + "-06-01-00:00:00";
        oldFan.energy = 4.25;
        oldFan.duration = "1.0";
        oldFan.save();
        open();
        EnergyTab4 tab = fragment(EnergyTab4.class);
        assertEquals("[week1=3.5, week2=4.0, week4=8.0]", slices(tab.entries));
        check(tab, R.id.roomwise_energy_consumed);
        // The monthly view has a single slice for this month: 2.5 + 1.0 + 4.0 + 8.0 = 15.5. The
        // older row belongs to another year and is left out.
        assertEquals("[" + new SimpleDateFormat("MMM").format(new Date()) + "=15.5]", slices(tab.entries));
        check(tab, R.id.appliancewise_energy_consumed);
        // The yearly view puts the older row's 16 in its own year and this year's 15.5 in YEAR.
        assertEquals("[2018=16.0, " + YEAR + "=15.5]", slices(tab.entries));
        page(1);
        // Only the day 29 Fan row is expected here: 2.0 units with "1.5" hours, shown as 1hr
        // 30min.
        assertEquals("[Fan=2.0 1hr 30min]", slices(fragment(EnergyTab5.class).entries));
        // The apartment's week1 adds r2's 1.0 to r1's 3.5, giving 4.5.
        assertEquals("[week1=4.5, week2=4.0, week4=8.0]", slices(fragment(EnergyTab6.class).entries));
        check(fragment(EnergyTab5.class), R.id.appliancewise_energy_consumed);
        PieChart first = fragment(EnergyTab5.class).getView().findViewById(R.id.chart1);
        assertEquals(firstYear, first.getDescription().getText());
        assertTrue(tapFirstChart(EnergyTab5.class).contains("Fan\n\nEnergy consumed:  4.25 units"));
    }

    @Test
    public void customRangeNeedsBothDatesAndSumsThePickedDays() {
        roomRow("r1", "29", 8.0);
        open();
        EnergyTab4 tab = fragment(EnergyTab4.class);
        // Checking "to" opens a date picker, which is cancelled, and the box is then unchecked.
        // Pressing OK with no date picked writes "Please set Date" into to_tv.
        check(tab, R.id.roomwise_energy);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        CheckBox to = dialog.findViewById(R.id.to_cb);
        to.setChecked(true);
        ShadowDialog.getLatestDialog().cancel();
        to.setChecked(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Please set Date", ((TextView) dialog.findViewById(R.id.to_tv)).getText().toString());

        check(tab, R.id.appliancewise_energy);
        customRange(tab);
        // From the 1st to the 28th, only r1's day 3 row of 2.5 counts; the day 29 row of 8.0 falls
        // outside.
        assertEquals("[custom=2.5]", slices(tab.entries));
    }

    @Test
    public void customRangeGivesEachApplianceOfTheRoomItsOwnSum() {
        appliance("a2", "Lamp");
        open();
        EnergyTab5 tab = fragment(EnergyTab5.class);
        customRange(tab);
        // Lamp has no rows, yet still gets a slice of 0.0 with 0hr 0min next to the Fan's 1.5.
        assertEquals("[Fan=1.5 2hr 45min, Lamp=0.0 0hr 0min]", slices(tab.entries));
    }

    @Test
    public void aSecondRoomsScreenLeavesTheFirstOnItsRoom() {
        open();
        UserListofEnergyActivity first = activity;
        open("r2");
        // Switches back to the r1 screen after the r2 screen opens. Its yearly room and appliance
        // slices must still show r1's data.
        activity = first;
        check(fragment(EnergyTab4.class), R.id.appliancewise_energy_consumed);
        assertEquals("[" + YEAR + "=2.5]", slices(fragment(EnergyTab4.class).entries));
        check(fragment(EnergyTab5.class), R.id.appliancewise_energy_consumed);
        assertEquals("[Fan=1.5 2hr 45min]", slices(fragment(EnergyTab5.class).entries));
    }

    @Test
    public void anotherViewReplacesTheChartOnEveryTab() {
        for (Fragment tab : chartTabs()) {
            check(tab, R.id.roomwise_energy_consumed);
            // After switching the view, exactly one child must remain in lineargraphlayout.
            assertEquals(1, ((ViewGroup) tab.getView().findViewById(R.id.lineargraphlayout)).getChildCount());
        }
    }

    @Test
    public void customRangeAsksForDatesNotPickedOnEveryTab() {
        for (Fragment tab : chartTabs()) {
            check(tab, R.id.roomwise_energy);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals("Please set Date", ((TextView) dialog.findViewById(R.id.from_tv)).getText().toString());
        }
    }

    @Test
    public void customRangeTakesItsFirstDayWholeOnEveryTab() {
        // Day 1 rows count because the range starts on day 1. EnergyTab4 gets 2.5 + 1.0 = 3.5.
        // EnergyTab5 gets 1.5 + 0.5 = 2.0 units over 2.75 + 0.25 = 3 hours. EnergyTab6 gets 3.5 +
        // r2's 1.0 = 4.5.
        roomRow("r1", "01", 1.0);
        applianceRow("01", 0.5, "0.25");
        for (Fragment tab : chartTabs()) {
            customRange(tab);
        }
        assertEquals("[custom=3.5]", slices(fragment(EnergyTab4.class).entries));
        assertEquals("[Fan=2.0 3hr 0min]", slices(fragment(EnergyTab5.class).entries));
        assertEquals("[custom=4.5]", slices(fragment(EnergyTab6.class).entries));
    }

    @Test
    public void theApartmentsCustomRangeCostsAtItsOtherChartsRate() {
        chartTabs();
        customRange(fragment(EnergyTab6.class));
        // The apartment's custom range of 3.5 units must cost Rs 10.5, which is 3 per unit.
        assertTrue(tapFirstChart(EnergyTab6.class).endsWith("Energy Cost:  Rs 10.5"));
    }

    private void open() {
        open("r1");
    }

    private void open(String roomId) {
        activity = Robolectric.buildActivity(UserListofEnergyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserListofEnergyActivity.class)
                        .putExtra(GlobalApplication.SELECTED_ROOM_ID, roomId)).setup().get();
        idle();
    }

    private void page(int index) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(index);
        idle();
    }

    // opens the screen of r1 on its second page, where the three chart tabs are all created
    private List<Fragment> chartTabs() {
        open();
        page(1);
        return Arrays.asList(fragment(EnergyTab4.class), fragment(EnergyTab5.class), fragment(EnergyTab6.class));
    }

    // shows the custom range from the 1st to the 28th of this month
    private static void customRange(Fragment tab) {
        check(tab, R.id.roomwise_energy);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        pick(dialog, R.id.from_cb, 1);
        pick(dialog, R.id.to_cb, 28);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void roomRow(String roomId, String day, double energy) {
        RoomWiseEnergy row = new RoomWiseEnergy();
        row.roomId = roomId;
        // Rows are dated yyyy-MM-dd-HH:mm:ss at midnight on the given day.
        row.datetime = MONTH + "-" + day + "-00:00:00";
        row.energy = energy;
        row.save();
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T fragment(Class<T> type) {
        // Returns the first attached fragment of the type, and fails the test if the pager has not
        // created that tab yet.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    // taps the middle of the tab's first chart and returns what right_text1 then shows
    private String tapFirstChart(Class<? extends Fragment> type) {
        View page = fragment(type).getView();
        PieChart chart = page.findViewById(R.id.chart1);
        float x = (chart.getWidth() - 100) / 2f;
        float y = chart.getHeight() / 2f;
        // A down and an up at the same point and time form a single tap on the chart.
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        return ((TextView) page.findViewById(R.id.right_text1)).getText().toString();
    }

    private static void check(Fragment tab, int radioId) {
        ((RadioButton) tab.getView().findViewById(radioId)).setChecked(true);
        idle();
    }

    private static void pick(AlertDialog dialog, int checkBoxId, int day) {
        ((CheckBox) dialog.findViewById(checkBoxId)).setChecked(true);
        // Checking the box opens the date picker, which becomes the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        // Calendar months start at zero, and updateDate takes the same zero-based month, so it is
        // passed through unchanged.
        picker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String slices(List<PieEntry> entries) {
        List<String> slices = new ArrayList<>();
        for (PieEntry entry : entries) {
            // Each slice reads label=value, followed by its data when present, e.g. "Fan=1.5 2hr
            // 45min".
            slices.add(entry.getLabel() + "=" + entry.getY() + (entry.getData() == null ? "" : " " + entry.getData()));
        }
        return slices.toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void applianceRow(String day, double energy, String duration) {
        ApplianceWiseEnergy row = new ApplianceWiseEnergy();
        row.roomId = "r1";
        row.applianceId = "a1";
        row.slaveId = "S1";
        row.datetime = MONTH + "-" + day + "-00:00:00";
        row.energy = energy;
        row.duration = duration;
        row.save();
    }

    /**
     * Each added appliance belongs to room r1 under slave S1.
     */
    private static void appliance(String id, String name) {
        RoomAppliance appliance = new RoomAppliance();
        appliance.setId(id);
        appliance.setRoomId("r1");
        appliance.setSlaveId("S1");
        appliance.setApplianceName(name);
        GlobalApplication.applianceList.add(appliance);
    }
}
