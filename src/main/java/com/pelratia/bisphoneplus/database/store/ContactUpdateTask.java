/*
 * Overwrites name, photo, pId and verif_type on every contact row whose type is 0, forcing nog to
 * 0 and keeping type at 0, and then signals true.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

final public class ContactUpdateTask extends PrioritizedRunnable {
    final ContactEntity entity;
    final Callback2 callback;
    public ContactUpdateTask(ContactEntity entity,Callback2 callback) {
        this.entity=entity;
        this.callback=callback;
    }

    @Override
    public void run() {
        String query = "UPDATE contact SET name=? ,photo=? ,pId=? ,verif_type=? ,nog=?,type=? WHERE type=?";
        // The seven values follow the markers in order, so the last three are the new nog, the new
        // type and the type filter.
        String[] params = {entity.name, entity.avatarUrl, entity.phoneId, String.valueOf(entity.verifType), "0",  "0", "0"};
        DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL(query, params);
        if(callback!=null) {
            callback.onResult(true);
        }
    }

}
