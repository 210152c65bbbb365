/*
 * Second stage of a public-id lookup, which receives the contact found in the local store for the
 * pid. It answers with that contact, or else with a board that BoardManager finds for the pid.
 * Only when both are missing does it send a GetEntityByPID request, whose reply
 * RemoteAccountService$7$1 turns into the final answer.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.model.MessageBoardPair;

import core.misc.func.GetEntityByPID;

public final class RemoteAccountService$7
  implements Callback2
{
  final RemoteAccountService owner;
  final Callback2 val$callback;
  final String val$pid;

  public RemoteAccountService$7(RemoteAccountService paramRemoteAccountService, Callback2 callback, String pid)
  {
    owner = paramRemoteAccountService;
    val$callback = callback;
    val$pid = pid;
  }

  @Override
  public void onResult(Object paramT)
  {
    // The value may be null when the local store had no matching contact; that is what triggers
    // the fallbacks below.
    ContactEntity contact = (ContactEntity) paramT;

    if (contact != null) {
      val$callback.onResult(new MessageBoardPair(contact, null));
      return;
    }

    SubscriberInfo sub = BoardManager.getInstance().findBoardByPid(val$pid);
    if (sub != null) {
      val$callback.onResult(new MessageBoardPair(null, sub));
      return;
    }

    GetEntityByPID getEntityByPID = new GetEntityByPID(val$pid);

    // The request is enqueued together with RemoteAccountService$7$1 as its reply handler, so the
    // callback is answered later from the network reply or a flush.
    NetworkManager.getInstance().requestQueue.enqueue(new OutboundMessage(getEntityByPID, MessageTypeRegistry.getTypeCode(GetEntityByPID.class), new RemoteAccountService$7$1(this)));
  }
}
