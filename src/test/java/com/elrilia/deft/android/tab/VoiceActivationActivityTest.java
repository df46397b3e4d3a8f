/*
 * Tests voice commands against the MoodsFixture home. say() simulates one utterance: it presses
 * start_reg, captures the recognizer request, answers it with the phrase as RESULT_OK, and idles
 * so the activity's writes and its TextToSpeech creation run. It then fires that TextToSpeech's
 * init and returns the last text spoken. Each effect is checked by reading database paths under
 * c1.
 */
package com.elrilia.deft.android.tab;

import static com.elrilia.deft.android.tab.MoodsFixture.idle;
import static com.elrilia.deft.android.tab.MoodsFixture.read;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;

import com.elrilia.deft.android.tab.Voice.VoiceActivationActivity;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

// Voice commands
@RunWith(RobolectricTestRunner.class)
public class VoiceActivationActivityTest {

    private VoiceActivationActivity activity;

    @Before
    public void startVoice() {
        // The fixture is loaded before the activity is built, so the rooms, remotes, curtain and
        // mood are already there when it starts.
        MoodsFixture.home();
        activity = Robolectric.buildActivity(VoiceActivationActivity.class).setup().get();
        idle();
    }

    @After
    public void resetFirebase() {
        FirebaseDatabase.reset();
    }

    @Test
    public void switchesTheNamedApplianceOnAndOff() {
        say("Turn ON the Fan in Bedroom");
        // Fan A2 is off in the fixture, and turning it on writes toggle 1 and shows a "Done"
        // toast.
        assertEquals(1L, read("rooms/c1/roomdetails/r1/S1/appliance/A2/toggle"));
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertEquals(" The Light has been turned off", say("Turn OFF the Light in Bedroom"));
        // Turning the Light off also writes toggle 1, so the toggle value alone does not give the
        // on or off direction.
        assertEquals(1L, read("rooms/c1/roomdetails/r1/S1/appliance/A1/toggle"));
    }

    @Test
    public void setsLevelsSpeaksEnergyAndRunsMoodsAndCurtains() {
        String light = "rooms/c1/roomdetails/r1/S1/appliance/A1/";
        // The Light starts at dimableValue 2 in the fixture. Setting it gives 3, increase gives 4
        // and decrease returns to 3, so each step moves one level.
        assertEquals(" TheLight has been turned to level 3", say("set the bedroom light to level 3"));
        assertEquals(3L, read(light + "dimableValue"));
        assertEquals(1L, read(light + "dimableToggle"));
        assertEquals(" TheLight has been turned to level 4", say("increase the light in bedroom"));
        assertEquals(" TheLight has been turned to level 3", say("decrease the light in bedroom"));
        assertEquals(" the energy consumption of Light is60Watts.", say("energy of the light in bedroom"));

        assertEquals("here you go!!!", say("relax mood on"));
        // The Light is the only fixture appliance that is on, so running Relax lists just "S1A1,"
        // in offAppliances.
        assertEquals("S1A1,", read("mode/c1/modeDetails/M1/offAppliances"));
        assertEquals(1L, read("mode/c1/modeDetails/M1/toggle"));
        // a mood that nobody made: asked again, nothing written
        Object moods = read("mode/c1");
        assertEquals("I did't understand the mood name. Can you please say it again?", say("mood picnic on"));
        assertEquals(moods, read("mode/c1"));

        say("close full curtain in bedroom");
        // A full close stores curtainLevel 5 together with toggle 1.
        assertEquals(5L, read("curtain/c1/roomdetails/r1/curtainDetails/C1/curtainLevel"));
        assertEquals(1L, read("curtain/c1/roomdetails/r1/curtainDetails/C1/toggle"));

        assertEquals("So Sorryplease tell me again correctly", say("what is the weather"));
    }

    // Presses Start, answers the recognizer with the phrase and returns what was spoken, if anything.
    private String say(String phrase) {
        // Resetting first means a phrase that speaks nothing returns null instead of text left
        // over from an earlier call.
        ShadowTextToSpeech.reset();
        activity.findViewById(R.id.start_reg).performClick();
        Intent recognizer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList(phrase)));
        shadowOf(activity).receiveResult(recognizer, Activity.RESULT_OK, result);
        idle();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts == null) {
            return null;
        }
        // Calling onInit with SUCCESS lets the activity's init callback run before the spoken text
        // is read.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(tts).getLastSpokenText();
    }
}
