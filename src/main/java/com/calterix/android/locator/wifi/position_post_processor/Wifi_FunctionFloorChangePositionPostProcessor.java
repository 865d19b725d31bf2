package com.calterix.android.locator.wifi.position_post_processor;

import com.calterix.android.locator.wifi.Wifi_Position;

import java.util.ArrayList;
import java.util.Date;

/**
 * Wi-Fi position
 * avg and Math functionality for smoothing height by floor-change
 */
class Wifi_FunctionFloorChangePositionPostProcessor extends Wifi_PositionPostProcessorFunction{

	/**
	 * Samples older than this many seconds get no weight.
	 */
	private static final int MAX_HISTORY_IN_SEC = 30; // sec
	private static final float MAX_HISTORY_IN_SEC_FLOAT = (float)MAX_HISTORY_IN_SEC;
	
	private int floorChangeHistoryInd 		= 0;
    private final int FLOORCHANGE_HISTORY	= 45;
    
    /**
     * floor Z-values 
     */
    private float [] floorHistory_Z;
    
    /**
     * floor time stamps [sec] (timeInMillis / 1000)
     */
    private long [] floorHistory_TimeStamp;
    
    private long lastTime = 0;
    
    
    
	public Wifi_FunctionFloorChangePositionPostProcessor () {
		super("FloorChangePositionPostProcessor");
		reset();
	}
    
    private void reset () {
    	this.floorHistory_Z = new float [FLOORCHANGE_HISTORY];
    	this.floorHistory_TimeStamp = new long [FLOORCHANGE_HISTORY];
    	
    	for (int i = 0; i < FLOORCHANGE_HISTORY; i++) {
    		this.floorHistory_Z[i] = 0;
    		this.floorHistory_TimeStamp[i] = 0;
    	}
    }
    
    /**
     * Stores Z with a whole-second time stamp in the ring of 45. The index grows without bound and
     * is taken modulo the ring size on use.
     */
    protected void setCurrentCoordZ (float newZ) {
    	
    	
		this.lastTime = new Date().getTime() / 1000;
		
    	// set last
    	this.floorHistory_Z[this.floorChangeHistoryInd % FLOORCHANGE_HISTORY] = newZ;
    	// set last floor
    	this.floorHistory_TimeStamp[this.floorChangeHistoryInd % FLOORCHANGE_HISTORY] = this.lastTime;
    	

    	// set next Ind-Pointer
    	this.floorChangeHistoryInd++;
    }
    
    /**
     * Time-weighted mean of the stored Z values. The weight falls linearly from 1 at age 0 to 0 at
     * 30 s, and older samples are skipped.
     */
    protected float getCalcedHistoryCoordZ () {    	
    	
    	// calc average with point ++
    	float newValue = 0;
    	
    	// n => Anzahl der  Werte in calc-Formel 
    	// und Anzahl der Individuen im Markow-Prozess
    	// i = max j für Markow-Prozess und Defizit von Mittelwerten
    	//		sum += (i-j) * x[j] ==> ((i-j)/i) w_j >= Gewichtungsfaktor
    	// v[j] => jeweils i letzte Werte
    	// Formel w_j => ((Max_Anzahl_Individuen + 1 - j / Max_Anzahl_Individuen)
    	// w_j => Wert und Gewichtungsfaktor in einem für jeden Zeitpunkt j = Indiviuumsnummer => einfache Lösung in einem Schritt 
    	// Anzahl der Lebensjahre in Markow-Prozess beginnt für jedes Individuum bei Null (=> Startwert)
    	
    	float sum = 0;
    	float sumWeightFactor = 0;
    	
    	for (int i = 0; i < FLOORCHANGE_HISTORY; i++) {
    		// Slots that were never written are never read.
    		if (i >= this.floorChangeHistoryInd)
    			break;
    		
    		// Walks from the newest sample to the oldest.
    		int inverseIndex = (this.floorChangeHistoryInd - i - 1 + FLOORCHANGE_HISTORY) % FLOORCHANGE_HISTORY;
    		
    		long floorDelta = this.lastTime - floorHistory_TimeStamp [inverseIndex];
    		if (floorDelta < MAX_HISTORY_IN_SEC) {
    			float weightFactor = (float)(MAX_HISTORY_IN_SEC - floorDelta) / MAX_HISTORY_IN_SEC_FLOAT;
    			sum += (floorHistory_Z [inverseIndex] * weightFactor); // v[j] => jeweils i letzte Werte
    			// Formel w_j => ((Max_Anzahl_Individuen + 1 - j / Max_Anzahl_Individuen)
        		// w_j => Wert und Gewichtungsfaktor in einem für jeden Zeitpunkt j = Indiviuumsnummer => einfache Lösung in einem Schritt 
        		// Anzahl der Lebensjahre in Markow-Prozess beginnt für jedes Individuum bei Null (=> Startwert)
    			
    			sumWeightFactor += weightFactor;
    		}
    	}
    	// Needs at least one sample younger than 30 s. apply stores the current value first, and
    	// that value has age 0 and weight 1.
    	newValue = sum / sumWeightFactor;

    	return newValue;
    }
    
    /**
     * Snaps to the nearest multiple of 3, e.g. 4.8 becomes 6 and 4.4 becomes 3.
     */
    protected float getRoundedValue (float newZ) {
    	// adjust height aka floor change
    	float rundZCoord = ((float)Math.round( newZ  / 3.f) * 3.f);
    	return rundZCoord;
    }
    
	@Override
	public ArrayList<Wifi_Position> apply (ArrayList<Wifi_Position> data) {
		
		if (data.size() == 0)
			return data;
		
		Wifi_Position bestPos = data.get(0);
		
		// Must come before the average so the current sample is included and the weight sum is
		// never zero. Example: Z 6 now and Z 3 ten seconds ago give weights 1 and 0.67, a mean of
		// (6 + 2) / 1.67 ≈ 4.8, stored as 6.
		this.setCurrentCoordZ (bestPos.getZ());
	
		// Only the first position's Z is replaced.
		bestPos.setZ (this.getRoundedValue( this.getCalcedHistoryCoordZ() ));
		
		return data;
	};
	
	@Override
	public void restart () {
		reset();
	}
	
}
