package com.elrilia.deft.android.tab.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * The customer entered in AddUserDetails. Its customerId names the customer's nodes in Firebase.
 */
@Table(name = "Customer")
public class Customer extends Model {

    @Column(name = "customerId")
    public String customerId;

    @Column(name = "customerEmail")
    public String customerEmail;

    /**
     * The stored customer, or an empty one (customerId null) while none is stored.
     */
    public static Customer getCustomer() {
        Customer customer = new Select().from(Customer.class).executeSingle();
        return customer != null ? customer : new Customer();
    }
}
