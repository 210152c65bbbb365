/*
 * Completes ContactGroupsCallback. When the batch save of placeholder contacts reports back, it
 * ignores the save result and passes the prepared bundle list to the original callback.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.ContactBundle;
import com.pelratia.bisphoneplus.data.board.Callback2;

import java.util.ArrayList;

final class GroupContactsCallback implements Callback2 {

	final ContactGroupsCallback outer;
	final ArrayList<ContactBundle> bundles;

	GroupContactsCallback(ContactGroupsCallback outer, ArrayList<ContactBundle> bundles) {

		this.outer = outer;
		this.bundles = bundles;
	}

	@Override
	public final void onResult(Object result) {

		this.outer.callback.onResult(this.bundles);
	}
};
