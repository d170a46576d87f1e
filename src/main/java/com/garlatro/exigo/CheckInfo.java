package com.garlatro.exigo;

/**
 * Object representation of check image EMICR data.
 */
public class CheckInfo {

	/**
	 * All fields start null, and nothing in this class fills or checks them.
	 */
	public String Identifier;
	public String CheckNumber;
	public String RoutingNumber;
	public String AccountNumber;
	public String Error;
}
