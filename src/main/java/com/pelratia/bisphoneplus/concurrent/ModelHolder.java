package com.pelratia.bisphoneplus.concurrent;

import com.pelratia.bisphoneplus.model.AlertMessage;

/**
 * Keeps the AlertMessage reference as given; null is not rejected.
 */
public final class ModelHolder {
    public final AlertMessage model;

    public ModelHolder(AlertMessage model) {
        this.model = model;
    }
}
