/*
 * Text label drawn in a font loaded from a TrueType file in the app's assets.
 */
package logici.omagency.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class OmAgencyTextView extends android.support.v7.widget.AppCompatTextView {

    public OmAgencyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The font is read from assets on each construction, not cached.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),"CopperplateGothicBold.ttf");
        setTypeface(typeface);

    }
}
