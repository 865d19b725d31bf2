/*
 * Pulls beacon region entries out of a service reply by plain string searching rather than an XML
 * parser, and stores them in the public result field when parse finishes.
 */
package com.calterix.android.locator.base.proximity;

public class CLBeaconRegionConfigParser {
    public CLBeaconRegionConfig result;

    /**
     * Stops at the first entry missing a required tag pair and keeps the entries read before it;
     * result is assigned after the loop, so it is set even when parsing stops early.
     */
    public void parse(String regionConfigXml) {
        CLBeaconRegionConfig result = new CLBeaconRegionConfig();
        // Each pass reads the first Identifier, ScanIntervalInMSecs and ProximityUUID tags in the
        // remaining text, then cuts that text down so the next pass starts at the following entry.
        while (regionConfigXml.contains("</CLBeaconRegionConfig>")) {

            CLBeaconResult clBeaconResult = new CLBeaconResult();

            // find Identifier
            int indexIdentifier = regionConfigXml.indexOf("<Identifier>");
            int indexIdentifierEnd = regionConfigXml.indexOf("</Identifier>", indexIdentifier);

            if (indexIdentifier < 0 || indexIdentifierEnd < 0)
                break;

            try {
                String identifier = regionConfigXml.substring(
                        indexIdentifier + 12, indexIdentifierEnd);
                clBeaconResult.identifier = identifier;
            } catch (Exception e) {
            }

            // find ScanIntervalInMSecs
            int indexScanIntervalInMSecs = regionConfigXml
                    .indexOf("<ScanIntervalInMSecs>");
            int indexScanIntervalInMSecsEnd = regionConfigXml.indexOf(
                    "</ScanIntervalInMSecs>", indexScanIntervalInMSecs);

            if (indexScanIntervalInMSecs < 0
                    || indexScanIntervalInMSecsEnd < 0)
                break;

            // 21 skips "<ScanIntervalInMSecs>"; if the number cannot be parsed, the exception is
            // swallowed and the interval stays 0.
            try {
                String scanIntervalInMSecs = regionConfigXml.substring(
                        indexScanIntervalInMSecs + 21,
                        indexScanIntervalInMSecsEnd);
                clBeaconResult.scanIntervalInMSecs = Integer
                        .parseInt(scanIntervalInMSecs.trim());
            } catch (Exception e) {
            }

            // find ProximityUUID
            int indexProximityUUID = regionConfigXml
                    .indexOf("<ProximityUUID>");
            int indexProximityUUIDEnd = regionConfigXml.indexOf(
                    "</ProximityUUID>", indexProximityUUID);

            if (indexProximityUUID < 0 || indexProximityUUIDEnd < 0)
                break;

            try {
                // 15 skips "<ProximityUUID>".
                String proximityUUID = regionConfigXml.substring(
                        indexProximityUUID + 15, indexProximityUUIDEnd);
                clBeaconResult.proximityUUID = proximityUUID;
            } catch (Exception e) {
            }

            result.configs.add(clBeaconResult);
            // 23 is the length of "</CLBeaconRegionConfig>", so the text after the first closing
            // tag is kept for the next pass.
            regionConfigXml = regionConfigXml.substring(regionConfigXml
                    .indexOf("</CLBeaconRegionConfig>") + 23);
        }
        this.result = result;
    }
}
