/*
 * Drives ModeDetailsActivity over the MoodsFixture home. Each test opens the activity and idles so
 * the rooms load, then opens the appliance picker and clicks rows of its expandable list. It then
 * presses save and idles again so the writes land. Results are checked in two places: the local
 * Mode table through ModeDataHelper, and the database under mode/c1. The positions given to
 * performItemClick are flat list positions: 0 is the first group's header, and while that group is
 * expanded its children follow it at 1, 2 and so on.
 */
package com.elrilia.deft.android.tab;

import static com.elrilia.deft.android.tab.MoodsFixture.idle;
import static com.elrilia.deft.android.tab.MoodsFixture.map;
import static com.elrilia.deft.android.tab.MoodsFixture.read;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.activeandroid.query.Select;
import com.elrilia.deft.android.tab.datahelper.ModeDataHelper;
import com.elrilia.deft.android.tab.model.Appliance;
import com.elrilia.deft.android.tab.model.Mode;
import com.elrilia.deft.android.tab.model.RoomAppliance;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

// A mode made by picking appliances room by room
@RunWith(RobolectricTestRunner.class)
public class ModeDetailsActivityTest {

    @After
    public void resetFirebase() {
        FirebaseDatabase.reset();
    }

    @Test
    public void savesThePickedAppliancesAsAModeAndCountsIt() {
        MoodsFixture.home();
        // The Evening save picks both fixture appliances, and the stored applianceId joins their
        // ids with a comma as "A1,A2".
        ModeDetailsActivity activity = save("Evening");
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Mode mode = ModeDataHelper.getAllModes().get(0);
        assertEquals("A1,A2", mode.applianceId);
        assertEquals("Fan", mode.applianceName);
        assertEquals("r1", mode.roomId);
        Map<?, ?> stored = (Map<?, ?>) read("mode/c1/modeDetails/" + mode.modeId);
        assertEquals("Evening", stored.get("moodName"));
        assertEquals("A1,A2", stored.get("applianceId"));
        assertEquals("Bedroom", stored.get("roomName"));
        assertEquals("S1", stored.get("slaveId"));
        // The database returns whole numbers as Long, so the stored toggle of 0 is compared as 0L.
        assertEquals(0L, stored.get("toggle"));
        assertEquals(1L, read("mode/c1/modeCountDetails/modeCount"));

        // A second save must raise modeCount from 1 to 2, which shows the count is incremented on
        // each save rather than written once.
        save("Night");
        assertEquals(2, ModeDataHelper.getAllModes().size());
        assertEquals(2L, read("mode/c1/modeCountDetails/modeCount"));
    }

    @Test
    public void savesWithNoAppliancePicked() {
        MoodsFixture.home();
        ModeDetailsActivity activity = Robolectric.buildActivity(ModeDetailsActivity.class).setup().get();
        idle();
        ((EditText) activity.findViewById(R.id.edt_mode_name)).setText("Empty");
        activity.findViewById(R.id.btn_save).performClick();
        idle();
        // When nothing is picked, the stored applianceId is the empty string rather than null.
        assertEquals("", ModeDataHelper.getAllModes().get(0).applianceId);
    }

    @Test
    public void picksAnApplianceOfARoomOpenedBeforeAnother() {
        MoodsFixture.home();
        // Adds a second room, r2 "Kitchen", with oven A3 under slave S2, so the picker shows two
        // groups.
        MoodsFixture.put("rooms/c1/roomdetails/r2", map("roomId", "r2", "roomName", "Kitchen", "S2", map("appliance",
                map("A3", map("id", "A3", "roomId", "r2", "slaveId", "S2", "applianceName", "Oven")))));
        ModeDetailsActivity activity = Robolectric.buildActivity(ModeDetailsActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.btn_select_appliance).performClick();
        ExpandableListView rooms = (ExpandableListView) activity.findViewById(R.id.expandableListViewForAppliance);
        ExpandableListAdapter adapter = rooms.getExpandableListAdapter();
        // Position 0 expands the first group. Position 1 + childCount(0) is then the second
        // group's header, because the first group's children take positions 1 to childCount(0).
        // For example, with two children in the first group, the second header sits at 3. Position
        // 1 then picks the first group's first appliance.
        rooms.performItemClick(null, 0, 0);
        rooms.performItemClick(null, 1 + adapter.getChildrenCount(0), 0);
        rooms.performItemClick(null, 1, 0);
        activity.findViewById(R.id.btn_save).performClick();
        idle();
        // The expected id is read from the adapter's first child instead of being named, so the
        // check holds whichever room the adapter lists first.
        assertEquals(((RoomAppliance) adapter.getChild(0, 0)).getId(), ModeDataHelper.getAllModes().get(0).applianceId);
    }

    @Test
    public void skipsAnApplianceWithNoLocalRow() {
        MoodsFixture.home();
        // Moves the local Fan row to room "gone", so r1 has no local row matching the Fan that is
        // picked.
        Appliance fan = new Select().from(Appliance.class).where("applianceName= ?", "Fan").executeSingle();
        fan.roomId = "gone";
        fan.save();
        ModeDetailsActivity activity = Robolectric.buildActivity(ModeDetailsActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.btn_select_appliance).performClick();
        ExpandableListView rooms = (ExpandableListView) activity.findViewById(R.id.expandableListViewForAppliance);
        rooms.performItemClick(null, 0, 0);
        // Position 2 is the second child of the expanded first group, and position 1 is the first
        // child. Only A1 is expected to survive the save.
        rooms.performItemClick(null, 2, 1);
        rooms.performItemClick(null, 1, 0);
        activity.findViewById(R.id.btn_save).performClick();
        idle();
        assertEquals("A1", ModeDataHelper.getAllModes().get(0).applianceId);
    }

    /**
     * Expands the first group, picks its first and then its second appliance, names the mode and
     * saves it. The activity is returned so the caller can check what it started next.
     */
    private static ModeDetailsActivity save(String name) {
        ModeDetailsActivity activity = Robolectric.buildActivity(ModeDetailsActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.btn_select_appliance).performClick();
        ExpandableListView rooms = (ExpandableListView) activity.findViewById(R.id.expandableListViewForAppliance);
        rooms.performItemClick(null, 0, 0);
        rooms.performItemClick(null, 1, 0);
        rooms.performItemClick(null, 2, 1);
        ((EditText) activity.findViewById(R.id.edt_mode_name)).setText(name);
        activity.findViewById(R.id.btn_save).performClick();
        idle();
        return activity;
    }
}
