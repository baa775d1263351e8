package com.amazon.balsa.util;

import com.amazon.balsa.error.InvalidNumberException;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * General utilities for handling numbers.
 *
 */
public class NumericUtils {

	private NumericUtils() {}
	
	/**
	 * Return a BigDecimal from a Number.
	 * 
	 * @param obj the Object to be converted into a BigDecimal
	 * 
	 * @return the converted BigDecimal
	 * 
	 * @throws InvalidNumberException if the Object could not be converted into a BigDecimal
	 * */
	public static BigDecimal bigDecimalFromObject(Object obj) throws InvalidNumberException {
		// A null input yields null rather than an exception, so callers must handle a null result.
		if (obj == null) {
			return null;
		}
		
		if (obj instanceof BigDecimal) {
			return (BigDecimal) obj;
		} else if (obj instanceof BigInteger) {
			return new BigDecimal((BigInteger) obj);
		} else if (obj instanceof Double) {
			// The canonical string form of the double is used, so 0.1 becomes
			// 0.1 rather than 0.1000000000000000055511151231257827...
			return BigDecimal.valueOf((Double) obj);
		} else if (obj instanceof Float) {
			return new BigDecimal((Float) obj);
		} else if (obj instanceof Long) {
			return new BigDecimal((Long) obj);
		} else if (obj instanceof Integer) {
			return new BigDecimal((Integer) obj);
		} else if (obj instanceof String) {
			try {
				return new BigDecimal((String) obj);
			} catch (NumberFormatException e) {
				// The NumberFormatException is not chained, so the offending text is not carried
				// into the new exception.
				throw new InvalidNumberException("String could not be converted into BigDecimal");
			}
		} else if (obj instanceof UnixTime) {
			// Converts the seconds-since-epoch value, not milliseconds.
			return new BigDecimal(((UnixTime) obj).getTime());
		} else {
			throw new InvalidNumberException("Type could not be converted into BigDecimal");
		}
	}
}
