/*
 * Callback2 fixed to Cursor results, used by the sticker pack query tasks.
 */
package com.pelratia.bisphoneplus.data.board;

import android.database.Cursor;

public interface CursorCallback extends Callback2<Cursor> {

    void onResult(Cursor cursor);

}
