package com.pelratia.bisphoneplus.httpManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.junit.Test;

import retrofit2.Response;

/**
 * A discovery search that the server answers 503 (busy) still reaches its caller, as null: the
 * search screen then clears its spinner and loading flag and offers Retry.
 */
public class DiscoverySearchReplyTest {

    @Test
    public void busyServerAnswersBothSearchesWithNull() {
        List<Object> results = new ArrayList<>();
        new DiscoveryManager$3(null, results::add).onResponse(null, Response.error(503, ResponseBody.create(null, "")));
        new DiscoveryManager$4(null, results::add).onResponse(null, Response.error(503, ResponseBody.create(null, "")));
        assertEquals(2, results.size());
        assertNull(results.get(0));
        assertNull(results.get(1));
    }
}
