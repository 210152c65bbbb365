package com.pelratia.bisphoneplus.messaging;

/**
 * Shared owner of the call cost rate lookups. Each lookup runs as a CostRateTask.
 */
public final class CostRateFetcher {
    private static volatile CostRateFetcher instance;

    public static CostRateFetcher getInstance() {
        if (instance == null) {
            synchronized (CostRateFetcher.class) {
                if (instance == null) {
                    instance = new CostRateFetcher();
                }
            }
        }
        return instance;
    }

    private CostRateFetcher() {
    }
}
