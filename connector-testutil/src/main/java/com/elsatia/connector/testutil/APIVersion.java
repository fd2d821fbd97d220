package com.elsatia.connector.testutil;

/**
 * Enum that defines core versions of the API.
 */
public enum APIVersion {
 	/**
 	 * Keep the constants in ascending order, since versions are compared by ordinal.
 	 */
 	V_1_0_0,
 	V_1_0_5,
	V_1_0_6,
	V_1_0_7,
	V_1_0_8,
	V_1_0_9,
	V_1_0_10,
	V_1_0_11,
	V_1_0_12,
	V_1_0_13,
	V_1_0_14,
	V_1_0_15,
	V_1_0_16,
	V_1_1_0,
	V_1_1_10,
	V_1_1_11,
	V_1_1_12,
	V_1_1_14
}
