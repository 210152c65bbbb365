/*
 * Applies a mute change for one conversation. It builds a MuteSetting with the given policy and a
 * duration rounded up to whole hours, where 5400 gives 1 plus 1 for the remainder, so 2, and 7200
 * gives exactly 2. The setting is attached to the loaded conversation item if there is one, then
 * saved through ConvSettingDao.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.contact.entity.MuteSetting;
import com.pelratia.bisphoneplus.database.store.ConvSettingDao;

import core.comn.type.MutePolicy;

public final class MutePolicyCallback implements Callback2 {
    final long cid;
    final Integer hours;
    final MutePolicy policy;
    final ChatManager manager;

    public MutePolicyCallback(ChatManager chatManager, long convCid, MutePolicy mutePolicy, Integer hours) {
        manager = chatManager;
        this.cid = convCid;
        this.policy = mutePolicy;
        this.hours = hours;
    }

    @Override
    public final void onResult(Object obj) {
        ConversationItem convInfo = this.manager.getMessage(this.cid);
        MuteSetting muteSetting = new MuteSetting(this.cid);
        muteSetting.policy = this.policy;
        // seconds rounded up to whole hours, -1 when no duration is given
        muteSetting.muteHours = this.hours == null ? -1 : (this.hours.intValue() / 3600) + (this.hours.intValue() % 3600 == 0 ? 0 : 1);
        if (convInfo != null) {
            convInfo.mute = muteSetting;
            this.manager.updateConversation(convInfo, true);
        }
        // The setting is saved even when no conversation item is loaded.
        ConvSettingDao.saveConvSetting(muteSetting);
    }
}
