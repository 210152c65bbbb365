/*
 * Forwards PJSUA2 log entries to the Android log under the tag PJSUA2, choosing the Android
 * priority from the entry's numeric level.
 */
package com.pelratia.bisphoneplus.voip;

import android.util.Log;

import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;

final class PjsuaLogWriter extends LogWriter {
	@Override
	public final void write(LogEntry entry) {
		switch (entry.getLevel()) {
			case 0:  // FATAL
			case 1:  // ERROR
				Log.e("PJSUA2", entry.getMsg());
				break;
			case 2:  // WARNING
				Log.w("PJSUA2", entry.getMsg());
				break;
			case 3:  // INFO
				Log.i("PJSUA2", entry.getMsg());
				break;
			case 4:  // DEBUG
				Log.d("PJSUA2", entry.getMsg());
				break;
			// Level 5 and any level outside 0 to 5 go to verbose output, so every entry is logged.
			case 5:  // TRACE
			default:
				Log.v("PJSUA2", entry.getMsg());
		}
	}
}
