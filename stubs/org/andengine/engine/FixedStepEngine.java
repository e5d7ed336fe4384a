// Stand-in for AndEngine's FixedStepEngine: the Engine with a given number of steps a second.
package org.andengine.engine;

import org.andengine.engine.options.EngineOptions;

public class FixedStepEngine extends Engine {
	public FixedStepEngine(EngineOptions options, int stepsPerSecond) {
		super(options, stepsPerSecond);
	}
}
