/*
 * Selects contacts that are not yet members of a given board and whose type is 2 or 3, joins each
 * with its phones, and orders the rows by phone name. When run, it passes the open cursor to the
 * callback.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import net.sqlcipher.Cursor;

public final class NonBoardMemberContactsQuery extends PrioritizedRunnable {
	final long boardId;
	final CursorCallback callback;

	public NonBoardMemberContactsQuery(final long boardId, final CursorCallback callback) {
		this.boardId = boardId;
		this.callback = callback;
	}

	@Override
	public void run() {
		// contacts of type 2 or 3 that are not yet members of the board
		final String query =
				"SELECT phone._id AS p_Id,phone.iId AS pIId,phone.cId AS pcId,phone.name AS pcName,phone.photo AS pPhoto,phone.type AS pType,phone.status AS pStatus,phone.phone AS pPhone,phone.version AS pVersion,phone.isRecent AS pIsRecent,"
						+ "contact.iId AS uIId,contact.pId AS cPId,contact.name AS cName,contact.lphoto AS cLPhoto,contact.photo AS cPhoto,contact.type AS cType,contact.verif_type AS cVerifType,contact.nog AS cNOG"
						+ " FROM ( SELECT * FROM contact WHERE contact.iId NOT IN ( SELECT boardMember.iId FROM boardMember WHERE bId=? ) ORDER BY name) AS contact LEFT JOIN phone ON contact.iId=phone.iId WHERE cType= ? OR cType= ?"
						+ " ORDER BY pcName";

		// The bind values follow placeholder order: the board id fills bId=?, then "2" and "3"
		// fill the two cType placeholders.
		String[] selectionWhere=new String[3];
		selectionWhere[0]=String.valueOf(boardId);
		selectionWhere[1]="2";
		selectionWhere[2]="3";

		// The cursor is passed on open, so closing it is up to the callback.
		final Cursor cursor = DatabaseHelper.getInstance(Main.appContext).openReadableDatabase().rawQuery(query,selectionWhere);
		callback.onResult(cursor);
	}
}
