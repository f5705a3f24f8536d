/*
 * Text label using the same regular font file as the matching button and input field.
 */
package logici.omagency.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class TextView_Roboto extends android.support.v7.widget.AppCompatTextView {

    public TextView_Roboto(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),"Roboto-Regular.ttf");
        // Overrides any typeface set in XML.
        setTypeface(typeface);

    }
}
