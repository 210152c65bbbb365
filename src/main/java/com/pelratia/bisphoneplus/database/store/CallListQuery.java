/*
 * Runs, as a prioritized task, a read-only query over every call record, attaching the matching
 * contact by internal id and the phone entry by number, and passes the cursor unread to the
 * callback.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

public final class CallListQuery extends PrioritizedRunnable {
    final CursorCallback callback;

    public CallListQuery(CursorCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        // A call with no iid or pno, or with no matching row, keeps null contact or phone columns.
        // Rows come oldest first by call timestamp.
        this.callback.onResult(DatabaseHelper.getInstance(Main.appContext).openReadableDatabase().rawQuery("SELECT call.call_id AS ca_id,call.seq AS ca_seq,call.change_seq AS ca_change_seq,call.role AS ca_role,call.app_id AS ca_app_id,call.iid AS caIId,call.pno AS caPno,call.type AS caType,call.timestamp AS caTimestamp,call.duration AS caDuration,call.status AS caStatus,call.price AS caPrice,phone._id AS p_Id,phone.iId AS pIId,phone.cId AS pcId,phone.name AS pcName,phone.photo AS pPhoto,phone.type AS pType,phone.status AS pStatus,phone.phone AS pPhone,phone.version AS pVersion,phone.isRecent AS pIsRecent,contact.iId AS uIId,contact.pId AS cPId,contact.name AS cName,contact.lphoto AS cLPhoto,contact.photo AS cPhoto,contact.type AS cType,contact.nog AS cNOG FROM call LEFT JOIN contact ON caIId IS NOT NULL AND caIId=uIId LEFT JOIN phone ON caPno IS NOT NULL AND caPno=pPhone ORDER BY caTimestamp ASC", null));
    }
}
