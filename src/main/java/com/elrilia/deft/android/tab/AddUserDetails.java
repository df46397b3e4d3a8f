/*
 * Collects a customer id and email, saves them as the single Customer row and starts the app-wide
 * room sync for that id before opening HomeActivity. HomeActivity sends the user here while no
 * customer is stored.
 */
package com.elrilia.deft.android.tab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.activeandroid.query.Select;
import com.elrilia.deft.android.tab.model.Customer;

import java.util.List;

/**
 * The customer form: stores the customer id and email, then opens Home.
 */
public class AddUserDetails extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user_details);
        final EditText customerId = (EditText) findViewById(R.id.edt_customer_id);
        final EditText customerEmail = (EditText) findViewById(R.id.edt_customer_email);
        findViewById(R.id.btn_add_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is trimmed before the check, so an id of only spaces is rejected. The
                // email is not checked and may be saved empty.
                if (customerId.getText().toString().trim().isEmpty()) {
                    customerId.setError(" Customer Id Is Empty ");
                    return;
                }
                Customer customer = new Customer();
                customer.customerId = customerId.getText().toString().trim();
                customer.customerEmail = customerEmail.getText().toString().trim();
                customer.save();
                // At app start listenToRooms returned early because no customer was stored yet, so
                // it is called again here to start mirroring this customer's rooms.
                GlobalApplication.listenToRooms();
                startActivity(new Intent(AddUserDetails.this, HomeActivity.class));
                // Finishing removes the form from the back stack, so Back from Home does not
                // return to it.
                finish();
            }
        });
    }

    /**
     * Every stored customer, the first being the one in use.
     */
    public static List<Customer> getAllData() {
        return new Select().from(Customer.class).execute();
    }
}
