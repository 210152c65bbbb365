/*
 * Final class that declares no fields or methods.
 */
package com.pelratia.bisphoneplus.database.store;

public final class BroadcastMemberStore {


}
