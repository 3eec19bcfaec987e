/*
 * Holds a time-to-live in seconds and the epoch-millisecond start time it counts from, and judges
 * expiry against a clock shifted one hour ahead.
 */
package com.lenovo.lsf.support;

public class TtlEntry {

	private int ttl = 0;
	
	private long effectiveTime = System.currentTimeMillis();
	
	public TtlEntry(int ttl) {
		this(ttl, System.currentTimeMillis());
	}
	
	public TtlEntry(int ttl, long effectiveTime) {
		this.ttl = ttl;
		this.effectiveTime = effectiveTime;
	}
	
	public long getEffectiveTime() {
		return effectiveTime;
	}

	public int getTtl() {
		return ttl;
	}
	
	public boolean isExpired() {
		// Example: ttl 7200 starting at T stays valid until T plus one hour. A ttl of 3600 or less
		// is expired at once, as is an entry starting an hour or more in the future.
		long et = System.currentTimeMillis() + 3600000;
		return et <= effectiveTime || et >= effectiveTime + ttl * 1000L;
	}
		
	@Override
	public String toString() {
		return "ttl=" + ttl + ", effectiveTime=" + effectiveTime;
	}	
}
