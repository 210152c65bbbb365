/*
 * Runs on an executor and puts a prefix lookup for the given number on the shared network request
 * queue, with the request's registry type code. Unlike the talking-room tasks, it never invokes
 * the callback for a reply of another type. A caller waiting on the callback therefore gets no
 * answer in that case.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.squareup.wire.Message;

import core.voip.cost.func.GetCallCostRatesByPrefix;
import core.voip.cost.type.CallCostRates;

import java.util.concurrent.Callable;

/**
 * Asks the server for the cost rate of the number's prefix, one rate at most. A CallCostRates
 * reply goes to the callback; any other reply is dropped.
 */
public final class CostRateTask implements Callable {
    final CostRateFetcher fetcher;
    final String number;
    final Callback2 callback;

    public CostRateTask(CostRateFetcher fetcher, String number, Callback2 callback) {
        this.fetcher = fetcher;
        this.number = number;
        this.callback = callback;
    }

    @Override
    public final Object call() throws Exception {
        GetCallCostRatesByPrefix request = new GetCallCostRatesByPrefix(number, 1);
        NetworkManager.getInstance().requestQueue.put(new OutboundMessage(request,
                MessageTypeRegistry.getTypeCode(GetCallCostRatesByPrefix.class), new MessageSender() {
            @Override
            public void send(Message message, Runnable onSent) {
                // onSent runs whatever the reply type, so it is not skipped when the reply is
                // dropped.
                onSent.run();
                if (message instanceof CallCostRates) {
                    callback.onResult(message);
                }
            }
        }));
        // The result is always null; the rates go only through the callback.
        return null;
    }
}
