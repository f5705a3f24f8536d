/*
 * Button whose label uses a bold font loaded from the app's assets.
 */
package logici.omagency.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class Button_Josefinssans extends android.support.v7.widget.AppCompatButton {

    public Button_Josefinssans(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A new Typeface is loaded from the asset file on every construction.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),"JosefinSans_Bold.ttf");
        setTypeface(typeface);

    }
}
