/*
 * Holds one list row: an action (viewType 0) or a call line item (viewType 1).
 */
package com.pelratia.bisphoneplus.ui.call;

import com.pelratia.bisphoneplus.contact.entity.CallEntity;

final class CallDetailRow {
    CallDetailAction action;
    int viewType;
    public CallEntity lineItem;
}
