/*
 * Builds a ContactEntity from the user info in an Entity reply and answers the outer lookup
 * callback with it. The type is copied from a locally loaded contact when one exists, otherwise it
 * is 1.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.model.MessageBoardPair;

import core.misc.type.Entity;

final class RemoteAccountService$7$1$1
  implements Callback2
{
  final RemoteAccountService$7$1 this$2;
  final Entity val$paramMessage;

  RemoteAccountService$7$1$1(RemoteAccountService$7$1 paramAnonymous1, Entity paramMessage)
  {
    this$2 = paramAnonymous1;
    val$paramMessage = paramMessage;
  }

  @Override
  public void onResult(Object paramAnonymousT)
  {
    ContactEntity contact = (ContactEntity) paramAnonymousT;

    ContactEntity contactEntity = new ContactEntity();
    contactEntity.userId = val$paramMessage.userInfo.IID;
    contactEntity.name = val$paramMessage.userInfo.nickname;
    // Uses the first avatar as the URL, or null when the avatar list is null or empty.
    contactEntity.avatarUrl = val$paramMessage.userInfo.avatars == null || val$paramMessage.userInfo.avatars.size() == 0 ? null : val$paramMessage.userInfo.avatars.get(0);
    contactEntity.phoneId = val$paramMessage.userInfo.PID;
    if (contact != null)
      contactEntity.type = contact.type;
    else
      contactEntity.type = 1;

    // this$2.this$1 reaches the RemoteAccountService$7 instance, so this answers the callback that
    // started the public-id lookup, with a contact and no board.
    this$2.this$1.val$callback.onResult(new MessageBoardPair(contactEntity, null));
  }
}
