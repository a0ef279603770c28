package com.zendarix.tween;

public class Tester {
	/**
	 * Function Variables:
	 * t: current time of transition
	 * b: beginning value of property
	 * c: change between beginning and destination value of property
	 * d: total time of transition
	 */
	public static void main(String[] args) {
		// Prints 0.5 and returns 5, which is halfway through a change of 10.
		new Tester().easeIn(500,0,10,1000);
	}
	
	protected int easeIn(int t, int b, int c, int d) {
		System.out.println("ooo " +(t / ((double)d)));
		
		return (int)(c * (t / ((double)d)) + b);
	}
}
