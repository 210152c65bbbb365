/*
 * Selects the phones belonging to one contact id, with one row per distinct phone number, and
 * passes the cursor to the callback. It does nothing for a null or empty id array.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.Cursor;

public final class PhonesGroupedByContactQuery extends PrioritizedRunnable {
	final CursorCallback callback;
	final String[] contactIds;

	public PhonesGroupedByContactQuery(final String[] contactIds,final CursorCallback callback) {
		this.contactIds = contactIds;
		this.callback=callback;
	}

	@Override
	public void run() {
		if (contactIds == null || contactIds.length == 0)
			return;
		// Because WHERE tests contact.iId, phones without a matching contact are dropped, so the
		// left join behaves like an inner join. GROUP BY phone.phone folds duplicate numbers into
		// one row, and with no aggregate SQLite does not specify which row represents each group.
		String query = "SELECT phone._id AS p_Id,phone.iId AS pIId,phone.cId AS pcId,phone.name AS pcName,phone.photo AS pPhoto,phone.type AS pType,phone.status AS pStatus,phone.phone AS pPhone,phone.version AS pVersion,phone.isRecent AS pIsRecent,"
				+ "contact.iId AS uIId,contact.pId AS cPId,contact.name AS cName,contact.lphoto AS cLPhoto,contact.photo AS cPhoto,contact.type AS cType,contact.verif_type AS cVerifType,contact.nog AS cNOG"
				+ " FROM phone LEFT JOIN contact ON contact.iId=phone.iId WHERE contact.iId=? GROUP BY phone.phone";
		// Only the first id fills the single placeholder, and the callback receives the cursor
		// open.
		Cursor cursor = DatabaseHelper.getInstance(Main.appContext).openReadableDatabase().rawQuery(query, contactIds);
		callback.onResult(cursor);
	}
}
