/*
 * Packs four permission booleans into bits: publish 0x1, edit 0x2, invite 0x4, kick 0x8. Edit plus
 * kick yields 0xA, which BitUtils.isBitSet reads back at bit indexes 1 and 3.
 */
package com.pelratia.bisphoneplus.model;

import core.bord.type.MembersPermissions;

public final class MemberPermissionFlags {

    public static int toFlags(MembersPermissions permission) {
        int flag = 0;
        if (permission.edit)
            flag |= 0x2;
        if (permission.invite)
            flag |= 0x4;
        if (permission.kick)
            flag |= 0x8;
        if (permission.publish)
            flag |= 0x1;
        return flag;
    }

}
