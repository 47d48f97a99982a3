/*
 * Maps a fraction along a fast-scroll bar to a letter from a string resource, and that letter to
 * the adapter position of the first item with that initial. buildIndex runs once in the
 * constructor over details. It records the first index for each initial and gives each new initial
 * a color from a resource array. When the letter under the finger has no items, the nearest
 * earlier letter that has items is used; if there is none, the first item's initial is used.
 */
package app.action.ui;

import android.content.Context;
import android.content.res.Resources;

import com.meizu.datamigration.meizu.R;

import flyme.support.v7.widget.RecyclerFastScrollLetter;

import java.util.HashMap;
import java.util.Map;

import action.ActionBase;
import action.ActionItem;

public class FastScrollLetterAdapter extends ActionDetailAdapter implements RecyclerFastScrollLetter.LetterAdapter {
    public String letters;
    /**
     * Holds the first index in details for each initial; later items with the same initial do not
     * change it.
     */
    public final Map<String, Integer> positionByLetter = new HashMap<String, Integer>();
    public Map<String, String> colorByLetter = new HashMap<>();

    public FastScrollLetterAdapter(Context ctx, ActionBase action) {
        super(ctx, action);
        letters = context.getString(R.string.migration_fast_scroller_letter);
        buildIndex();
    }

    @Override
    public int getPositionForFraction(float position) {
        String letter = getLetterForFraction(position);
        Integer adapterPosition = positionByLetter.get(letter);
        // A letter with no entry, such as a fallback initial not present in the map, scrolls to
        // position 0.
        if (adapterPosition == null) {
            return 0;
        }
        return adapterPosition;
    }

    @Override
    public String getLetterForFraction(float position) {
        final String letter = letterAt(position);
        Integer letterPosition = positionByLetter.get(letter);
        if (letterPosition != null) {
            return letter;
        }

        // Walks backward through letters. With letters ABC and items starting with A and C,
        // fraction 0.5 gives index 1, B; B has no items, so A is returned.
        int letterPositionIndex = letters.indexOf(letter);
        String lookupLetter = null;
        letterPosition = null;
        for (int i = letterPositionIndex - 1; i >= 0; --i) {
            lookupLetter = String.valueOf(letters.charAt(i));
            letterPosition = positionByLetter.get(lookupLetter);
            if (letterPosition != null) {
                break;
            }
        }

        if (letterPosition == null) {
            //前面没有可用的字母时使用第一项的首字母
            ActionItem item = details.get(0);
            return String.valueOf(item.initial);
        }

        return lookupLetter;
    }

    public Map<String, String> getColorMap(){
        return colorByLetter;
    }

    public final float clamp(float a, float b, float value) {
        return Math.min(Math.max(a, value), b);
    }

    public final String letterAt(float position) {
        return String.valueOf(letters.charAt(letterIndexAt(position)));
    }

    public final int letterIndexAt(float position) {
        // Scales the fraction by the letter count and clamps the result. With 26 letters, 0.5
        // gives index 13, and 1.0 gives 26, which is clamped to 25.
        return (int) clamp(0, letters.length() - 1, position * letters.length());
    }

    public final void buildIndex(){
        Resources res = context.getResources();
        String [] colors = res.getStringArray(R.array.migration_fast_scroller_colors);
        int key = 0;
        for (int i=0;i<details.size();i++){
            ActionItem item  = details.get(i);
            String letter = String.valueOf(item.initial);
            Integer letterPosition = positionByLetter.get(letter);
            if (letterPosition == null) {
                letterPosition = Integer.valueOf(i);
                positionByLetter.put(letter, letterPosition);
                // Colors follow the order in which initials first appear and wrap around. With 3
                // colors, the fourth distinct initial reuses the first color.
                colorByLetter.put(letter, colors[key%colors.length]);
                key ++ ;
            }
        }
    }
}
