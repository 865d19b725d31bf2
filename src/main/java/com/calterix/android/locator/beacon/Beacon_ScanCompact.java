/*
 * Wraps a map from a MAC address's long value to its signal strength. The map passed in is stored,
 * not copied, and both getters return live views of it.
 */
package com.calterix.android.locator.beacon;

import java.util.Set;
import java.util.TreeMap;

public class Beacon_ScanCompact {

    private TreeMap<Long,Integer> signalStrengthByMacAdr;


    public Beacon_ScanCompact(){
        this.signalStrengthByMacAdr = new TreeMap<>();
    }


    public Beacon_ScanCompact(TreeMap<Long,Integer> signalStrengthByMacAdr){

        this.signalStrengthByMacAdr = signalStrengthByMacAdr;
    }




    public Set<Long> getMacAddresses(){

        return this.signalStrengthByMacAdr.keySet();
    }

    public TreeMap<Long,Integer> getSignalStrengthByMacAddresses(){

        return this.signalStrengthByMacAdr;
    }

}
