/*
 * Walks the new mood wizard through its chain of AlertDialogs. latest returns the most recently
 * shown dialog, pick clicks an item in it and idles, next presses a dialog's positive button and
 * idles, and name types into the name field. Every step shows a new dialog, so the tests keep
 * references to earlier dialogs, such as onKeys and offKeys, and press their positive buttons
 * later to move back up the chain. Results are checked in the local modes and under mode/c1 in the
 * database.
 */
package com.elrilia.deft.android.tab;

import static com.elrilia.deft.android.tab.MoodsFixture.idle;
import static com.elrilia.deft.android.tab.MoodsFixture.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.elrilia.deft.android.tab.datahelper.ModeDataHelper;
import com.elrilia.deft.android.tab.model.RemoteKeyDetails;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

// The new mood wizard
@RunWith(RobolectricTestRunner.class)
public class NewModeDetailsActivityTest {

    @After
    public void resetFirebase() {
        FirebaseDatabase.reset();
    }

    @Test
    public void storesTheMoodWithItsOnAndOffKeys() {
        MoodsFixture.home();
        NewModeDetailsActivity activity = Robolectric.buildActivity(NewModeDetailsActivity.class).setup().get();
        idle();
        next(name("Evening"));
        pick(0);
        next(latest());
        pick(0);
        next(latest());
        // Held now because later picks open further dialogs, and this dialog's positive button has
        // to be pressed after those close.
        AlertDialog onKeys = latest();
        pick(0);
        pick(3);
        next(latest());
        // Pressing OK on the on-keys dialog is what leads to the off-keys dialog captured next.
        next(onKeys);
        AlertDialog offKeys = latest();
        pick(1);
        AlertDialog moodLight = latest();
        // The mood light dialog takes button clicks on id_01 and id_04 rather than list items.
        moodLight.findViewById(R.id.id_01).performClick();
        moodLight.findViewById(R.id.id_04).performClick();
        next(moodLight);
        next(offKeys);

        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Evening", ModeDataHelper.getAllModes().get(0).moodName);
        Map<?, ?> stored = (Map<?, ?>) read("mode/c1/modeDetails/" + ModeDataHelper.getAllModes().get(0).modeId);
        // Each chosen key adds its command followed by a comma, so the two off keys give two
        // comma-terminated entries.
        assertEquals("I0122150300F,", stored.get("moodONIRCommand"));
        assertEquals("I0123110000F,I0123110300F,", stored.get("moodOFFIRCommand"));
        // The appliance is stored as its slave id followed by its appliance id and a trailing
        // comma.
        assertEquals("S1A1,", stored.get("applianceId"));
        assertEquals("r1", stored.get("roomId"));
        assertEquals(1L, read("mode/c1/modeCountDetails/modeCount"));
    }

    @Test
    public void refusesAnEmptyOrTakenName() {
        MoodsFixture.home();
        // Saving a local mode named Relax makes that name already taken.
        ModeDataHelper.addMode("M1", "Relax", "", "", "false", false, 0, 0, 5, "Bedroom", "r1", "S1");
        Robolectric.buildActivity(NewModeDetailsActivity.class).setup();
        idle();
        AlertDialog dialog = latest();
        // The name dialog cannot be cancelled, so it can only be left through its buttons.
        assertFalse(shadowOf(dialog).isCancelable());
        EditText name = (EditText) dialog.findViewById(R.id.edt_txt_mode_name);
        next(dialog);
        assertEquals(" Mood Name Is Empty ", name.getError().toString());
        // An empty name sets an error on the field and leaves a dialog showing instead of moving
        // on.
        assertTrue(latest().isShowing());

        name.setText("Relax");
        next(dialog);
        assertEquals(" Mood Name Is Already Exists ", name.getError().toString());
        // With a taken name the field gets an error, and the latest dialog is no longer the same
        // one as before.
        assertNotSame(dialog, latest());
    }

    @Test
    public void aRoomChangeDoesNotReopenTheNameDialog() {
        MoodsFixture.home();
        Robolectric.buildActivity(NewModeDetailsActivity.class).setup();
        idle();
        next(name("Evening"));
        AlertDialog rooms = latest();
        // Writing under room r1 fires the room listeners, and afterwards the rooms dialog must
        // still be the latest, so no new name dialog was opened.
        MoodsFixture.put("rooms/c1/roomdetails/r1/lastMotionDetected", "2024-05-01-18:30:00");
        idle();
        assertSame(rooms, latest());
    }

    @Test
    public void aRenamedKeyShowsOnlyOnItsOwnRemote() {
        MoodsFixture.home();
        // Adds a second TV remote in r1, with IRId 4 and remoteId 7, so the key renamed below can
        // be told apart by remote.
        MoodsFixture.put("remote/c1/R3", MoodsFixture.map("IRId", "4", "remoteId", "7", "remoteType", "TV", "roomId", "r1"));
        // Renames tag "0" to "TV ON" for IRId 2 and remoteId 5 only, which is remote R1 in the
        // fixture.
        RemoteKeyDetails renamed = new RemoteKeyDetails();
        renamed.irId = "2";
        renamed.remoteId = "5";
        renamed.oldTag = "0";
        renamed.newKey = "TV ON";
        renamed.save();
        Robolectric.buildActivity(NewModeDetailsActivity.class).setup();
        idle();
        next(name("Evening"));
        pick(0);
        next(latest());
        next(latest());
        AlertDialog onKeys = latest();
        pick(0);
        assertEquals("TV ON", shadowOf(latest()).getItems()[0]);
        next(latest());
        // Going back to the on-keys dialog and opening a different item's key list must show the
        // default first key, POWER, rather than the renamed one.
        shadowOf(onKeys).clickOnItem(2);
        assertEquals("POWER", shadowOf(latest()).getItems()[0]);
    }

    private static AlertDialog name(String name) {
        AlertDialog dialog = latest();
        ((EditText) dialog.findViewById(R.id.edt_txt_mode_name)).setText(name);
        return dialog;
    }

    private static void pick(int item) {
        shadowOf(latest()).clickOnItem(item);
        idle();
    }

    private static void next(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
