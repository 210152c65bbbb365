/*
 * Selects every phone whose cId equals the given value, joined to its contact by iId. When run, it
 * passes the cursor to the callback.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.Cursor;

public final class PhonesByPcIdQuery extends PrioritizedRunnable {
	final CursorCallback callback;
	final String[] pcIds;

	public PhonesByPcIdQuery(final String[] pcIds, final CursorCallback callback) {
		this.pcIds = pcIds;
		this.callback = callback;
	}

	@Override
	public void run() {
		// A null or empty array returns without calling the callback, so the caller gets no result
		// in that case.
		if (pcIds == null || pcIds.length == 0)
			return;
		final String query = "SELECT phone._id AS p_Id,phone.iId AS pIId,phone.cId AS pcId,phone.name AS pcName,phone.photo AS pPhoto,phone.type AS pType,phone.status AS pStatus,phone.phone AS pPhone,phone.version AS pVersion,phone.isRecent AS pIsRecent,"
				+ "contact.iId AS uIId,contact.pId AS cPId,contact.name AS cName,contact.lphoto AS cLPhoto,contact.photo AS cPhoto,contact.type AS cType,contact.verif_type AS cVerifType,contact.nog AS cNOG"
				+ " FROM phone LEFT JOIN contact ON pIId=uIId WHERE pcId=?";
		// The query has one placeholder, which the first array element fills; the cursor is passed
		// on open.
		final Cursor cursor = DatabaseHelper.getInstance(Main.appContext).openReadableDatabase().rawQuery(query, pcIds);
		callback.onResult(cursor);
	}
}
