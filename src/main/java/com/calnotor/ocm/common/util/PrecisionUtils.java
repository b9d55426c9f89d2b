package com.calnotor.ocm.common.util;

import java.math.BigDecimal;

public class PrecisionUtils {

	/** The value rounded half-up to the given number of decimals. */
	public static double doubleConvert(double value, int scale) {
		return new BigDecimal(String.valueOf(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/** Compares the two values rounded to the given decimals: <0, 0 or >0. */
	public static int doubleCompare(double a, double b, int scale) {
		return Double.compare(doubleConvert(a, scale), doubleConvert(b, scale));
	}
}
