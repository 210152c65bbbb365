/*
 * Assigns iIds to phone rows by phone number in one UPDATE built from two CASE expressions.
 * Matched rows are also set to type 2 unless they are type 3. The statement has no WHERE clause,
 * so rows whose number is not listed go through the ELSE branches and keep their iId and type.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.DatabaseHelper;
import com.pelratia.bisphoneplus.task.PrioritizedRunnable;

import java.util.ArrayList;
import java.util.List;

public final class ContactsUpdateTask extends PrioritizedRunnable {
    final String[] iIds, phones;

    public ContactsUpdateTask(String[] iIds, String[] phones) {
        this.iIds = iIds;
        this.phones = phones;
    }

    @Override
    public void run() {
        // Entry i of iIds pairs with entry i of phones, so a length mismatch or an empty array
        // stops the update.
        if (iIds == null || phones == null || iIds.length == 0 || iIds.length != phones.length)
            return;

        StringBuilder builder = new StringBuilder();
        builder.append("UPDATE phone SET iId= CASE ");
        StringBuilder typeCases = new StringBuilder();
        List<Object> args = new ArrayList<>();
        List<Object> typeArgs = new ArrayList<>();
        // For two entries the SQL reads "iId= CASE WHEN phone=? THEN ? WHEN phone=? THEN ? ELSE
        // iId END ,type= CASE WHEN phone=? AND type!=3 THEN 2 WHEN phone=? AND type!=3 THEN 2 ELSE
        // type END". If a number appears twice, the first WHEN wins.
        for (int i = 0, len = iIds.length; i < len; i++) {
            builder.append("WHEN phone=? THEN ? ");
            args.add(String.valueOf(phones[i]));
            args.add(iIds[i]);

            typeCases.append("WHEN phone=? AND type!=3 THEN 2 ");
            typeArgs.add(String.valueOf(phones[i]));
        }
        // The type arguments go after all the phone/iId pairs because the type CASE follows the
        // iId CASE in the SQL text, and markers bind from left to right.
        args.addAll(typeArgs);
        builder.append("ELSE iId ")
                .append("END ,")
                .append("type= CASE ")
                .append(typeCases)
                .append("ELSE type ")
                .append("END");

        DatabaseHelper.getInstance(Main.appContext).openWritableDatabase().execSQL(builder.toString(), args.toArray());
    }
}
