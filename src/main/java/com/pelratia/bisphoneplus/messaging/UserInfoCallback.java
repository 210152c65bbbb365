/*
 * Applies fetched profile data to the current user's own contact and then asks the manager to
 * check sync. A null result is ignored entirely.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.httpManager.MediaDownloader;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.data.board.Callback2;

import core.mems.type.UserInfo;

public final class UserInfoCallback implements Callback2 {
   final ContactManager manager;

   public UserInfoCallback(ContactManager manager) {
      this.manager = manager;
   }

   @Override
   public final void onResult(Object result) {
      UserInfo info = (UserInfo)result;
      if(info != null) {
         // Only the first avatar URL is used, and it is downloaded if missing; a null or empty
         // list sets avatarUrl to null.
         if(info.avatars != null && info.avatars.size() > 0) {
            UserAccount.getInstance().myContact.avatarUrl = info.avatars.get(0);

            // A failure to start the download is only logged, so the name, the phone id and the
            // sync check below still run.
            try {
               MediaDownloader.downloadIfMissing(UserAccount.getInstance().myContact.avatarUrl, "jpg", 0, true, true, new AvatarDownloadListener(this));
            } catch (Exception e) {
               Main.logger.error(e);
            }
         } else {
            UserAccount.getInstance().myContact.avatarUrl = null;
         }

         UserAccount.getInstance().myContact.name = info.nickname;
         UserAccount.getInstance().myContact.phoneId = info.PID;
         ContactManager.getInstance().checkSync(new AfterProfileCallback(this));
      }

   }
}
