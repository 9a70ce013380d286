/*
 * A LinearLayout subclass that only passes each standard constructor through to its parent, so it
 * behaves exactly like a LinearLayout under its own type name.
 */
package drum.adsmediator.ads.banner;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BannerPlace extends LinearLayout {
    public BannerPlace(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor when the view is declared in XML.
     */
    public BannerPlace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerPlace(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument LinearLayout constructor exists only from API 21, so only Lollipop and
     * later can use this one.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BannerPlace(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
