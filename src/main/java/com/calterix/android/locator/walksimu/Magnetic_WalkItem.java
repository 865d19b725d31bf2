/*
 * Holds one magnetic reading with its timestamp as a simulated walk item. toXML writes it as a
 * self-closing magnetic element with timestamp and value attributes, and
 * parseMagneticServerWalkItem reads those two attributes back after un-escaping &lt; and &gt;.
 */
package com.calterix.android.locator.walksimu;

public class Magnetic_WalkItem extends SimuWalkItem {

    @Override
    public String toXML() {
        StringBuilder resultBuilder = new StringBuilder();

        resultBuilder.append("<magnetic");
        resultBuilder.append(" ");
        resultBuilder.append(TIMESTAMP);
        resultBuilder.append(this.timestamp);
        resultBuilder.append(QUOTE_BLANK);

        resultBuilder.append(ORIENTATION_VALUE);
        // The float is printed in Java's default float text form, which Double.parseDouble in the
        // parser reads back.
        resultBuilder.append(this.magneticValue);
        resultBuilder.append(QUOTE_BLANK);

        resultBuilder.append("/>");

        return resultBuilder.toString();
    }

    @Override
    public String toString() {
        return toXML();
    }

    public Magnetic_WalkItem() {
        // The timestamp is left at 0 by the default SimuWalkItem constructor.
        magneticValue = 0;
    }

    public Magnetic_WalkItem(long timestamp, float value) {
        super(timestamp);
        magneticValue = value;
    }

    public float getMagneticValue() {
        return magneticValue;
    }

    public void setMagneticValue(float value) {
        magneticValue = value;
    }

    // #############################################################################################
    // ##### member
    private float magneticValue;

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
    public static Magnetic_WalkItem parseMagneticServerWalkItem(String walkItemData) {
        // normalize HTML
        walkItemData = walkItemData.replace("&gt;", ">");
        walkItemData = walkItemData.replace("&lt;", "<");

        // now normalized
        String timeStampString = SimuWalkItem.getParamValue(walkItemData, TIMESTAMP);
        // Both attributes are required: an absent one yields "", and the parse calls below then
        // throw NumberFormatException.
        String valueString = SimuWalkItem.getParamValue(walkItemData, ORIENTATION_VALUE);

        long timeStamp = Long.parseLong(timeStampString);
        double value = Double.parseDouble(valueString);

        // The value is parsed as a double and narrowed to float to match the stored field.
        return new Magnetic_WalkItem(timeStamp, (float) value);
    }
}
