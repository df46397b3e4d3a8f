/*
 * Acts as the app's launcher screen and routes by whether a customer is stored. With no customer
 * id it hands over to AddUserDetails and closes itself. Otherwise it shows the customer's email,
 * wires three buttons to the mood and voice screens, and keeps a row of room buttons in step with
 * the customer's Firebase roomdetails node.
 */
package com.elrilia.deft.android.tab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.elrilia.deft.android.tab.Voice.VoiceActivationActivity;
import com.elrilia.deft.android.tab.model.Customer;
import com.elrilia.deft.android.tab.user.UserListofEnergyActivity;

/**
 * The launcher. Without a stored customer it opens the customer form; else it lists the rooms
 * (each opens its energy charts) and offers the mood and voice screens.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Customer customer = Customer.getCustomer();
        // Customer.getCustomer returns an empty Customer rather than null, so a null id means
        // nothing has been stored yet.
        if (customer.customerId == null) {
            startActivity(new Intent(this, AddUserDetails.class));
            finish();
            // Returning before setContentView means the home layout is never inflated for a
            // customer-less start.
            return;
        }
        setContentView(R.layout.activity_home);
        ((TextView) findViewById(R.id.txt_customer)).setText(customer.customerEmail);
        openOnClick(R.id.btn_new_mode, NewModeDetailsActivity.class);
        openOnClick(R.id.btn_mode_details, ModeDetailsActivity.class);
        openOnClick(R.id.btn_voice, VoiceActivationActivity.class);

        final LinearLayout roomButtons = (LinearLayout) findViewById(R.id.room_list);
        // The listener fires once with the current data and again on every change under
        // roomdetails, rebuilding the buttons each time.
        GlobalApplication.firebaseRef.child("rooms").child(customer.customerId).child("roomdetails").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Old buttons are removed first so that each snapshot yields one button per room
                // instead of appending to the previous set.
                roomButtons.removeAllViews();
                for (DataSnapshot roomDetails : dataSnapshot.getChildren()) {
                    // Rooms without a roomId are skipped, since their button would have no id to
                    // pass on.
                    final String roomId = roomDetails.child("roomId").getValue(String.class);
                    if (roomId == null) {
                        continue;
                    }
                    Button room = new Button(HomeActivity.this);
                    room.setText(roomDetails.child("roomName").getValue(String.class));
                    room.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The room id travels under SELECTED_ROOM_ID, the key the energy
                            // screen reads the room from.
                            startActivity(new Intent(HomeActivity.this, UserListofEnergyActivity.class)
                                    .putExtra(GlobalApplication.SELECTED_ROOM_ID, roomId));
                        }
                    });
                    roomButtons.addView(room);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Binds a button so a click starts the given activity, which keeps the three screen buttons to
     * one line each.
     */
    private void openOnClick(int buttonId, final Class<?> activity) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, activity));
            }
        });
    }
}
