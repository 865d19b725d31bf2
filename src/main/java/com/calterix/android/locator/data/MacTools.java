/*
 * Builds a colon-separated, six-octet MAC-style address from a beacon's major, minor and UUID, and
 * formats bytes 9 to 24 of a raw scan record as a lowercase UUID string. getMacAdress picks
 * between two layouts depending on whether the UUID matches the single fixed value tested by
 * isCalterixLocatorNode.
 */
package com.calterix.android.locator.data;

public class MacTools {

    private final static String GENERIC_UUID_FORMAT =
            "%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x";

    public static String getMacAdress(int major, int minor, String UUID){

        String mBSSID;

        if(isCalterixLocatorNode (UUID)){
            // Division binds before the mask, so this is the high byte: minor 4660 (0x1234) gives
            // 0x12 here and 0x34 below.
            int minor_0_byte = minor / 256 & 0xff;
            int minor_1_byte = minor & 0xff;
            // Fixed three-octet prefix, then major and the two minor bytes; major is printed
            // unmasked, so it fills one two-digit octet only when it is at most 255.
            mBSSID = "34:0D:17:" + String.format("%02X", major) + ":" + String.format("%02X", minor_0_byte) + ":" + String.format("%02X", minor_1_byte);
        }
        else{
            int major_0 = major / 256 & 0xff;
            int major_1 = major & 0xff;
            int minor_0 = minor / 256 & 0xff;
            int minor_1 = minor & 0xff;

            // The first four UUID characters become two octets in their given case, so a UUID
            // shorter than four characters throws here.
            mBSSID = UUID.substring (0,2) + ":" + UUID.substring (2,4) + ":" +
                    String.format("%02X", major_0) + ":" + String.format("%02X",major_1) + ":" +
                    String.format("%02X", minor_0) + ":" + String.format("%02X",minor_1);
        }

        return mBSSID;
    }

    private static boolean isCalterixLocatorNode (String UUID) {
        boolean isLocatorBeacon = false;
        // The comparison ignores case; a null UUID throws before any branch is taken.
        if(UUID.equalsIgnoreCase("3DCDD6CF-971C-4A91-AD1C-1013B398EC99")) isLocatorBeacon = true;
        return isLocatorBeacon;
    }


    /**
     * Each byte is masked with 0xFF so negative bytes print as two hex digits; a record shorter
     * than 25 bytes throws inside the try and yields null.
     */
    public static String getUUID(byte[] scanRecord) {
        try {
            String hexString = String.format(GENERIC_UUID_FORMAT,
                    scanRecord[9] & 0xFF,
                    scanRecord[10] & 0xFF,
                    scanRecord[11] & 0xFF,
                    scanRecord[12] & 0xFF,
                    scanRecord[13] & 0xFF,
                    scanRecord[14] & 0xFF,
                    scanRecord[15] & 0xFF,
                    scanRecord[16] & 0xFF,
                    scanRecord[17] & 0xFF,
                    scanRecord[18] & 0xFF,
                    scanRecord[19] & 0xFF,
                    scanRecord[20] & 0xFF,
                    scanRecord[21] & 0xFF,
                    scanRecord[22] & 0xFF,
                    scanRecord[23] & 0xFF,
                    scanRecord[24] & 0xFF);
            return hexString;
        } catch(Exception e) {
            return null;
        }
    }
}
