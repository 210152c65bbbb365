/*
 * Two-outcome callback: a typed result on success, or a FailureCode on failure.
 */
package com.pelratia.bisphoneplus.core.networkManager;

import core.comn.type.FailureCode;

public interface Callback2<T> {
    void onSuccess(T user);

    void onFailure(FailureCode errorCode);
}
