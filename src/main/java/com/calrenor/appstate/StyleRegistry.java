/*
 * Holds one instance of each style group for callers to share, plus a label map that keeps field
 * labels distinct. putLabel records an id with its label. resolveLabel checks a new label against
 * the recorded labels, renames it when it repeats one, and stores the rename so that later calls
 * get the same result.
 */
package com.calrenor.appstate;

import java.util.HashMap;
import java.util.Map;

import com.calrenor.style.AlignStyles;
import com.calrenor.style.BorderStyles;
import com.calrenor.style.ColorStyles;
import com.calrenor.style.LabeledTextStyle;
import com.calrenor.style.LocalizedTextStyle;
import com.calrenor.style.PositionStyles;
import com.calrenor.style.ResourceTextStyle;
import com.calrenor.style.ShapeSettings;
import com.calrenor.style.ShapeStyle;
import com.calrenor.style.SpacingStyles;
import com.calrenor.style.TextStyle;
import com.calrenor.style.TimedTextStyle;
import com.calrenor.style.VisibilityStyles;

public class StyleRegistry {
    /**
     * Each group is created with the registry and every getter returns that same object, so a
     * change made through one caller is seen by every other user of this registry.
     */
    private ShapeStyle shapeStyles=new ShapeStyle();
    private ShapeSettings textStyles=new ShapeSettings();
    private BorderStyles borderStyles=new BorderStyles();
    private ColorStyles colorStyles=new ColorStyles();
    private LocalizedTextStyle sizeStyles=new LocalizedTextStyle();
    private TimedTextStyle fontStyles=new TimedTextStyle();
    private ResourceTextStyle paddingStyles=new ResourceTextStyle();
    private TextStyle fillStyles=new TextStyle();
    private SpacingStyles spacingStyles=new SpacingStyles();
    private PositionStyles positionStyles=new PositionStyles();
    private AlignStyles alignStyles=new AlignStyles();
    private VisibilityStyles visibilityStyles=new VisibilityStyles();
    private LabeledTextStyle iconStyles=new LabeledTextStyle();

    public StyleRegistry(){
        labelMap.clear();
    }
    /**
     * Keys are ids from putLabel or labels already renamed by resolveLabel; values are labels in
     * use.
     */
    private final HashMap<String, String> labelMap=new HashMap<>();
    public void putLabel(String id, String label){
        labelMap.put(id,label);
    }

    public VisibilityStyles getVisibilityStyles() {
        return visibilityStyles;
    }

    public TextStyle getFillStyles() {
        return fillStyles;
    }

    public LabeledTextStyle getIconStyles() {
        return iconStyles;
    }

    public TimedTextStyle getFontStyles() {
        return fontStyles;
    }

    public BorderStyles getBorderStyles() {
        return borderStyles;
    }

    public ColorStyles getColorStyles() {
        return colorStyles;
    }

    public ResourceTextStyle getPaddingStyles() {
        return paddingStyles;
    }
    public LocalizedTextStyle getSizeStyles() {
        return sizeStyles;
    }

    public AlignStyles getAlignStyles() {
        return alignStyles;
    }

    /**
     * A label that is a key comes back as its stored value. Otherwise the stored values are
     * scanned, and only a label equal to one of them is renamed and stored under its old text; any
     * other label comes back unchanged and unrecorded.
     */
    public String resolveLabel(String label){
        //check if label already exist?
        if(!labelMap.containsKey(label)) {
            boolean exist = false;
            for (Map.Entry<String, String> entry : labelMap.entrySet()) {
                String key = entry.getKey();
                if (entry.getValue().equals(label)) {
                    exist = true;
                    break;
                }
            }

            if (exist) {
                // Splits on single spaces, so only the text after the last space is tried as a
                // number.
                String[] parts = label.split(" ");
                // The last space-separated word is read as a number. A non-number is kept, counts
                // as 0 and prints a stack trace.
                String last = parts[parts.length - 1];
                int max = 0;
                int kept = parts.length - 1;
                try {
                    max = Integer.parseInt(last);
                } catch (NumberFormatException ex) {
                    kept = parts.length;
                    ex.printStackTrace();
                }
                // Example: "Text 3" becomes "Text 203". A single word such as "Initials" becomes
                // "Initials 200".
                max += 200;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < kept; i++) {
                    sb.append(parts[i]);
                    sb.append(" ");
                }
                sb.append(max + "");
                labelMap.put(label, sb.toString());
                label = sb.toString();
            }
        }else{
            // Example: once "Text 3" has been renamed, later calls with "Text 3" return "Text 203"
            // straight from the map, without another scan.
            label=labelMap.get(label);
        }
        return label;
    }

    public PositionStyles getPositionStyles() {
        return positionStyles;
    }

    public SpacingStyles getSpacingStyles() {
        return spacingStyles;
    }
    public ShapeStyle getShapeStyles() {
        return shapeStyles;
    }

    public ShapeSettings getTextStyles() {
        return textStyles;
    }
}
