// Stand-in for SimpleArcLoader's ArcConfiguration (com.leo.simplearcloader): the loader's style and
// text. The speed is kept but the stand-in's arc does not turn.
package com.leo.simplearcloader;

import android.content.Context;
import android.graphics.Color;

public class ArcConfiguration {
    SimpleArcLoader.STYLE style = SimpleArcLoader.STYLE.SIMPLE_ARC;
    String text;
    int color = Color.rgb(30, 110, 200);

    public ArcConfiguration(Context context) {
    }

    public ArcConfiguration(Context context, SimpleArcLoader.STYLE style) {
        this.style = style;
    }

    public void setLoaderStyle(SimpleArcLoader.STYLE style) {
        this.style = style;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setAnimationSpeedWithIndex(int speedIndex) {
    }
}
