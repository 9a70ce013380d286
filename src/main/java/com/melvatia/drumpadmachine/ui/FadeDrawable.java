package com.melvatia.drumpadmachine.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

/**
 * Cross-fades a pad from its first layer to its second.
 */
public class FadeDrawable extends TransitionDrawable {
    public FadeDrawable(Drawable[] layers) {
        super(layers);
        setCrossFadeEnabled(true);
    }
}
