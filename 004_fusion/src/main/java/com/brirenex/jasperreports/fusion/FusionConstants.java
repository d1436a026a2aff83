/*
 * Holds shared constants; the private constructor blocks instances, and the current pseudo serial
 * version equals the 4.0.0 value, 40000.
 */
package com.brirenex.jasperreports.fusion;

public final class FusionConstants
{

	public static final long SERIAL_VERSION_UID = 1L;
	
	public static final int PSEUDO_SERIAL_VERSION_UID_4_0_0 = 40000;
	public static final int PSEUDO_SERIAL_VERSION_UID = PSEUDO_SERIAL_VERSION_UID_4_0_0; 

	public static final String FUSION_PRODUCT_FEATURE = "Fusion";

	
	private FusionConstants()
	{
	}
}
