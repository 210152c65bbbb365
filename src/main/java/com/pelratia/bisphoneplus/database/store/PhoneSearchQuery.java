/*
 * Searches phones whose status is not '1', optionally limited to phone types 2 and 3 and to names
 * containing a filter string. Rows are grouped to remove repeats and sorted by name without regard
 * to case. The resulting cursor goes to the callback.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.Cursor;

public final class PhoneSearchQuery extends PrioritizedRunnable {
	final boolean filterByBoardTypes;
	final String nameFilter;
	final CursorCallback callback;

	public PhoneSearchQuery(boolean filterByBoardTypes,final String nameFilter, final CursorCallback callback) {
		this.filterByBoardTypes = filterByBoardTypes;
		this.nameFilter=nameFilter;
		this.callback=callback;
	}

	@Override
	public void run() {
		String query = "SELECT phone._id AS p_Id,phone.iId AS pIId,phone.cId AS pcId,phone.name AS pcName,phone.photo AS pPhoto,phone.type AS pType,phone.status AS pStatus,phone.phone AS pPhone,phone.version AS pVersion,phone.isRecent AS pIsRecent,"
				+ "contact.iId AS uIId,contact.pId AS cPId,contact.name AS cName,contact.lphoto AS cLPhoto,contact.photo AS cPhoto,contact.type AS cType,contact.verif_type AS cVerifType,contact.nog AS cNOG"
				+ ", MIN(phone.type) FROM phone LEFT JOIN contact ON contact.iId IS NULL OR contact.iId=phone.iId WHERE status!='1'";
		if (filterByBoardTypes)
			query += " AND (phone.type='3' OR phone.type='2')";

		// The args stay null when there is no name filter, because no placeholder is added in that
		// case.
		String[] selectionArgs = null;
		if (nameFilter != null) {
			query += " AND phone.name LIKE ?";
			// The filter is wrapped in % for a substring match, so "ali" becomes "%ali%". Any % or
			// _ inside the filter also act as wildcards.
			selectionArgs = new String[]{"%" + nameFilter + "%"};
		}

		// With the type filter, every phone row is its own group. Without it, rows with the same
		// cId and name collapse into one; for example, two numbers saved under one contact name
		// give a single row.
		query +=						 filterByBoardTypes
				                                 ? " GROUP BY phone._id"
				                                 : " GROUP BY phone.cId,phone.name";
		query += " ORDER BY phone.name COLLATE NOCASE";
		Cursor cursor = DatabaseHelper.getInstance(Main.appContext).openReadableDatabase().rawQuery(query,selectionArgs);
		callback.onResult(cursor);
	}
}
