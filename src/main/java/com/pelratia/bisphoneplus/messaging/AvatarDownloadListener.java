/*
 * Download callback for the user's own avatar. On success it posts an AvatarDownloadedEvent on the
 * default EventBus.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.concurrent.AvatarDownloadedEvent;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.httpManager.callback.DefaultHttpCallback;
import com.pelratia.bisphoneplus.storage.StorageException;

import java.io.IOException;

final class AvatarDownloadListener extends DefaultHttpCallback {
   final UserInfoCallback owner;

   AvatarDownloadListener(UserInfoCallback owner) {
      this.owner = owner;
   }

   @Override
   public final void onDownloaded() throws IOException, PermissionException, StorageException {
      org.greenrobot.eventbus.EventBus.getDefault().post(new AvatarDownloadedEvent());
   }

   @Override
   public final void handleError(Throwable error) {
   }
}
