package ir.dorrora.mobilepayment.binder.model;

public final class BinRange {
	public String name;
	public int count;
	public long firstSeen;
	public long lastSeen;
}
