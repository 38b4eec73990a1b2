/*
 * Holds one set of byte counters with a timestamp: mobile and total, each split into received and
 * sent. It adds readings together, turns two raw readings into deltas, and writes itself as a CSV
 * row or a short debug string.
 */
package com.dalsatro.threegmonkey.traffic;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TrafficLog implements Serializable {
    private static final long serialVersionUID = 1L;
    public long totalRx;
    public long totalTx;
    public long mobileRx;
    public long mobileTx;
    public long timestamp;

    public TrafficLog() {
    }

    /**
     * Copies all five fields, so the new log can be changed without touching the source.
     */
    public TrafficLog(TrafficLog trafficLog) {
        timestamp = trafficLog.timestamp;
        mobileRx = trafficLog.mobileRx;
        mobileTx = trafficLog.mobileTx;
        totalRx = trafficLog.totalRx;
        totalTx = trafficLog.totalTx;
    }

    /**
     * Adds the growth between two raw readings to this log and returns only the mobile part of it.
     * Mobile and total counters are checked separately. Within each pair, a drop in either Rx or
     * Tx makes both be taken whole. Example: mobileRx going from 100 to 150 adds 50, while 100 to
     * 30 adds 30.
     */
    public final long accumulateDelta(TrafficLog lastTraffic, TrafficLog currentTraffic) {
        long deltaRx;
        long deltaTx;
        if (lastTraffic.mobileRx <= currentTraffic.mobileRx
                && lastTraffic.mobileTx <= currentTraffic.mobileTx) {
            deltaRx = currentTraffic.mobileRx - lastTraffic.mobileRx;
            deltaTx = currentTraffic.mobileTx - lastTraffic.mobileTx;
        } else {
            // Counters were reset; take the current values as the delta
            deltaRx = currentTraffic.mobileRx;
            deltaTx = currentTraffic.mobileTx;
        }
        this.mobileRx += deltaRx;
        this.mobileTx += deltaTx;
        long mobile = deltaRx + deltaTx;
        if (lastTraffic.totalRx <= currentTraffic.totalRx
                && lastTraffic.totalTx <= currentTraffic.totalTx) {
            deltaRx = currentTraffic.totalRx - lastTraffic.totalRx;
            deltaTx = currentTraffic.totalTx - lastTraffic.totalTx;
        } else {
            // Counters were reset; take the current values as the delta
            deltaRx = currentTraffic.totalRx;
            deltaTx = currentTraffic.totalTx;
        }
        this.totalRx += deltaRx;
        this.totalTx += deltaTx;
        return mobile;
    }

    public final void addTotals(TrafficLog trafficLog) {
        this.mobileRx += trafficLog.mobileRx;
        this.mobileTx += trafficLog.mobileTx;
        this.totalRx += trafficLog.totalRx;
        this.totalTx += trafficLog.totalTx;
    }

    /**
     * Only the totals are checked; the mobile counters play no part.
     */
    public final boolean isEmpty() {
        return this.totalRx == 0 && this.totalTx == 0;
    }

    public final String toCsv() {
        StringBuilder stringBuilder = new StringBuilder();
        // Columns are local time in the default time zone, mobile Rx, mobile Tx, total minus
        // mobile for Rx and then Tx, total Rx and total Tx. The row ends with CRLF.
        stringBuilder.append(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(this.timestamp)))
                .append(",")
                .append(String.valueOf(this.mobileRx))
                .append(",")
                .append(String.valueOf(this.mobileTx))
                .append(",")
                .append(String.valueOf(this.totalRx-this.mobileRx))
                .append(",")
                .append(String.valueOf(this.totalTx-this.mobileTx))
                .append(",")
                .append(String.valueOf(this.totalRx))
                .append(",")
                .append(String.valueOf(this.totalTx))
                .append("\r\n");
        return stringBuilder.toString();
    }

    @Override
    public final String toString() {
        return String.format("MRX:%s MTX: %s TRX:%s TTX:%s", mobileRx, mobileTx, totalRx, totalTx);
    }
}
