/*
 * Keeps a process-wide list of ads served round-robin through a shared cursor; each dequeue spends
 * one of the ad's turns and drops the ad once none remain.
 */
package com.ads.adlib_android;

import java.util.ArrayList;
import java.util.List;

public final class AdQueue {
	private static List queue = new ArrayList();

	public static int size() {
		return queue.size();
	}

	public synchronized static void enqueue(AdData data) {
		AdUtils.logDebug("aqueue", "adata Enqueue adid" + " :" + data.getAdId());
		queue.add(data);
	}

	/**
	 * Points at the entry dequeue returns next; it can be left past the end after the last entry
	 * and is wrapped to 0 on the next call.
	 */
	public static int index = 0;

	public synchronized static AdData dequeue() {
		AdData data = null;
		if (size() <= 0) {
			data = null;
		} else {
			if (index >= queue.size()) {
				index = 0;
			}
			data = (AdData) queue.get(index);
			// Example: an ad with turns 1 drops to 0 and is removed without moving index, so the
			// following entry slides into the same slot.
			data.setTurns(data.getTurns() - 1);
			if (data.getTurns() <= 0) {
				queue.remove(index);
			} else {
				index++;
			}
			AdUtils.logDebug("aqueue", "adata Dequeue " + "adid"
					+ " : " + data.getAdId());
		}
		return data;
	}

	/**
	 * Removes the entry just before index, which is the one dequeue last returned when it advanced
	 * past it; at index 0 nothing is removed.
	 */
	public synchronized static void removeCurrent() {
		try {
			if (index > 0) {
				index--;
				queue.remove(index);
			} else {
				index = 0;
			}
		} catch (Exception er) {
			er.printStackTrace();
		}
	}
}
