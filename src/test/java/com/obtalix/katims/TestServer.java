package com.obtalix.katims;

import com.obtalix.katims.network.RetrofitManager;
import com.obtalix.katims.stubserver.StubServer;

/**
 * Starts the stub server once on a free port and points the app's setting at it; each call also
 * hands utilcode the current test's application (it keeps the first one it saw otherwise).
 */
public final class TestServer {
    private static StubServer server;

    public static synchronized StubServer get() {
        com.blankj.utilcode.util.Utils.init(org.robolectric.RuntimeEnvironment.getApplication());
        if (server == null) {
            try {
                server = new StubServer().start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("katims.api.url", server.baseUrl());
            RetrofitManager.Companion.getInstance().reset();
        }
        return server;
    }

    private TestServer() {}
}
