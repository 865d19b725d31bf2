package com.calterix.android.locator.world;

/**
 * Base class which has to be implemented by all functions which operates on the result of the position calculation. Functions getting position as input and return
 * an altered position object.
 *
 */
abstract class World_PositionPostProcessorFunction {

  /**
   * Applies the function on the position
   * 
   * @param pos the position
   * @return the resulting position
   */
  public abstract World_Position apply(World_Position pos);
}
