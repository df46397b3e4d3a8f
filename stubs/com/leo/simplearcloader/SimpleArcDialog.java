// Stand-in for SimpleArcLoader's loading dialog (com.leo.simplearcloader.SimpleArcDialog): a plain
// dialog showing the configured arc and text.
package com.leo.simplearcloader;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SimpleArcDialog extends Dialog {
    private ArcConfiguration configuration;

    public SimpleArcDialog(Context context) {
        super(context);
    }

    public void setConfiguration(ArcConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void show() {
        ArcConfiguration shown = configuration != null ? configuration : new ArcConfiguration(getContext());
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(32, 32, 32, 32);
        layout.addView(new SimpleArcLoader(getContext(), shown));
        if (shown.text != null) {
            TextView text = new TextView(getContext());
            text.setText(shown.text);
            layout.addView(text);
        }
        setContentView(layout);
        super.show();
    }
}
