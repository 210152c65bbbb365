/*
 * Turns an Apps reply from the server into a sorted list of DeviceInfo and passes it to the stored
 * callback. The completion runnable runs first. A reply of any other type returns without
 * answering the callback. A null app list answers null, and otherwise each App becomes one
 * DeviceInfo.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.model.DeviceInfo;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.squareup.wire.Message;

import core.comn.type.StringPair;
import core.mems.type.App;
import core.mems.type.Apps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class RemoteAccountService$1 extends MessageSender {
  final RemoteAccountService owner;

  final Callback2 val$callback;

  public RemoteAccountService$1(RemoteAccountService paramRemoteAccountService, Callback2 callback) {
    owner = paramRemoteAccountService;
    val$callback = callback;
  }

  @Override
  public void send(Message response, Runnable callback) {
    callback.run();

    // Other reply types return without calling val$callback, so the caller gets no answer in that
    // case.
    if (!(response instanceof Apps))
      return;

    Apps apps = (Apps) response;

    if (apps.apps == null) {
      val$callback.onResult(null);
      return;
    }

    final List<DeviceInfo> devices = new ArrayList<>();
    for (App app : apps.apps) {
      DeviceInfo deviceInfo = new DeviceInfo();
      // Every device gets the same timestamp, the reply's currentTimestamp, while startTime is per
      // app.
      deviceInfo.timestamp = apps.currentTimestamp;
      deviceInfo.startTime = app.lastActivity;
      deviceInfo.flag = app.isForeground;
      deviceInfo.type = app.appId;

      // Only the entry whose appId equals the current account's appId is marked enabled.
      if (UserAccount.getInstance().appId == app.appId)
        deviceInfo.enabled = true;

      deviceInfo.model = app.appInfo.name;

      // A null pair list leaves extras untouched, so no key/value data is copied for that app.
      if (app.appInfo.pair != null) {
        for (StringPair pair : app.appInfo.pair)
          deviceInfo.extras.put(pair.key, pair.value);
      }

      devices.add(deviceInfo);
    }

    // Sort order is flag true first, then enabled first, then newer startTime first; for example
    // two entries with flag and enabled both false and startTimes 5 and 9 end up as 9, then 5.
    Collections.sort(devices, new Comparator() {


      @Override
      public int compare(Object lhs, Object rhs) {
        DeviceInfo lhs_ = (DeviceInfo) lhs;
        DeviceInfo rhs_ = (DeviceInfo) rhs;

        // Comparing rhs to lhs reverses Boolean's natural false-before-true order, so entries with
        // flag true come first.
        if (Boolean.valueOf(lhs_.flag).compareTo(rhs_.flag) != 0)
          return Boolean.valueOf(rhs_.flag).compareTo(lhs_.flag);
        else if (lhs_.enabled != rhs_.enabled)
          return lhs_.enabled ? -1 : 1;
        else if (lhs_.startTime > rhs_.startTime)
          return -1;
        else if (lhs_.startTime == rhs_.startTime)
          return 0;
        else
          return 1;
      }
    });

    val$callback.onResult(devices);
  }
}
