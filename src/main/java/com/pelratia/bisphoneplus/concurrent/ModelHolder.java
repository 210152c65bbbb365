package com.pelratia.bisphoneplus.concurrent;

import com.pelratia.bisphoneplus.model.ModelEntry;

/**
 * Keeps the ModelEntry reference as given; null is not rejected.
 */
public final class ModelHolder {
    public final ModelEntry model;

    public ModelHolder(ModelEntry model) {
        this.model = model;
    }
}
