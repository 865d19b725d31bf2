package com.calterix.android.locator.world;

/**
 * Post processing function registered when a pressure sensor is available. The position is currently passed on unchanged.
 */
class World_FunctionReplaceLevelByPressure extends World_PositionPostProcessorFunction {

    /**
     * Returns the position unchanged.
     * 
     * @param pos position
     * @return the given position
     */
    @Override
    public World_Position apply(World_Position pos) {
      // The same object is returned, so the level and every other field reach the next function
      // unchanged.
      return pos;
    }
}
