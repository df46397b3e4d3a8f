package com.elrilia.deft.android.tab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the text passed in the "Error" extra. A new intent with "close_activity" set to true
 * closes it.
 */
public class MyActivity extends AppCompatActivity {

    TextView txt;
    private static Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.error_layout);
        txt = (TextView) findViewById(R.id.txt_error);
        // getExtras() is null when the intent carries no extras, so launchers must supply "Error".
        Bundle extras = getIntent().getExtras();
        String value = extras.getString("Error");

        txt.setText(value);
        setFinishOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent.getBooleanExtra("close_activity", false)) {
            finish();
        }
    }
}
