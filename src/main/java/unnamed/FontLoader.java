/*
 * Maps font names and indexes to Typeface objects. The positions in lob match the switch cases in
 * createTypeface: index 0 is the system default, and 1 to 7 load TTF files from assets.
 * createTypefaceByName finds a name's index in lob and builds that typeface, falling back to the
 * default when nothing matches.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

import com.belroria.blue.R;

public class FontLoader {

    /**
     * Order matters, because each entry's index is the case number createTypeface uses. Entry 0
     * comes from a string resource.
     */
    static public String lob[] = {
            StringResolver.getInstance().getString("default_font", R.string.default_font),
            "Roboto","Roboto-Light","Calibri","Consolas","Verdana","Arial","Tahoma"
    };

    public FontLoader(Context context) {

    }

    public static Typeface createTypeface(Context context, int num)
    {
        switch(num) {
            case 0:
                return Typeface.DEFAULT;
            case 1:
                return Typeface.createFromAsset(context.getAssets(), "fonts/roboto_regular.ttf");
            case 2:
                return Typeface.createFromAsset(context.getAssets(), "fonts/roboto_light.ttf");
            case 3:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Calibri.ttf");
            case 4:
                return Typeface.createFromAsset(context.getAssets(), "fonts/consolas.ttf");
            case 5:
                return Typeface.createFromAsset(context.getAssets(), "fonts/verdana.ttf");
            case 6:
                return Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
            case 7:
                return Typeface.createFromAsset(context.getAssets(), "fonts/tahoma.ttf");

            default:
                // Indexes outside 0 to 7 give null.
                return null;
        }
    }

    public static Typeface createTypefaceByName(Context c, String name)
    {
        Typeface current = null;
        // The loop does not stop at a match, so a name listed twice resolves to its last index. A
        // null name throws here.
        for(int i = 0; i < lob.length; i++) {
            if(name.equals(lob[i])) {
                current = createTypeface(c, i);
            }
        }
        return current == null ? createTypeface(c, 0) : current;
    }

}
