/*
 * Declares a dialog fragment whose onCreateDialog returns the base DialogFragment's dialog with
 * nothing added.
 */
package com.elrilia.deft.android.tab;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

public class LaunchComplaint extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return super.onCreateDialog(savedInstanceState);


    }
}
