/*
 * Text input field that shows typed text in a regular-weight font read from the app's assets.
 */
package logici.omagency.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class EditText_Josefinsans_Regular extends android.support.v7.widget.AppCompatEditText {

    public EditText_Josefinsans_Regular(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The file name must match an asset exactly.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),"JosefinSans_Regular.ttf");
        setTypeface(typeface);

    }
}
