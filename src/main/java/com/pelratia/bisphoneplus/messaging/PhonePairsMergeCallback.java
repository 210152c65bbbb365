/*
 * Appends the pairs loaded for phones that have a default contact to the pairs already built for
 * phones without one, then reports the combined list.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.data.board.Callback2;

import java.util.List;

final class PhonePairsMergeCallback implements Callback2 {

	final PhonePairsCallback outer;
	final List<ContactPhonePair> pairs;

	PhonePairsMergeCallback(PhonePairsCallback outer, List<ContactPhonePair> pairs) {

		this.outer = outer;
		this.pairs = pairs;
	}

	@Override
	public final void onResult(Object result) {

		List<ContactPhonePair> ids = (List<ContactPhonePair>) result;
		if(ids != null) {

			// A null load result leaves only the earlier pairs. Otherwise the contact-less pairs
			// come first, followed by the loaded ones.
			pairs.addAll(ids);
		}

		this.outer.callback.onResult(pairs);
	}
}
