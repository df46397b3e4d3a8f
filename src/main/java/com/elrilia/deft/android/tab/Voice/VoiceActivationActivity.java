/*
 * Runs a voice command screen for a home automation app. A button tap checks that the device is
 * online and then starts the Android speech recognizer. Firebase listeners, attached in onCreate
 * and removed in onDestroy, keep in-memory lists of rooms, appliances, moods and curtains, along
 * with the keyword collections built from them. onActivityResult hands the recognizer's candidate
 * phrases to VoiceActions, which matches their words against those keywords, writes toggles and
 * levels through database transactions, and answers aloud through speakOut. Most methods catch
 * exceptions and write the message under notification/error/<customerId>/<current millis>.
 */
package com.elrilia.deft.android.tab.Voice;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.elrilia.deft.android.tab.GlobalApplication;
import com.elrilia.deft.android.tab.R;
import com.elrilia.deft.android.tab.helperClasses.DisjointIgnoreCase;
import com.elrilia.deft.android.tab.model.CurtainDetails;
import com.elrilia.deft.android.tab.model.Customer;
import com.elrilia.deft.android.tab.model.RoomAppliance;
import com.elrilia.deft.android.tab.model.RoomDetails;
import com.elrilia.deft.android.tab.model.modeDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class VoiceActivationActivity extends Activity {

    /**
     * Passed to startActivityForResult, and checked again in onActivityResult, so only results
     * from this recognizer request are parsed.
     */
    private static final int REQUEST_CODE = 1234;
    private static final int REQUEST_CODE_FINAL = 9876;
    /**
     * The microphone button: each tap plays the rotate animation and, when online, starts
     * recognition.
     */
    ImageButton Start;
    /**
     * Assigned from GlobalApplication.firebaseRef in onCreate before any listener is attached. The
     * listener setup methods and the error logging all go through it.
     */
    public DatabaseReference localRef;

    /**
     * Holds only the engine created for the latest reply. speakOut shuts the previous one down
     * before replacing it.
     */
    TextToSpeech tts;
    /**
     * Parameters for playSilence. They carry the utterance id "Done" for the silence that follows
     * each reply.
     */
    private HashMap<String, String> myHashMap;
    /**
     * Candidate transcriptions from the last recognizer result, in the order the recognizer
     * returned them.
     */
    ArrayList<String> text;
    /**
     * Set to the index of the first candidate that names a room, a state and an appliance. If no
     * candidate does, it keeps its previous value.
     */
    int position = 0;
    /**
     * Stays empty until the single-value name read completes, so prompts and replies built before
     * that carry no name.
     */
    String customerName = "";

    /**
     * Room names, lowercased. SetRoomKeywords fills it only while it is empty, so rooms added in
     * the database later do not enter it while this screen lives.
     */
    Collection<String> keywordRoomList = new ArrayList<String>();
    /**
     * Fixed words on, off, of, open and close. Matching code treats "of" the same as "off".
     */
    Collection<String> keywordStateList = new ArrayList<String>();
    /**
     * Fixed digits 1 to 5 as strings. A spoken level matches only when the recognizer writes the
     * digit, for example "3" rather than "three".
     */
    Collection<String> keywordLevelList = new ArrayList<String>();
    /**
     * Appliance names as stored, not lowercased. Lookups lowercase them at match time, and the
     * list is filled only while empty.
     */
    Collection<String> keywordApplianceList = new ArrayList<String>();
    /**
     * Mood names. Unlike the room and appliance keywords, this is cleared and rebuilt on every
     * mood snapshot.
     */
    Collection<String> keywordMoodList = new ArrayList<String>();

    /**
     * Each of these four lists is replaced by its listener on every snapshot, so VoiceActions
     * always sees the latest copy.
     */
    private List<RoomDetails> roomList = new ArrayList<RoomDetails>();
    private List<RoomAppliance> appliances = new ArrayList<RoomAppliance>();
    private List<CurtainDetails> curtains = new ArrayList<CurtainDetails>();
    private List<modeDetails> moods = new ArrayList<modeDetails>();
    /**
     * Built by UpdateFirebaseMood just before the offAppliances transaction, which reads this
     * field when it runs.
     */
    private String switchOffAppliances = "";
    /**
     * Kept so onDestroy can detach exactly the listeners attached in onCreate.
     */
    private ValueEventListener roomListener, applianceListener, moodListener, curtainListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is logged to the database instead of crashing the screen.
        try {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.voice_activation);

            final Animation animRotate = AnimationUtils.loadAnimation(this,
                    R.anim.anim_rotate);

            // Must run before the Get methods, because several of them attach listeners through
            // localRef.
            localRef = GlobalApplication.firebaseRef;
            Start = (ImageButton) findViewById(R.id.start_reg);
            // Each loader does nothing when customerId is null. Until its first callback arrives,
            // the matching list stays empty and commands that need it find no match.
            GetCustomerName();
            GetRoomList();
            GetApplianceList();
            GetMoodList();
            GetCurtainList();
            // Also fills the level keywords. It runs once per screen, so those lists hold each
            // fixed word a single time.
            SetStateKeywords();

            Start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The animation plays on every tap, even when no request is started.
                    v.startAnimation(animRotate);
                    // Recognition is only launched when an active network reports itself both
                    // available and connected.
                    if (isConnected()) {
                        // put any language extras that you want :
                        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
                        // Up to 10 candidates are requested; onActivityResult and VoiceActions
                        // scan them in the recognizer's order.
                        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 10);
                        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Hi " + customerName + " What can I do for you ? ");
                        startActivityForResult(intent, REQUEST_CODE);


                    } else {
                        // Offline taps only show this toast; no request is made.
                        Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_LONG).show();
                    }
                }
            });

        } catch (Exception exp) {
            // Errors are logged only when a customer id exists. The key is the current time in
            // milliseconds, so two errors in the same millisecond share one node.
            if (Customer.getCustomer().customerId != null)
                localRef.child("notification").child("error").child(Customer.getCustomer().customerId)
                        .child(String.valueOf(System.currentTimeMillis())).setValue(exp.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The data listeners and the last speech engine live as long as the screen.
        if (tts != null)
            tts.shutdown();
        // The listeners are detached from the same paths they were attached to. The room and
        // appliance listeners both sit on rooms/<id>/roomdetails, so each is removed separately.
        if (Customer.getCustomer().customerId != null) {
            localRef.child("rooms").child(Customer.getCustomer().customerId).child("roomdetails").removeEventListener(roomListener);
            localRef.child("rooms").child(Customer.getCustomer().customerId).child("roomdetails").removeEventListener(applianceListener);
            localRef.child("mode").child(Customer.getCustomer().customerId).child("modeDetails").removeEventListener(moodListener);
            localRef.child("curtain").child(Customer.getCustomer().customerId).child("roomdetails").removeEventListener(curtainListener);
        }
    }

    /**
     * Reads userdetials/<customerId> once and takes the customer's name from it.
     */
    private void GetCustomerName() {
        if (Customer.getCustomer().customerId != null) {

            GlobalApplication.firebaseRef.child("userdetials").child(Customer.getCustomer().customerId).
                    addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {


                            // The test is run on each child's full reference URL, so any child
                            // whose path contains "name" anywhere matches. When several match, the
                            // last one iterated wins.
                            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                // Get user value
                                if (postSnapshot.getRef().toString().contains("name")) {
                                    customerName = postSnapshot.getValue(String.class);
                                }
                            }

                        }

                        // On a cancelled read the name stays empty, and prompts and replies simply
                        // omit it.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
        }
    }

    /**
     * Builds the same recognizer request as the button handler, with the same offline toast.
     */
    private void CallVoiceIntent() {
        if (isConnected()) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 10);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Hi " + customerName + " What can I do for you ? ");
            startActivityForResult(intent, REQUEST_CODE);


        } else {
            Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Listens continuously to mode/<customerId>/modeDetails and maps each child to a modeDetails.
     */
    private void GetMoodList() {
        if (Customer.getCustomer().customerId != null) {

            moodListener = localRef.child("mode").child(Customer.getCustomer().customerId).child("modeDetails").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // moods and the mood keywords are rebuilt on each change, so a removed
                            // or renamed mood leaves no entry behind.
                            moods = new ArrayList<modeDetails>();
                            keywordMoodList.clear();
                            for (DataSnapshot postsnapshot : dataSnapshot.getChildren()) {
                                modeDetails details = postsnapshot.getValue(modeDetails.class);

                                moods.add(details);

                            }

                            // Safe from duplicates because keywordMoodList was cleared above,
                            // before the loop.
                            SetMoodKeywords();
                        }

                        @Override
                        public void onCancelled(DatabaseError firebaseError) {
                        }
                    }
            );
        }
    }

    /**
     * Listens to rooms/<customerId>/roomdetails and flattens room, slave, group and appliance
     * levels into one list of RoomAppliance.
     */
    private void GetApplianceList() {
        try {

            if (Customer.getCustomer().customerId != null) {

                applianceListener = GlobalApplication.firebaseRef.child("rooms").child(Customer.getCustomer().customerId)
                        .child("roomdetails").addValueEventListener(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                // The list is replaced on every change, but the appliance keywords
                                // are added only once, the first time the keyword list is empty.
                                appliances = new ArrayList<RoomAppliance>();

                                for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                                    for (DataSnapshot slave : postSnapshot.getChildren()) {

                                        for (DataSnapshot group : slave.getChildren()) {
                                            // Both tests run on the full reference URL. A group is
                                            // skipped when its URL starts with "appliance" or
                                            // contains "sensors" anywhere in the room, slave or
                                            // group keys.
                                            if ((group.getRef().toString())
                                                    .indexOf("appliance") != 0
                                                    && !group.getRef().toString()
                                                    .contains("sensors")) {
                                                for (DataSnapshot appliance : group.getChildren()) {
                                                    RoomAppliance details = appliance.getValue(RoomAppliance.class);
                                                    appliances.add(details);
                                                }
                                            }
                                        }
                                    }
                                }
                                SetApplianceKeywords();
                            }

                            @Override
                            public void onCancelled(DatabaseError firebaseError) {
                                // On a failed read the previous list stays in use.
                                System.out.println("The read failed: " + firebaseError.getMessage());
                            }
                        });
            }

        } catch (Exception exp) {
            if (Customer.getCustomer().customerId != null)
                localRef.child("notification").child("error").child(Customer.getCustomer().customerId)
                        .child(String.valueOf(System.currentTimeMillis())).setValue(exp.getMessage());
        }
    }

    /**
     * Listens to curtain/<customerId>/roomdetails. Curtains sit three levels below it: room, an
     * intermediate node, then each curtain.
     */
    private void GetCurtainList() {
        if (Customer.getCustomer().customerId != null) {

            curtainListener = localRef.child("curtain").child(Customer.getCustomer().customerId).child("roomdetails").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // curtains is replaced on each change, so a removed curtain disappears
                            // from it.
                            curtains = new ArrayList<CurtainDetails>();
                            // No keyword list is built for curtains. VoiceActions picks a curtain
                            // by its name "curtain" and its room id.
                            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                for (DataSnapshot roomNode : postSnapshot.getChildren()) {
                                    for (DataSnapshot curtainNodes : roomNode.getChildren()) {
                                        CurtainDetails details = curtainNodes.getValue(CurtainDetails.class);
                                        curtains.add(details);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError firebaseError) {

                        }
                    }
            );
        }
    }

    /**
     * Listens to the same roomdetails node as GetApplianceList, but keeps only room-level fields.
     */
    private void GetRoomList() {
        try {

            if (Customer.getCustomer().customerId != null) {

                roomListener = localRef.child("rooms").child(Customer.getCustomer().customerId).child("roomdetails").addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                roomList = new ArrayList<RoomDetails>();
                                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                    // Get user map
                                    if (!postSnapshot.getRef().toString().contains("globalOff") && Customer.getCustomer().customerId != null) {
                                        DatabaseReference data = localRef.child("rooms").child(Customer.getCustomer().customerId).child("roomdetails");

                                        // Each room reads its roomType, roomName and roomId
                                        // children. A missing child yields null in the
                                        // RoomDetails.
                                        String roomtype = postSnapshot.child("roomType").getValue(String.class);
                                        String roomName = postSnapshot.child("roomName").getValue(String.class);
                                        String roomId = postSnapshot.child("roomId").getValue(String.class);

                                        RoomDetails d2 = new RoomDetails(roomName, roomtype, roomId);
                                        roomList.add(d2);
                                    }
                                }
                                // This only fills the room keywords on the first snapshot, while
                                // keywordRoomList is still empty.
                                SetRoomKeywords();
                            }

                            @Override
                            public void onCancelled(DatabaseError firebaseError) {
                                System.out.println("The read failed: " + firebaseError.getMessage());
                            }
                        });
            }

        } catch (Exception exp) {
            if (Customer.getCustomer().customerId != null)
                localRef.child("notification").child("error").child(Customer.getCustomer().customerId)
                        .child(String.valueOf(System.currentTimeMillis())).setValue(exp.getMessage());
        }


    }

    /**
     * Appends every mood name. It relies on the mood listener having cleared keywordMoodList
     * first.
     */
    private void SetMoodKeywords() {
        try {

            for (int i = 0; i < moods.size(); i++) {
                keywordMoodList.add(moods.get(i).getMoodName());
            }


        } catch (Exception exp) {
            if (Customer.getCustomer().customerId != null)
                localRef.child("notification").child("error").child(Customer.getCustomer().customerId)
                        .child(String.valueOf(System.currentTimeMillis())).setValue(exp.getMessage());
        }

    }

    /**
     * Adds lowercased room names only when the list is empty. A room without a name throws on
     * toLowerCase; the exception is logged and the rooms after it are left out.
     */
    private void SetRoomKeywords() {
        try {
            if (keywordRoomList.size() == 0) {

                for (int i = 0; i < roomList.size(); i++) {
                    keywordRoomList.add(roomList.get(i).getRoomName().toLowerCase());
                }

            }
        } catch (Exception exp) {
            if (Customer.getCustomer().customerId != null)
                localRef.child("notification").child("error").child(Customer.getCustomer().customerId)
                        .child(String.valueOf(System.currentTimeMillis())).setValue(exp.getMessage());
        }

    }

    /**
     * Adds appliance names unchanged, and only when the list is empty. Case is folded later by
     * DisjointIgnoreCase.lowercased when a command is matched.
     */
    private void SetApplianceKeywords() {
        try {

            if (keywordApplianceList.size() == 0) {

                for (int i = 0; i < appliances.size(); i++) {
                    keywordApplianceList.add(appliances.get(i).getApplianceName());
                }

            }
        } catch (Exception exp) {
            if (Customer.getCustomer().customerId != null)
                localRef.child("notification").child("error").child(Customer.getCustomer().customerId)
                        .child(String.valueOf(System.currentTimeMillis())).setValue(exp.getMessage());
        }

    }

    private void SetStateKeywords() {
        try {
            keywordStateList.add("on");
            keywordStateList.add("off");
            // "of" is accepted because VoiceActions treats it exactly like "off".
            keywordStateList.add("of");
            keywordStateList.add("open");
            keywordStateList.add("close");
            // The level digits are filled here, so both fixed keyword sets are ready before the
            // first command.
            SetLevelKeywords();
        } catch (Exception exp) {
            if (Customer.getCustomer().customerId != null)
                localRef.child("notification").child("error").child(Customer.getCustomer().customerId)
                        .child(String.valueOf(System.currentTimeMillis())).setValue(exp.getMessage());
        }

    }

    private void SetLevelKeywords() {
        keywordLevelList.add("1");
        keywordLevelList.add("2");
        keywordLevelList.add("3");
        keywordLevelList.add("4");
        keywordLevelList.add("5");
    }

    /**
     * Returns false when the connectivity lookup throws, because info then stays null.
     */
    public boolean isConnected() {

        NetworkInfo info = null;
        try {
            ConnectivityManager connect = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            info = connect.getActiveNetworkInfo();
        } catch (Exception exp) {
            if (Customer.getCustomer().customerId != null)
                localRef.child("notification").child("error").child(Customer.getCustomer().customerId)
                        .child(String.valueOf(System.currentTimeMillis())).setValue(exp.getMessage());
        }

        return ((info != null) && info.isAvailable() && info.isConnected());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // get the results and check for voice phrases we recognize.

        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            try {
                // The recognizer returns a list of alternative transcriptions, best first.
                text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                for (int i = 0; i < text.size(); i++) {
                    final String str = text.get(i);
                    // Words are split on single spaces. Matching in DisjointIgnoreCase ignores
                    // case, so "Kitchen" matches the room keyword "kitchen".
                    String[] words = str.split(" ");

                    ArrayList<String> items = new ArrayList<String>(Arrays.asList(words));
                    if (!DisjointIgnoreCase.disjointIgnoreCase(items, keywordRoomList)
                            &&
                            !DisjointIgnoreCase.disjointIgnoreCase(items, keywordStateList)
                            &&
                            !DisjointIgnoreCase.disjointIgnoreCase(items, keywordApplianceList)) {
                        position = i;

                        break;
                    }

                }

                // Every candidate is passed on, not just the one at position. VoiceActions repeats
                // its own scan and acts on the first candidate that produces an action.
                VoiceActions(text);

            } catch (Exception exp) {
                if (Customer.getCustomer().customerId != null)
                    localRef.child("notification").child("error").child(Customer.getCustomer().customerId)
                            .child(String.valueOf(System.currentTimeMillis())).setValue(exp.getMessage());
            }

        }
        // Called for every result, including cancelled recognition and other request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs a transaction on
     * rooms/<id>/roomdetails/<roomId>/<slaveId>/appliance/<applianceId>/toggle. It writes 1 when
     * stateBoolean is true and 0 otherwise, whatever the current value.
     */
    private void UpdateFirebase(final RoomDetails details, final RoomAppliance appliance, final Boolean stateBoolean) {
        try {
            if (Customer.getCustomer().customerId != null) {
                // The path comes entirely from the appliance; the room details argument plays no
                // part in the write.
                GlobalApplication.firebaseRef.child("rooms").child(Customer.getCustomer().customerId).child("roomdetails").child(appliance.getRoomId()).child(appliance.getSlaveId()).child("appliance").child(appliance.getId()).child("toggle").runTransaction(new Transaction.Handler() {

                    public Transaction.Result doTransaction(MutableData currentData) {
                        if (stateBoolean)
                            currentData.setValue(1);
                        else
                            currentData.setValue(0);
                        return Transaction.success(currentData);
                    }

                    // The "Done" toast is shown on completion whether or not the transaction
                    // committed or failed.
                    public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                        //This method will be called once with the results of the transaction.
                        Toast.makeText(getApplicationContext(), "Done", Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (Exception exp) {
            if (Customer.getCustomer().customerId != null)
                localRef.child("notification").child("error").child(Customer.getCustomer().customerId)
                        .child(String.valueOf(System.currentTimeMillis())).setValue(exp.getMessage());
        }
    }

    /**
     * Writes a dimmer level only when the appliance is currently on; otherwise it does nothing.
     */
    private void UpdateFirebaseDimmable(final RoomDetails details, final RoomAppliance appliance, final String dimmableValue) {
        if (appliance.isState()) {
            // Callers pass either a level keyword or a computed number, for example "4". Text that
            // is not a number throws NumberFormatException here.
            final Integer integerValue = Integer.parseInt(dimmableValue);
            if (Customer.getCustomer().customerId != null) {
                localRef.child("rooms").child(Customer.getCustomer().customerId).child("roomdetails").child(appliance.getRoomId()).child(appliance.getSlaveId()).child("appliance").child(appliance.getId()).child("dimableValue").runTransaction(new Transaction.Handler() {

                    public Transaction.Result doTransaction(MutableData currentData) {
                        // Both branches write the same value, so the new level replaces whatever
                        // is stored, including nothing.
                        if (currentData.getValue() == null) {
                            currentData.setValue(integerValue);
                        } else {
                            currentData.setValue(integerValue);
                        }
                        return Transaction.success(currentData);
                    }

                    public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                        //This method will be called once with the results of the transaction.

                    }
                });
                // dimableToggle is set to 1 right after the transaction is started, without
                // waiting for it to finish.
                if (Customer.getCustomer().customerId != null)
                    localRef.child("rooms").child(Customer.getCustomer().customerId).child("roomdetails").child(appliance.getRoomId()).child(appliance.getSlaveId()).child("appliance").child(appliance.getId()).child("dimableToggle").setValue(1);
            }
        }
    }

    /**
     * Creates a new TextToSpeech engine for every reply, after shutting down the previous one, and
     * the text is queued only after the engine calls onInit. A 1000 ms silence with utterance id
     * "Done" follows the text.
     */
    public void speakOut(final String str) {
        try {
            myHashMap = new HashMap<String, String>();
            myHashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Done");

            if (tts != null)
                tts.shutdown();
            tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {

                @Override
                public void onInit(int status) {
                    // Stops anything the new engine has queued before adding this reply.
                    tts.stop();
                    // The reply is queued with no parameters. Only the silence after it carries
                    // the "Done" utterance id.
                    tts.speak(str, TextToSpeech.QUEUE_ADD, null);
                    tts.playSilence(1000, TextToSpeech.QUEUE_ADD, myHashMap);

                }
            });
        } catch (Exception exp) {
            if (Customer.getCustomer().customerId != null)
                localRef.child("notification").child("error").child(Customer.getCustomer().customerId)
                        .child(String.valueOf(System.currentTimeMillis())).setValue(exp.getMessage());
        }


    }

    /**
     * Scans the candidates in order. Each one is lowercased and tested against five command shapes
     * in a fixed priority: level/increase/decrease, energy, mood, curtain, then plain on/off. A
     * break ends the scan after an action, while continue or a failed shape moves on to the next
     * candidate. Whenever a shape's words are present but a required list comes out empty, get(0)
     * throws, and the outer catch only shows a toast, speaks nothing and stops the scan.
     */
    private void VoiceActions(ArrayList<String> text) {
        try {
            boolean isActionPerformed = false;
            for (int i = 0; i < text.size(); i++) {
                final String str = text.get(i);

                // Empty candidates are skipped without any test.
                if (str.equals("")) {

                } else {

                    String[] words = str.split(" ");

                    List<String> items = new ArrayList<String>(Arrays.asList(words));

                    if ((items != null) && (items.size() > 0)) {

                        int itemsSize = items.size();
                        // Lowercasing the words lets contains and retainAll compare them with the
                        // lowercase room, mood and curtain names.
                        for (int index = 0; index < itemsSize; index++) {
                            String value = items.get(index);
                            items.set(index, value.toLowerCase());
                        }


                        // "level" wins over "increase" and "decrease" when a phrase contains more
                        // than one of them.
                        if (items.contains("increase") || items.contains("decrease") || (items.contains("level"))) {

                            // Both a room and an appliance keyword are required. Otherwise this
                            // candidate ends with no action and no other shape is tried for it.
                            if (!DisjointIgnoreCase.disjointIgnoreCase(items, keywordRoomList)
                                    &&
                                    !DisjointIgnoreCase.disjointIgnoreCase(items, keywordApplianceList)) {
                                // Each retainAll keeps the candidate's words in their spoken
                                // order, so get(0) is the first room, level or appliance said.
                                List<String> roomNames = new ArrayList<String>(items);
                                List<String> lowerCaseKeywordRoomList = DisjointIgnoreCase.lowercased(keywordRoomList);
                                roomNames.retainAll(lowerCaseKeywordRoomList);

                                List<String> levels = new ArrayList<String>(items);
                                levels.retainAll(keywordLevelList);
                                List<String> ApplianceNames = new ArrayList<String>(items);
                                ApplianceNames.retainAll(DisjointIgnoreCase.lowercased(keywordApplianceList));


                                RoomDetails appliedRoomDetails = new RoomDetails();

                                // The last room with a matching name wins. If none matches, the
                                // empty RoomDetails stays in place.
                                for (int k = 0; k < roomList.size(); k++) {
                                    if (roomList.get(k).getRoomName().toLowerCase().equals(roomNames.get(0))) {
                                        appliedRoomDetails = roomList.get(k);
                                    }
                                }

                                RoomAppliance appliedAppliance = new RoomAppliance();

                                // The appliance must match by name and also belong to the chosen
                                // room, so "light" in two rooms resolves to the light in the room
                                // that was spoken.
                                for (int j = 0; j < appliances.size(); j++) {
                                    if (appliances.get(j).getApplianceName().toLowerCase().equals(ApplianceNames.get(0)) && appliedRoomDetails.getRoomId().equals(appliances.get(j).getRoomId())) {
                                        appliedAppliance = appliances.get(j);
                                    }
                                }

                                int currentDimableLevel = 0;
                                if (appliedAppliance.isDimmable()) {
                                    currentDimableLevel = appliedAppliance.getDimableValue();
                                }
                                // only dimmable fans and lights can change level
                                if (((appliedAppliance.isDimmable()) && (appliedAppliance.getApplianceType().equals("Fan"))
                                        || ((appliedAppliance.isDimmable()) && (appliedAppliance.getApplianceType().equals("Light"))))) {


                                    if ((items.contains("level"))) {

                                        if (appliedAppliance.isState()) {
                                            if (levels.size() > 0) {
                                                UpdateFirebaseDimmable(appliedRoomDetails, appliedAppliance, levels.get(0));

                                                speakOut(customerName + " The" + appliedAppliance.getApplianceName() + " has been turned to level " + levels.get(0));
                                            } else {
                                                speakOut(customerName + " you didn't specify the level correctly. Please try again.");
                                            }
                                        } else {
                                            speakOut(customerName + " the" + appliedAppliance.getApplianceName() + " is switched off. Please switch it on first.");
                                        }
                                    } else if (items.contains("increase")) {
                                        if (appliedAppliance.isState()) {
                                            // At level 5 the reply is spoken and the action is
                                            // counted, but continue still lets later candidates
                                            // act.
                                            if (currentDimableLevel == 5) {
                                                speakOut(customerName + "The" + appliedAppliance.getApplianceName() + " has been turned to the highest level. It can't be increased more.");
                                                isActionPerformed = true;
                                                continue;

                                            } else {
                                                // For example, a stored level of 3 becomes 4, which
                                                // is written as "4" and spoken as "level 4".
                                                currentDimableLevel++;
                                                UpdateFirebaseDimmable(appliedRoomDetails, appliedAppliance, String.valueOf(currentDimableLevel));
                                                speakOut(customerName + " The" + appliedAppliance.getApplianceName() + " has been turned to level " + String.valueOf(currentDimableLevel));
                                            }
                                        } else {
                                            speakOut(customerName + " the" + appliedAppliance.getApplianceName() + " is switched off. Please switch it on first.");
                                        }
                                    } else if (items.contains("decrease")) {
                                        // At level 1 this candidate is skipped silently and not
                                        // counted. If no later candidate acts, the apology is
                                        // spoken.
                                        if (currentDimableLevel == 1) {
                                            continue;
                                        }
                                        if (appliedAppliance.isState()) {

                                            currentDimableLevel--;
                                            UpdateFirebaseDimmable(appliedRoomDetails, appliedAppliance, String.valueOf(currentDimableLevel));
                                            speakOut(customerName + " The" + appliedAppliance.getApplianceName() + " has been turned to level " + String.valueOf(currentDimableLevel));

                                        } else {
                                            speakOut(customerName + " the" + appliedAppliance.getApplianceName() + " is switched off. Please switch it on first.");
                                        }
                                    }

                                    // Reached by every path in the dimmable branch except the two
                                    // continue cases, ending the scan.
                                    isActionPerformed = true;
                                    break;

                                }
                            }
                        } else if (items.contains("energy")) {
                            List<String> roomNames = new ArrayList<String>(items);
                            List<String> lowerCaseKeywordRoomList = DisjointIgnoreCase.lowercased(keywordRoomList);
                            roomNames.retainAll(lowerCaseKeywordRoomList);

                            List<String> levels = new ArrayList<String>(items);
                            levels.retainAll(keywordLevelList);
                            List<String> ApplianceNames = new ArrayList<String>(items);
                            ApplianceNames.retainAll(DisjointIgnoreCase.lowercased(keywordApplianceList));


                            RoomDetails justRoomDetails = new RoomDetails();

                            for (int k = 0; k < roomList.size(); k++) {
                                if (roomList.get(k).getRoomName().toLowerCase().equals(roomNames.get(0))) {
                                    justRoomDetails = roomList.get(k);
                                }
                            }

                            RoomAppliance justAppliance = new RoomAppliance();

                            for (int j = 0; j < appliances.size(); j++) {
                                if (appliances.get(j).getApplianceName().toLowerCase().equals(ApplianceNames.get(0)) && justRoomDetails.getRoomId().equals(appliances.get(j).getRoomId())) {
                                    justAppliance = appliances.get(j);
                                }
                            }

                            if (justAppliance.isState()) {
                                // Estimates wattage as energy / 5 * level in integer arithmetic.
                                // For example, energy "75" at level 3 gives 15 * 3 = 45, while
                                // energy "12" at level 2 gives 2 * 2 = 4 because the remainder is
                                // dropped.
                                int maxLevel = Integer.parseInt(justAppliance.getEnergy());
                                int threeStepCalculation = maxLevel / 5;
                                int presentLevel = justAppliance.getDimableValue();
                                threeStepCalculation = threeStepCalculation * presentLevel;

                                speakOut(customerName + " the energy consumption of " + justAppliance.getApplianceName() + " is"
                                        + String.valueOf(threeStepCalculation) + "Watts.");

                            } else {
                                speakOut("The appliance is switched off " + customerName);
                            }

                            isActionPerformed = true;
                            break;

                        } else if (items.contains("mood")) {
                            List<String> moodNames = new ArrayList<String>(items);
                            List<String> lowerCaseKeywordMoodList = DisjointIgnoreCase.lowercased(keywordMoodList);
                            moodNames.retainAll(lowerCaseKeywordMoodList);

                            List<String> states = new ArrayList<String>(items);
                            states.retainAll(keywordStateList);


                            modeDetails appliedMood = null;

                            // The isEmpty test in the loop condition keeps get(0) from running
                            // when no mood name was heard.
                            for (int k = 0; k < moods.size() && !moodNames.isEmpty(); k++) {
                                if (moods.get(k).getMoodName().toLowerCase().equals(moodNames.get(0))) {
                                    appliedMood = moods.get(k);
                                }
                            }

                            if (appliedMood != null) {
                                // A mood command needs a state word; without one, states.get(0)
                                // throws into the outer handler.
                                if (states.get(0).equals("on")) {
                                    if (!appliedMood.isState()) {
                                        // UpdateFirebaseMood is called only when the requested
                                        // state differs from the stored one, so the same call
                                        // serves both on and off.
                                        UpdateFirebaseMood(appliedMood);
                                        speakOut("here you go!!!");
                                    } else {
                                        speakOut("The Mood is already ON");
                                    }


                                } else if ((states.get(0).equals("off"))
                                        || (states.get(0).equals("of"))) {
                                    if (appliedMood.isState()) {
                                        UpdateFirebaseMood(appliedMood);
                                        speakOut("here you go!!!");
                                    } else {
                                        speakOut("The Mood is already OFF");
                                    }
                                } else {
                                    // "open" or "close" with a mood skips to the next candidate.
                                    continue;
                                }
                            } else {
                                // An unknown mood still counts as handled and ends the scan after
                                // the reply.
                                speakOut("I did't understand the mood name. Can you please say it again?");
                            }

                            isActionPerformed = true;
                            break;

                        } else if (items.contains("curtain")) {
                            List<String> roomNames = new ArrayList<String>(items);
                            List<String> lowerCaseKeywordRoomList = DisjointIgnoreCase.lowercased(keywordRoomList);
                            roomNames.retainAll(lowerCaseKeywordRoomList);

                            List<String> levels = new ArrayList<String>(items);
                            levels.retainAll(keywordLevelList);
                            List<String> states = new ArrayList<String>(items);
                            states.retainAll(keywordStateList);


                            CurtainDetails appliedCurtainDetails = new CurtainDetails();
                            RoomDetails appliedRoomDetails = new RoomDetails();

                            for (int k = 0; k < roomList.size(); k++) {
                                if (roomList.get(k).getRoomName().toLowerCase().equals(roomNames.get(0))) {
                                    appliedRoomDetails = roomList.get(k);
                                }
                            }

                            // The curtain chosen is the one named "curtain" in the spoken room; if
                            // there are several, the last wins. No curtain name is taken from the
                            // phrase.
                            for (int j = 0; j < curtains.size(); j++) {
                                if (curtains.get(j).getCurtainName().toLowerCase().equals("curtain") && appliedRoomDetails.getRoomId().equals(curtains.get(j).getRoomId())) {
                                    appliedCurtainDetails = curtains.get(j);
                                }
                            }

                            // Checked in this order: close with full writes 5, open or close with
                            // half writes 2, open with full writes 0. A phrase with open, close
                            // and full therefore writes 5. Any other wording moves to the next
                            // candidate.
                            if ((items.contains("close")) && (items.contains("full"))) {
                                UpdateCurtainFirebase(appliedCurtainDetails, 5);

                            } else if (((items.contains("open")) || (items.contains("close"))) && (items.contains("half"))) {
                                UpdateCurtainFirebase(appliedCurtainDetails, 2);

                            } else if ((items.contains("open")) && (items.contains("full"))) {

                                UpdateCurtainFirebase(appliedCurtainDetails, 0);
                            } else {
                                continue;
                            }

                            isActionPerformed = true;
                            break;

                        } else if (!DisjointIgnoreCase.disjointIgnoreCase(items, keywordRoomList)
                                &&
                                !DisjointIgnoreCase.disjointIgnoreCase(items, keywordStateList)
                                &&
                                !DisjointIgnoreCase.disjointIgnoreCase(items, keywordApplianceList)) {
                            List<String> roomNames = new ArrayList<String>(items);
                            List<String> lowerCaseKeywordRoomList = DisjointIgnoreCase.lowercased(keywordRoomList);
                            roomNames.retainAll(lowerCaseKeywordRoomList);

                            List<String> states = new ArrayList<String>(items);
                            states.retainAll(keywordStateList);
                            List<String> ApplianceNames = new ArrayList<String>(items);
                            ApplianceNames.retainAll(DisjointIgnoreCase.lowercased(keywordApplianceList));


                            RoomDetails appliedRoomDetails = new RoomDetails();

                            for (int k = 0; k < roomList.size(); k++) {
                                if (roomList.get(k).getRoomName().toLowerCase().equals(roomNames.get(0))) {
                                    appliedRoomDetails = roomList.get(k);
                                }
                            }

                            RoomAppliance appliedAppliance = new RoomAppliance();

                            for (int j = 0; j < appliances.size(); j++) {
                                if (appliances.get(j).getApplianceName().toLowerCase().equals(ApplianceNames.get(0)) && appliedRoomDetails.getRoomId().equals(appliances.get(j).getRoomId())) {
                                    appliedAppliance = appliances.get(j);
                                }
                            }

                            // Turning on an appliance that is off writes the toggle without a
                            // spoken reply.
                            if ((states.get(0).equals("on")) && !appliedAppliance.isState()) {
                                UpdateFirebase(appliedRoomDetails, appliedAppliance, true);

                            } else if ((states.get(0).equals("off")) && appliedAppliance.isState() || (states.get(0).equals("of")) && appliedAppliance.isState()) {
                                UpdateFirebase(appliedRoomDetails, appliedAppliance, true);

                                speakOut(customerName + " The " + appliedAppliance.getApplianceName() + " has been turned " + states.get(0));
                            } else {
                                // Covers a state already in place and also "open" or "close" said
                                // for an appliance, for example "The Fan is already open".
                                speakOut(customerName + " The " + appliedAppliance.getApplianceName() + " is already " + states.get(0));
                            }


                            isActionPerformed = true;
                            break;
                        }
                    }

                }
            }

            // Spoken only when no candidate set isActionPerformed, including the silent skip at
            // level 1.
            if ((!isActionPerformed)) {
                speakOut("So Sorry" + customerName + "please tell me again correctly");
            }
        } catch (Exception facEx) {
            try {
                Toast.makeText(getApplicationContext(), "Voice Activity Exception", Toast.LENGTH_LONG).show();
            }
            catch (Exception exp){
                Toast.makeText(getApplicationContext(), "Voice Activity Exception", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Switching a mood on first records which appliances in its room are on, then always writes
     * toggle 1.
     */
    private void UpdateFirebaseMood(final modeDetails mode) {
        switchOffAppliances = "";

        if (!mode.isState()) {
            for (int i = 0; i < appliances.size(); i++) {
                if (appliances.get(i).getRoomId().equals(mode.getRoomId())) {
                    if (appliances.get(i).isState()) {
                        // Entries are the slave id and appliance id joined without a separator,
                        // each followed by a comma. For example, slave "s1" and id "a2" give
                        // "s1a2,".
                        switchOffAppliances += appliances.get(i).getSlaveId()
                                + appliances.get(i).getId() + ",";
                    }
                }
            }
            if (switchOffAppliances.isEmpty())
                switchOffAppliances = "";

            // The transaction writes the offAppliances string unconditionally, replacing whatever
            // was stored.
            localRef.child("mode").child(Customer.getCustomer().customerId).child("modeDetails").child(String.valueOf(mode.getModeId())).child("offAppliances").runTransaction(new Transaction.Handler() {

                public Transaction.Result doTransaction(MutableData currentData) {

                    currentData.setValue(switchOffAppliances);
                    return Transaction.success(currentData);
                }

                public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                    //This method will be called once with the results of the transaction.
                }
            });

        }
        // The same toggle write runs for both on and off requests; only the offAppliances step
        // depends on the mood's state.
        localRef.child("mode").child(Customer.getCustomer().customerId).child("modeDetails").child(String.valueOf(mode.getModeId())).child("toggle").runTransaction(new Transaction.Handler() {

            public Transaction.Result doTransaction(MutableData currentData) {

                currentData.setValue(1);
                return Transaction.success(currentData);
            }

            public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                //This method will be called once with the results of the transaction.
            }
        });
    }

    /**
     * Sets curtainLevel at curtain/<id>/roomdetails/<roomId>/curtainDetails/<curtainId> to the
     * requested level, then sets toggle to 1.
     */
    private void UpdateCurtainFirebase(final CurtainDetails curtain, final int level) {
        CurtainDetails curtainV = curtain;
        if (Customer.getCustomer().customerId != null) {
            GlobalApplication.firebaseRef.child("curtain").child(Customer.getCustomer().customerId).
                    child("roomdetails").child(curtainV.getRoomId()).
                    child("curtainDetails").
                    child(curtain.getCurtainId()).child("curtainLevel").runTransaction(new Transaction.Handler() {

                public Transaction.Result doTransaction(MutableData currentData) {
                    if (currentData.getValue() == null) {
                        currentData.setValue(level);
                    } else {
                        currentData.setValue(level);
                    }
                    return Transaction.success(currentData);
                }

                public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                    //This method will be called once with the results of the transaction.

                }
            });
            // The toggle is written right after the transaction starts, without waiting for the
            // level to commit.
            if (Customer.getCustomer().customerId != null)
                GlobalApplication.firebaseRef.child("curtain").child(Customer.getCustomer().customerId).child("roomdetails").child(curtainV.getRoomId()).child("curtainDetails").child(curtain.getCurtainId()).child("toggle").setValue(1);
        }
    }


}
