/*
 * Holds one pressure value with its timestamp as a simulated walk item; Pressure_Scanner fills
 * these with its filtered hPa averages. toXML writes a self-closing pressure element with
 * timestamp and value attributes, and parsePressureServerWalkItem reads them back after
 * un-escaping &lt; and &gt;.
 */
package com.calterix.android.locator.walksimu;

public class Pressure_WalkItem extends SimuWalkItem {

    @Override
    public String toXML() {
        StringBuilder resultBuilder = new StringBuilder();

        resultBuilder.append("<pressure");
        resultBuilder.append(" ");
        resultBuilder.append(TIMESTAMP);
        resultBuilder.append(this.timestamp);
        resultBuilder.append(QUOTE_BLANK);

        resultBuilder.append(PRESSURE_VALUE);
        // The float is printed in Java's default float text form, which the parser reads back with
        // Double.parseDouble.
        resultBuilder.append(this.pressureValue);
        resultBuilder.append(QUOTE_BLANK);

        resultBuilder.append("/>");

        return resultBuilder.toString();
    }

    @Override
    public String toString() {
        return toXML();
    }

    public Pressure_WalkItem() {
        // The timestamp is left at 0 by the default SimuWalkItem constructor.
        this.pressureValue = 0;
    }

    public Pressure_WalkItem(long timestamp, float pressureValue) {
        super(timestamp);
        this.pressureValue = pressureValue;
    }

    public float getPressureValue() {
        return pressureValue;
    }

    public void setPressureValue(float pressureValue) {
        this.pressureValue = pressureValue;
    }

    // #############################################################################################
    // ##### members
    private float pressureValue;

    // #############################################################################################
    // ##### constants
    private static final String TIMESTAMP = "timestamp=\"";
    /**
     * The attribute is written and read as plain value, shared by toXML and the parser.
     */
    private static final String PRESSURE_VALUE = "value=\"";
    private static final String QUOTE_BLANK = "\" ";

    // #############################################################################################
    // ##### static creating
    public static Pressure_WalkItem parsePressureServerWalkItem(String walkItemData) {
        // normalize HTML
        walkItemData = walkItemData.replace("&gt;", ">");
        walkItemData = walkItemData.replace("&lt;", "<");

        // now normalized
        String timeStampString = SimuWalkItem.getParamValue(walkItemData, TIMESTAMP);
        // Both attributes are required: an absent one yields "", and the parse calls below then
        // throw NumberFormatException.
        String valueString = SimuWalkItem.getParamValue(walkItemData, PRESSURE_VALUE);

        long timeStamp = Long.parseLong(timeStampString);
        double pressureValue = Double.parseDouble(valueString);

        // The value is parsed as a double and narrowed to float to match the stored field.
        return new Pressure_WalkItem(timeStamp, (float) pressureValue);
    }
}
