package com.calterix.android.locator.world;

import com.calterix.android.locator.pressure.Pressure_ActScanResultProvider;

import java.util.ArrayList;

/**
 * PositionPostProcessor calculates the final position. Post Processing is done by passing the position receive from the positioning provider to each function.
 * The functions decide how to change the position object to get different results like specifying the level by measuring the pressure or using GPS-Affinities 
 * to decide if the building position should be replaced by the GPS position.
 *
 */
class World_PositionPostProcessor {
  
  // array with functions to operate on position
  private ArrayList<World_PositionPostProcessorFunction> functions = new ArrayList<World_PositionPostProcessorFunction>();
 
  /**
   * Add different functions to list which will be applied.
   */
  public World_PositionPostProcessor() {
      
    // Order matters: the signal decision may return a different, stored position, and the
    // functions added later operate on that one.
    functions.add(new World_SignalKindDecisionPostProcessor());
      
    // add pressure function, if pressure sensor available
    Pressure_ActScanResultProvider prsProv = Pressure_ActScanResultProvider.getInstance();
    // Checked once, when the processor is built. The calc thread builds it at the start of run, so
    // a change in sensor availability is only seen after a restart.
    if (prsProv.isPressureAvailable()) {
      functions.add(new World_FunctionReplaceLevelByPressure());
    }
    
  }
  
  /**
   * Triggers all configured functions on the position.
   * 
   * @param pos position
   * @return the given position
   */
  public World_Position apply(World_Position pos) {
    
    for (World_PositionPostProcessorFunction func : functions) {
      // Each result feeds the next function. A null returned by one function is passed on as is.
      pos = func.apply(pos);
    }
    
    return pos;
  }
  
}
