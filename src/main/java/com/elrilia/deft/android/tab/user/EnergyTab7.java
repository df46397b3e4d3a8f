/*
 * Shows the energy units used in the current month. It adds up the RoomWiseEnergy rows that
 * RoomWiseEnergyDataHelper.getApartmentData returns for a text range spanning the month. The total
 * is shown under the month's name with at most two decimals.
 */
package com.elrilia.deft.android.tab.user;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrilia.deft.android.tab.R;
import com.elrilia.deft.android.tab.datahelper.RoomWiseEnergyDataHelper;
import com.elrilia.deft.android.tab.model.RoomWiseEnergy;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The Bill tab: the energy units the whole apartment has used in the current month.
 */
public class EnergyTab7 extends Fragment {

    /**
     * Stores the tab number and room id as fragment arguments, which survive the fragment being
     * recreated.
     */
    public static EnergyTab7 newInstance(int page, String roomId) {
        EnergyTab7 fragment = new EnergyTab7();
        Bundle args = new Bundle();
        args.putInt("tab_no", page);
        args.putString("roomId", roomId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.energy_tab7, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Same datetime layout as the stored rows, e.g. "2024-05-01-00:00:00".
        Calendar calendar = Calendar.getInstance();
        String month = new SimpleDateFormat("yyyy-MM").format(calendar.getTime());
        double units = 0;
        // The end bound always names day 31. In a shorter month no row has that day, but as text
        // it still sorts after every day of the month and before the next month's first day.
        for (RoomWiseEnergy roomWiseEnergy : RoomWiseEnergyDataHelper.getApartmentData(month + "-01-00:00:00", month + "-31-23:59:59")) {
            units = units + roomWiseEnergy.energy;
        }
        TextView billText = (TextView) view.findViewById(R.id.bill_text);
        // The pattern "##.##" prints at most two decimals and drops trailing zeros, e.g. 3.456
        // becomes "3.46" and 12.5 becomes "12.5".
        billText.setText(new SimpleDateFormat("MMMM yyyy").format(calendar.getTime()) + "\n\n"
                + "Energy consumed: " + new DecimalFormat("##.##").format(units) + " units");
    }
}
