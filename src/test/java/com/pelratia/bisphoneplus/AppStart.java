package com.pelratia.bisphoneplus;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stubs.server.StubServer;

/**
 * The start: the stand-in servers in this JVM, then the app under Robolectric from its Application
 * and launcher activity on (AppRun).
 */
public class AppStart {

    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.start();
        System.out.println("stand-in servers: " + server.settings());
        Result result = JUnitCore.runClasses(AppRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
