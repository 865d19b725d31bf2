package com.calterix.android.locator.math;

/**
 * Evaluates the normal density for a set mean and standard deviation.
 */
public class NormalDistribution {
	
	private static final double MATH_SQRT_2PI = Math.sqrt(2 * Math.PI);

	private double sigma = 0;
	private double expectedValue = 0;
	
	/**
	 * Sigma must be set to a nonzero value first, since it is a divisor; e.g. mean 0, sigma 1 and
	 * x 0 give 1/sqrt(2π) ≈ 0.399.
	 */
	public double f(double x) {
		double a = 1.0 / (sigma * MATH_SQRT_2PI);
		double xx = (x - expectedValue)/sigma;
		double gaussian = Math.pow(Math.E,(- 0.5 * xx * xx));

		return a * gaussian;
	}

	public void setSigma(double actTotalStdDev) {
		sigma = actTotalStdDev;
	}

	public void setExpectedValue(double actTotalAverageLevel) {
		expectedValue = actTotalAverageLevel;
	}
}
