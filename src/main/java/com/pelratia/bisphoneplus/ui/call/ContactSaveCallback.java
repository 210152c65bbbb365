/*
 * Finishes the log record of an A2O call whose contact was unknown at ENDED. It takes the
 * PhoneEntity found for the fragment's phoneNumber, or builds one of type 4 from that number when
 * none exists. It stores the entity with no contact in the fragment's contactInfo, then adds the
 * record built from the waiting CallEntity to CallLogManager.
 */
package com.pelratia.bisphoneplus.ui.call;

import com.pelratia.bisphoneplus.messaging.CallLogManager;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.CallEntity;
import com.pelratia.bisphoneplus.contact.entity.ComboCallEntity;
import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.contact.entity.PhoneEntity;

final class ContactSaveCallback implements Callback2 {
    final CallingFragment fragment;
    final CallEntity callEntity;

    ContactSaveCallback(CallingFragment fragment, CallEntity callEntity) {
        this.fragment = fragment;
        this.callEntity = callEntity;
    }

    @Override
    public void onResult(Object result) {
        PhoneEntity entity = (PhoneEntity) result;
        if (entity == null) {
            PhoneEntity.PhoneEntityBuilder builder = new PhoneEntity.PhoneEntityBuilder();
            builder.phone = fragment.phoneNumber;
            builder.type = 4;
            fragment.contactInfo = new ContactPhonePair(null, builder.build());
        } else {
            fragment.contactInfo = new ContactPhonePair(null, entity);
        }
        // The record's contact entity is always null here; only the phone entry is attached.
        ComboCallEntity callRecord = new ComboCallEntity(callEntity, fragment.contactInfo.contactEntity, fragment.contactInfo.phoneEntity);
        CallLogManager.getInstance().addRecord(callRecord, true, null);
    }
}
