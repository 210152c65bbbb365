/*
 * Finds the cId of the alphabetically first phone that has the given iId, then selects every phone
 * sharing that cId, joined to its contact. When run, it passes the cursor to the callback.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.Cursor;

public final class PhoneByContactIdQuery extends PrioritizedRunnable {
	final CursorCallback callback;
	final String[] contactIds;

	public PhoneByContactIdQuery(final String[] contactIds,final CursorCallback callback) {
		this.contactIds = contactIds;
		this.callback=callback;
	}

	@Override
	public void run() {
		// A null or empty id array returns early without calling the callback.
		if (contactIds == null || contactIds.length==0)
			return;
		// all phones that share the cId of the first phone with the given iId
		String query = "SELECT phone._id AS p_Id,phone.iId AS pIId,phone.cId AS pcId,phone.name AS pcName,phone.photo AS pPhoto,phone.type AS pType,phone.status AS pStatus,phone.phone AS pPhone,phone.version AS pVersion,phone.isRecent AS pIsRecent,"
				+ "contact.iId AS uIId,contact.pId AS cPId,contact.name AS cName,contact.lphoto AS cLPhoto,contact.photo AS cPhoto,contact.type AS cType,contact.verif_type AS cVerifType,contact.nog AS cNOG"
				+ " FROM phone LEFT JOIN contact ON contact.iId=phone.iId WHERE pcId= (SELECT cId FROM phone WHERE iId=? ORDER BY name LIMIT 1)";
		// The query has a single placeholder, filled by the first array element. If no phone has
		// that iId, the subquery yields NULL, the cursor is empty, and the callback is still
		// called.
		final Cursor cursor = DatabaseHelper.getInstance(Main.appContext).openReadableDatabase().rawQuery(query, contactIds);
		callback.onResult(cursor);
	}
}
