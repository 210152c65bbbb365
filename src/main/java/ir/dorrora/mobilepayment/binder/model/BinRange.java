/*
 * Holds one entry parsed by BinRangeParser: a code, a numeric type, and a minimum and maximum
 * amount.
 */
package ir.dorrora.mobilepayment.binder.model;

public final class BinRange {
	public String code;
	public int type;
	public long minAmount;
	public long maxAmount;
}
