/*
 * Handles one call log from the server once the stored sequence row is read: the log is taken only
 * when there is no stored row or its seq directly follows the stored last seq, and the updated
 * sequence state then travels with the record into CallLogManager.addRecord, whose sync step saves
 * it. A log that leaves a gap is logged and dropped. Before adding, the call gets its contact:
 * outgoing calls without a user id by callee number, O2A calls as a bare number, and all others by
 * user id. All work runs on the background pool.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;
import android.text.TextUtils;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.contact.entity.CallEntity;
import com.pelratia.bisphoneplus.contact.entity.ComboCallEntity;
import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.contact.entity.PhoneEntity;
import com.pelratia.bisphoneplus.contact.entity.Preferences;

import core.voip.calg.type.CallLog;

import java.util.concurrent.Callable;

public final class CallSequenceCallback implements CursorCallback {

    final CallLogManager manager;
    final CallLog    log;
    /**
     * Built from log; its pno and iid may be filled in from the contact before it is added.
     */
    final CallEntity entity;


    public CallSequenceCallback(CallLogManager manager,CallLog log,CallEntity entity){
        this.manager=manager;
        this.log=log;
        this.entity=entity;
    }

    @Override
    public void onResult(final Cursor cursor) {
        BackgroundTaskExecutor.backgroundPool.submit(new Callable() {
            @Override
            public Object call() throws Exception {
                // A null cursor drops the log without adding it.
                if(cursor==null) return null;

                boolean shouldAdd = true;

                Preferences preferences=CallLogManager.readPreferences(cursor);
                // No stored row: a new state starts at this log, with its other fields left at
                // their defaults.
                if (preferences == null) {
                    preferences = new Preferences();
                    preferences.limit = 0;
                    preferences.timeout = log.seq;
                } else if (preferences.timeout + 1 == log.seq) {
                    preferences.timeout = log.seq;
                    preferences.updatedAt = log.changeSeq;
                } else {
                    shouldAdd = false;
                    Main.logger.debug("Orvel we don't have some sequences by any reason");
                }

                if (shouldAdd) {
                    if (entity.type == CallEntity.CallType.CALL_OUT && entity.iid == null) {
                        final Preferences pref=preferences;
                        // The search uses the callee's number from the log, while the entry built
                        // on no match uses entity.pno.
                        ContactManager.getInstance().findContactByNumber(log.callee.PNO, new Callback2<ContactPhonePair>() {
                            @Override
                            public void onResult(ContactPhonePair data) {
                                if (data == null) {
                                    final PhoneEntity.PhoneEntityBuilder builder=new PhoneEntity.PhoneEntityBuilder();
                                    builder.phone=entity.pno;
                                    builder.name=entity.pno;
                                    builder.type=4;

                                    ComboCallEntity comboCallEntity=new ComboCallEntity(entity,null,builder.build());
                                    manager.addRecord(comboCallEntity,false,pref);
                                } else if (data.contactEntity == null) {
                                    ComboCallEntity comboCallEntity=new ComboCallEntity(entity,null,data.phoneEntity);
                                    manager.addRecord(comboCallEntity,false,pref);
                                } else {
                                    //Set call log iid
                                    entity.iid=data.contactEntity.userId;
                                    ComboCallEntity comboCallEntity = new ComboCallEntity(entity, data.contactEntity, data.phoneEntity);
                                    manager.addRecord(comboCallEntity,false,pref);

                                }
                            }
                        });
                    } else if (entity.type == CallEntity.CallType.O2A) {
                        final PhoneEntity.PhoneEntityBuilder builder=new PhoneEntity.PhoneEntityBuilder();
                        builder.phone=entity.pno;
                        builder.name=entity.pno;
                        builder.type=4;

                        ComboCallEntity comboCallEntity=new ComboCallEntity(entity,null,builder.build());
                        manager.addRecord(comboCallEntity,false,preferences);
                    } else {
                        // Other call types need a user id; without one the log is dropped after a
                        // warning.
                        if (entity.iid == null) {
                            Main.logger.warn("This should not occur as we must have iid in this case.");
                            return null;
                        }
                        final Preferences pref=preferences;
                        ContactManager.getInstance().loadContactById(entity.iid, new Callback2<ContactPhonePair>() {
                            @Override
                            public void onResult(ContactPhonePair data) {
                                // When no contact is found for the id, the log is not added.
                                if (data != null) {
                                    if (data.phoneEntity != null && !TextUtils.isEmpty(data.phoneEntity.phone))
                                        entity.pno = data.phoneEntity.phone;
                                    ComboCallEntity comboCallEntity=new ComboCallEntity(entity,data.contactEntity,data.phoneEntity);
                                    manager.addRecord(comboCallEntity,false,pref);
                                }
                            }
                        });
                    }
                }


                return null;
            }
        });
    }
}
