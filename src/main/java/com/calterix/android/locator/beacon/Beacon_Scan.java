/*
 * Represents one beacon scan: BeaconInfo entries keyed by MAC address, plus an id and a timestamp,
 * which can be written to and read from a stream. The entries sit in a TreeMap with one entry per
 * MAC, alongside a list that is re-sorted on demand by signal strength or by a quality table.
 * sortState records which order the list holds, so a repeated call skips the sort. addBeaconInfo
 * and deserialize reset that order and drop the cached Beacon_ScanCompact, which getScanCompcact
 * rebuilds lazily from the map.
 */
package com.calterix.android.locator.beacon;

import com.calterix.android.locator.base.Deserializer;
import com.calterix.android.locator.base.MacAddress;
import com.calterix.android.locator.base.Serializer;
import com.calterix.android.locator.bundle.LocationServiceBundleDataProvider;
import com.calterix.android.locator.interfaces.ISerialize;
import com.calterix.android.locator.math.MathLocator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class Beacon_Scan implements ISerialize
{
    private static final int OBJ_HASH_ID = MathLocator.GetHash("BeaconScan");

    // sort states of beaconInfosSorted
    private final int SORTED_NOT 		= 0;
    private final int SORTED_BY_RSSI 	= 1;
    private final int SORTED_BY_QUALITY1= 2;

    /**
     * Holds one of the SORTED_ values. It is reset whenever the entries change, so the next sorted
     * getter sorts again.
     */
    private int sortState;

    private TreeMap<MacAddress, BeaconInfo> beaconInfosByMacAdr;
    /**
     * May be null while the map has entries, for example after deserialize. getBeaconInfos and
     * FillBeaconInfosSorted rebuild it from the map in MAC order.
     */
    private ArrayList<BeaconInfo> beaconInfosSorted;

    private long timeStamp;
    private UUID uid;

    final BeaconInfoSignalStrengthComparator compRssi = new BeaconInfoSignalStrengthComparator();
    private BeaconInfoQuality1Comparator compQuality1 = null;

    private Beacon_ScanCompact scanCompact=null;




    public Beacon_ScanCompact getScanCompcact() {

        // The compact form maps each MAC's long value to its signal strength, so an empty scan
        // yields an empty map.
        if(scanCompact==null){
            TreeMap<Long,Integer> strBymacAdr=new TreeMap<>();
            TreeMap<MacAddress, BeaconInfo> beaceonsInMacMap=getBeaconInfoByMacAdr();
            for(MacAddress e:beaceonsInMacMap.keySet()){
                BeaconInfo b=beaceonsInMacMap.get(e);
                strBymacAdr.put(e.getLongVal(),b.getSignalStrength());
            }

            scanCompact = new Beacon_ScanCompact(strBymacAdr);

        }

        return scanCompact;
    }


    public final short THIS_SERIALIZE_VERSION = 1;


    public Beacon_Scan(){
        this.timeStamp = MathLocator.getTimeNowInSecondsSince2000();
        this.uid = UUID.randomUUID();
        this.sortState= SORTED_NOT;
    }

    /**
     * A second info for the same MAC replaces the first in both the map and the list, so each MAC
     * appears once. The list is updated only if it exists; otherwise it is rebuilt from the map
     * later.
     */
    public synchronized void addBeaconInfo(BeaconInfo ii){

        if(this.beaconInfosByMacAdr==null){
            this.beaconInfosByMacAdr = new TreeMap<MacAddress, BeaconInfo>();
            this.beaconInfosSorted   = new ArrayList<BeaconInfo>();
            this.beaconInfosByMacAdr.put(ii.getMacAddress(), ii);
            this.beaconInfosSorted.add(ii);
        } else {
            // put returns the earlier entry for this MAC, or null when there was none, and
            // removing null leaves the list unchanged.
            BeaconInfo replaced = this.beaconInfosByMacAdr.put(ii.getMacAddress(), ii);
            if(beaconInfosSorted!=null) {
                beaconInfosSorted.remove(replaced);
                beaconInfosSorted.add(ii);
            }
        }

        this.sortState = SORTED_NOT; //Rohdaten haben sich geändert!
        this.scanCompact = null;
    }


    public UUID getUID(){
        return this.uid;
    }

    public synchronized int getNumBeacons(){
        if(this.beaconInfosByMacAdr==null)
            return 0;
        else
            return this.beaconInfosByMacAdr.size();
    }


    public synchronized MacAddress[] getUsedMacAdr(){
        if(this.beaconInfosByMacAdr==null)
            return new MacAddress[0];

        Set<MacAddress> used_adr = this.beaconInfosByMacAdr.keySet();
        MacAddress[] ret_set = used_adr.toArray( new MacAddress[used_adr.size()] );
        for(MacAddress ma: ret_set){
        }

        return ret_set;
    }


    public synchronized TreeMap<MacAddress, BeaconInfo> getBeaconInfoByMacAdr(){
        if(this.beaconInfosByMacAdr==null)
            this.beaconInfosByMacAdr = new TreeMap<MacAddress, BeaconInfo>();

        return this.beaconInfosByMacAdr;
    }



    public synchronized BeaconInfo[] getBeaconInfos() {
        // A list rebuilt from the map is in MAC order, which matches no comparator, so sortState
        // is cleared.
        if(this.beaconInfosSorted==null){
            this.sortState = SORTED_NOT;
            this.beaconInfosSorted = new ArrayList<BeaconInfo>();
            if(this.beaconInfosByMacAdr==null)
                this.beaconInfosByMacAdr = new TreeMap<MacAddress, BeaconInfo>();

            for(BeaconInfo bi: this.beaconInfosByMacAdr.values()){
                beaconInfosSorted.add(bi);
            }
        }

        if(this.beaconInfosSorted==null)
            return new BeaconInfo[0];
        else {
            // Returns a copy in the list's current order: MAC order, order of addition, or the
            // last sort applied.
            BeaconInfo[] ret= new BeaconInfo[beaconInfosSorted.size()];
            return  beaconInfosSorted.toArray(ret);
        }
    }


    private void FillBeaconInfosSorted() {
        if(this.beaconInfosSorted==null){
            this.sortState = SORTED_NOT;
            this.beaconInfosSorted = new ArrayList<BeaconInfo>();
            if(this.beaconInfosByMacAdr==null)
                this.beaconInfosByMacAdr = new TreeMap<MacAddress, BeaconInfo>();

            for(BeaconInfo bi: this.beaconInfosByMacAdr.values()){
                beaconInfosSorted.add(bi);
            }
        }
    }

    /**
     * Sortiert vom Maxwert bis Minwert
     * */
    public synchronized ArrayList<BeaconInfo> getSortedBeaconInfosByRSSIMaxFirst() {

        // Returns the internal list itself, not a copy, so callers see later re-sorts and
        // additions.
        if(this.beaconInfosSorted==null)
            FillBeaconInfosSorted();

        if(this.sortState!=SORTED_BY_RSSI){
            Collections.sort(beaconInfosSorted, compRssi);
            sortState = SORTED_BY_RSSI;
        }

        return beaconInfosSorted;
    }
    // vom Max. Wert bis Min. Wert, d.h. absteigend
    public synchronized ArrayList<BeaconInfo> getSortedBeaconInfosByQuality1MaxFirst() {
        if(this.beaconInfosSorted==null)
            FillBeaconInfosSorted();

        LocationServiceBundleDataProvider.getInstance().getApQuality1Table();

        // The comparator is built once from the provider's beacon quality table and then reused.
        // While the provider has no table, each call asks again.
        if(compQuality1==null){
            Beacon_Quality1Table q1Table = LocationServiceBundleDataProvider.getInstance().getBeaconQuality1Table();
            if(q1Table!=null)
                compQuality1 = new BeaconInfoQuality1Comparator(q1Table);
        }

        // Without a table the list keeps its current order: an earlier RSSI sort stays in place,
        // and an unsorted list falls back to the RSSI sort below.
        if(this.sortState!=SORTED_BY_QUALITY1 && compQuality1!=null){
            Collections.sort(beaconInfosSorted, compQuality1);
            sortState = SORTED_BY_QUALITY1;
        }

        // Fallback ohne Qualitätstabelle: nach Signalstärke sortiert
        if(this.sortState==SORTED_NOT){
            return  getSortedBeaconInfosByRSSIMaxFirst();
        }

        return beaconInfosSorted;
    }

    public synchronized String[] scanListToString() {

        // Returns an empty array when the list has not been built, even if the map has entries, as
        // happens right after deserialize.
        if(this.beaconInfosSorted==null)
            return new String[0];


        String[] ret = new String[ beaconInfosSorted.size() ];
        int i=0;
        Iterator<BeaconInfo> it=this.beaconInfosSorted.iterator();
        while( it.hasNext() ){
            BeaconInfo id = it.next();
            ret[i] = id.forDisplay();
            i++;
        }


        return ret;
    }


    @Override
    public synchronized boolean serialize(Serializer serializer) {
        boolean ret  = true;
        // Each step's result is folded in with &=, so one failed write makes the result false
        // while the remaining steps still run.
        ret &= serializer.writeObjectHashID(this.OBJ_HASH_ID);

        ret &= serializer.writeVersion(THIS_SERIALIZE_VERSION);

        ret &= serializer.writeUUID(this.uid);

        ret &= serializer.writeDateAsLong(this.timeStamp);

        // Entries are written in the map's MAC order, and the count goes first so deserialize
        // knows how many to read.
        Collection<BeaconInfo> infos = getBeaconInfoByMacAdr().values();
        ret &= serializer.writeCount(infos.size());
        for(BeaconInfo bi: infos){ //keine Datenzeilenstrucktur => einfach loop drüber. Ret wird dabei ingnoriert!
            try{
                // The boolean returned by each entry's serialize is not checked; only an exception
                // marks the write as failed.
                bi.serialize(serializer);
            }catch(Exception ex){
                ret = false;
            }
        }

        return ret;
    }



    @Override
    public synchronized boolean deserialize(Deserializer deserializer) {
        // The map is emptied and the list and compact cache are dropped before reading, so a
        // failed read leaves only the entries read so far.
        if(this.beaconInfosByMacAdr==null){
            this.beaconInfosByMacAdr = new TreeMap<MacAddress, BeaconInfo>();
        } else {
            this.beaconInfosByMacAdr.clear();
        }
        this.beaconInfosSorted = null;
        this.scanCompact = null;

        try {
            if(deserializer.readAndTestObjectHashID(OBJ_HASH_ID)==false)
                return false;

            deserializer.readVersion();

            this.uid        = deserializer.readUUID();
            this.timeStamp  = deserializer.readDateAsLong();

            int records_count = deserializer.readCount();

            for(int i=0; i<records_count; i++){
                BeaconInfo bi = new BeaconInfo();
                bi.deserialize(deserializer);
                // Because entries go through addBeaconInfo, a MAC that repeats in the stream keeps
                // only its last entry.
                this.addBeaconInfo(bi);
            }

        } catch (IOException e) {
            return false;
        }

        return true;
    }


    @Override
    public short getSerializeVersion() {
        return THIS_SERIALIZE_VERSION;
    }



    /***** Kleine Vergleichsklasse *****/
    private class BeaconInfoSignalStrengthComparator implements Comparator<BeaconInfo> {
        @Override
        public int compare(BeaconInfo obj1, BeaconInfo obj2) {
            // Puts stronger signals first. For obj1 at -60 and obj2 at -80 it returns -80 - (-60)
            // = -20, so -60 sorts before -80.
            return obj2.getSignalStrength() - obj1.getSignalStrength();
        }
    }

    /**
     * Vergleicht zuerst die Quality1, bei Gleichheit die Signalstärke
     * */
    private class BeaconInfoQuality1Comparator implements Comparator<BeaconInfo> {

        private Beacon_Quality1Table beaconQuality1Table;

        public BeaconInfoQuality1Comparator(Beacon_Quality1Table beaconQuality1Table){
            this.beaconQuality1Table = beaconQuality1Table;
        }

        @Override
        public int compare(BeaconInfo obj1, BeaconInfo obj2) {

            int signalLvl1 = obj1.getSignalStrength();
            int signalLvl2 = obj2.getSignalStrength();

            if(this.beaconQuality1Table!=null){
                // The signal is cast to short for the table lookup. Higher quality sorts first,
                // and equal quality falls through to the signal comparison below.
                short quality1 = this.beaconQuality1Table.GetQuality(obj1.getMacAddress(), (short)signalLvl1);
                short quality2 = this.beaconQuality1Table.GetQuality(obj2.getMacAddress(), (short)signalLvl2);
                if(quality1!=quality2) //Sieger besserer q1 Quali
                    return quality2-quality1; //bei gleicher Quality: Bestimmung anhand von aktueller Signalstärke
            }

            return signalLvl2 - signalLvl1;
        }

    }
}
