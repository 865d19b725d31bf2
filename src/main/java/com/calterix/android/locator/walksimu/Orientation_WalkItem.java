/*
 * Holds one orientation reading with its timestamp as a simulated walk item. toXML writes a
 * self-closing orientation element with timestamp and value attributes.
 * parseOrientationServerWalkItem un-escapes &lt; and &gt;, reads both attributes back, and builds
 * a new item from them.
 */
package com.calterix.android.locator.walksimu;

public class Orientation_WalkItem extends SimuWalkItem {

    @Override
    public String toXML() {
        StringBuilder resultBuilder = new StringBuilder();

        resultBuilder.append("<orientation");
        resultBuilder.append(" ");
        resultBuilder.append(TIMESTAMP);
        resultBuilder.append(this.timestamp);
        resultBuilder.append(QUOTE_BLANK);

        resultBuilder.append(ORIENTATION_VALUE);
        // The float is printed in Java's default float text form, which the parser's
        // Double.parseDouble reads back.
        resultBuilder.append(this.orientationValue);
        resultBuilder.append(QUOTE_BLANK);

        resultBuilder.append("/>");

        return resultBuilder.toString();
    }

    @Override
    public String toString() {
        return toXML();
    }

    public Orientation_WalkItem() {
        // The timestamp is left at 0 by the default SimuWalkItem constructor.
        this.orientationValue = 0;
    }

    public Orientation_WalkItem(long timestamp, float orientationValue) {
        super(timestamp);
        this.orientationValue = orientationValue;
    }

    public float getOrientationValue() {
        return orientationValue;
    }

    public void setOrientationValue(float orientationValue) {
        this.orientationValue = orientationValue;
    }

    // #############################################################################################
    // ##### member
    private float orientationValue;

    // #############################################################################################
    // ##### constants
    private static final String TIMESTAMP = "timestamp=\"";
    /**
     * The attribute is written and read as plain value, shared by toXML and the parser.
     */
    private static final String ORIENTATION_VALUE = "value=\"";
    private static final String QUOTE_BLANK = "\" ";

    // #############################################################################################
    // ##### static creating
    public static Orientation_WalkItem parseOrientationServerWalkItem(String walkItemData) {
        // normalize HTML
        walkItemData = walkItemData.replace("&gt;", ">");
        walkItemData = walkItemData.replace("&lt;", "<");

        // now normalized
        String timeStampString = SimuWalkItem.getParamValue(walkItemData, TIMESTAMP);
        // Both attributes are required: an absent one yields "", and the parse calls below then
        // throw NumberFormatException.
        String valueString = SimuWalkItem.getParamValue(walkItemData, ORIENTATION_VALUE);

        long timeStamp = Long.parseLong(timeStampString);
        double orientationValue = Double.parseDouble(valueString);

        // The value is parsed as a double and narrowed to float to match the stored field.
        return new Orientation_WalkItem(timeStamp, (float) orientationValue);
    }
}
