/*
 * Ignores the delivered value and only counts the shared latch down once, which lets a thread
 * blocked in await on that latch resume when the result comes.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;

import java.util.concurrent.CountDownLatch;

public final class RemoteAccountService$8 implements Callback2
{
  final RemoteAccountService owner;
  final CountDownLatch val$latch;

  public RemoteAccountService$8(RemoteAccountService paramRemoteAccountService, CountDownLatch latch)
  {
    owner = paramRemoteAccountService;
    val$latch = latch;
  }

  @Override
  public void onResult(Object paramT)
  {
    val$latch.countDown();
  }
}
