/*
 * Turns joined phone-and-contact rows into ContactPhonePair objects, and queues a query that
 * selects such rows for a set of contact ids. readContacts reads the column aliases (p_Id through
 * cVerifType) that the SELECT lists in this package produce, and it closes the cursor it is given.
 * queryPhonesByContactIds runs its query on WriteQueue and passes the open cursor to the caller's
 * CursorCallback.
 */
package com.pelratia.bisphoneplus.database.store;

import android.database.Cursor;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.contact.entity.PhoneEntity;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import java.util.ArrayList;
import java.util.List;

public final class ContactQueries {
	/**
	 * Returns an empty list for a null cursor and leaves nothing to close. On both non-null
	 * returns the cursor is closed before returning, so callers must not use it afterwards.
	 */
	public static List<ContactPhonePair> readContacts(final Cursor cursor) {
		final List<ContactPhonePair> contacts = new ArrayList<>();
		if (cursor==null)
			return contacts;

		// A false result means there are no rows, so the cursor is closed here and the list stays
		// empty.
		if (!cursor.moveToFirst()) {
			cursor.close();
			return contacts;
		}
		// Each column index is looked up once by its alias before the loop. The aliases must match
		// the AS names in the SELECT lists of the query classes.
		final int idColumn = cursor.getColumnIndex("p_Id");
		final int iidColumn = cursor.getColumnIndex("pIId");
		final int cidColumn = cursor.getColumnIndex("pcId");
		final int cnameColumn = cursor.getColumnIndex("pcName");
		final int pphotoColumn = cursor.getColumnIndex("pPhoto");
		final int typeColumn = cursor.getColumnIndex("pType");
		final int statusColumn = cursor.getColumnIndex("pStatus");
		final int phoneColumn = cursor.getColumnIndex("pPhone");
		final int versionColumn = cursor.getColumnIndex("pVersion");
		final int isRecentColumn = cursor.getColumnIndex("pIsRecent");
		final int uiidColumn = cursor.getColumnIndex("uIId");
		final int upidColumn = cursor.getColumnIndex("cPId");
		final int unameColumn = cursor.getColumnIndex("cName");
		final int ulphotoColumn = cursor.getColumnIndex("cLPhoto");
		final int uphotoColumn = cursor.getColumnIndex("cPhoto");
		final int utypeColumn = cursor.getColumnIndex("cType");
		final int nogColumn = cursor.getColumnIndex("cNOG");
		final int verifTypeColumn = cursor.getColumnIndex("cVerifType");
		// This is a do-while because moveToFirst has already placed the cursor on the first row; a
		// plain while on moveToNext would skip that row.
		do {
			final PhoneEntity.PhoneEntityBuilder phoneEntityBuilder = new PhoneEntity.PhoneEntityBuilder();
			phoneEntityBuilder.defaultStatusId = cursor.getInt(idColumn);
			phoneEntityBuilder.defaultContactId = cursor.getLong(iidColumn);
			phoneEntityBuilder.contactId = cursor.getLong(cidColumn);
			phoneEntityBuilder.name = cursor.getString(cnameColumn);
			phoneEntityBuilder.avatar = cursor.getLong(pphotoColumn);
			phoneEntityBuilder.type = cursor.getInt(typeColumn);
			phoneEntityBuilder.status = cursor.getInt(statusColumn);
			phoneEntityBuilder.phone = cursor.getString(phoneColumn);
			phoneEntityBuilder.version = cursor.getLong(versionColumn);
			// The flag is stored as an integer, so any positive value means recent and zero means
			// not recent.
			phoneEntityBuilder.recent = cursor.getInt(isRecentColumn) > 0;
			final ContactEntity.ContactBuilder contactBuilder = new ContactEntity.ContactBuilder();
			contactBuilder.userId = cursor.getLong(uiidColumn);
			contactBuilder.phoneId = cursor.getString(upidColumn);
			contactBuilder.name = cursor.getString(unameColumn);
			contactBuilder.localAvatarId = cursor.getInt(ulphotoColumn);
			contactBuilder.avatarUrl = cursor.getString(uphotoColumn);
			contactBuilder.type = cursor.getInt(utypeColumn);
			contactBuilder.groupCount = cursor.getInt(nogColumn);
			contactBuilder.verifType = cursor.getInt(verifTypeColumn);
			// Each row gives one pair, so a contact joined to three phones adds three entries.
			contacts.add(new ContactPhonePair.ContactPhoneBuilder(phoneEntityBuilder, contactBuilder)
					.build());
		} while (cursor.moveToNext());
		cursor.close();
		return contacts;
	}

	/**
	 * Null or empty ids enqueue nothing, so the callback is never called. The query runs on
	 * WriteQueue and hands the open cursor to the callback.
	 */
	public static void queryPhonesByContactIds(final String[] contactIds, final CursorCallback callback) {
		if (contactIds != null && contactIds.length != 0)
			WriteQueue.queue.putSafely(new PrioritizedRunnable() {
				@Override
				public void run() {
					// The query starts from contact and left-joins phone, so a contact with no
					// phones still gives a row whose phone columns are null.
					String query="SELECT phone._id AS p_Id,phone.iId AS pIId,phone.cId AS pcId,phone.name AS pcName,phone.photo AS pPhoto,phone.type AS pType,phone.status AS pStatus,phone.phone AS pPhone,phone.version AS pVersion,phone.isRecent AS pIsRecent,"
							+ "contact.iId AS uIId,contact.pId AS cPId,contact.name AS cName,contact.lphoto AS cLPhoto,contact.photo AS cPhoto,contact.type AS cType,contact.verif_type AS cVerifType,contact.nog AS cNOG"
							+ " FROM contact LEFT JOIN phone ON pIId=uIId WHERE ";
					// For one id, a plain equality test is used; otherwise there is one
					// placeholder per id. For example, three ids make the loop add "?," twice and
					// then "?)", which gives "uIId IN (?,?,?)" to match the three bind values.
					if (contactIds.length==1)
						query+="uIId=?";
					else {
						query+="uIId IN (";
						// one placeholder per contact id
						for (int i = 0; i < contactIds.length - 1; i++)
							query+="?,";
						query+="?)";
					}

					// The cursor is not closed here; it is handed open to the callback, which runs
					// on the queue's thread.
					final net.sqlcipher.Cursor cursor= DatabaseHelper.getInstance(Main.appContext).openReadableDatabase().rawQuery(query,contactIds);
					callback.onResult(cursor);
				}
			});
	}
}
