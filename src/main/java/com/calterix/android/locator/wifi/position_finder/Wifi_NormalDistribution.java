package com.calterix.android.locator.wifi.position_finder;

/**
 * Normal density. setSigma must be called with a non-zero value before f; the default sigma 0
 * yields no finite result.
 */
class Wifi_NormalDistribution {
	private final static double e = Math.E;
	private final static double MATH_SQRT_2PI = Math.sqrt(2d*Math.PI);
	
	private double sigma = 0;
	private double expectedValue = 0;
	
	/**
	 * Berechnet die Werte einer Normalverteilung abhängig von sigma, my(expectedValue) 
	 * und die angegebene Stelle x.
	 * @param x 
	 * @return der Waert an der Stelle x
	 */
	public double f(double x) {
		// Peak height 1/(sqrt(2*pi)*sigma). For example, sigma 2 gives about 0.199.
		double lhs = 1d / (MATH_SQRT_2PI * sigma) ;
		double rhs = Math.pow(e, -0.5d * ((x - expectedValue) / sigma) * ((x - expectedValue) / sigma));
		return lhs * rhs;
	}
	/**
	 * Sets the sigma value needed for calculation of the value
	 * @param sigma
	 */
	public void setSigma(double sigma) {
		this.sigma = sigma;
	}
	/**
	 * Sets the value where the Normal distribution is expected to be
	 * @param expectedValue
	 */
	public void setExpectedValue(double expectedValue) {
		this.expectedValue = expectedValue;
	}
}
