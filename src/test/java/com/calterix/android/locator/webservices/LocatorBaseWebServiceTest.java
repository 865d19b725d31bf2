/*
 * Points LocatorBaseWebService at a local HTTP server that answers each request with the request
 * body unchanged, so what a call returns is the SOAP request it sent. The synchronous test checks
 * how parameter values are written. The asynchronous test checks that each reply reaches only the
 * Handler given with its own call.
 */
package com.calterix.android.locator.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The SOAP request that the locator's web services send: its parameters, and each async call with its own. */
@RunWith(RobolectricTestRunner.class)
public class LocatorBaseWebServiceTest {

    private HttpServer server;
    private LocatorBaseWebService service;

    @Before
    public void startEchoServer() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reads back for the service
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A context at "/" catches every path, including /RegionServices.asmx.
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        service = new LocatorBaseWebService("http://127.0.0.1:" + server.getAddress().getPort() + "/RegionServices.asmx", "http://ns");
    }

    @After
    public void stopEchoServer() {
        server.stop(0);
    }

    @Test
    public void parameterValuesAreSentAsText() {
        TreeMap<String, String> parameters = new TreeMap<>();
        // The value holds <, > and &, which are expected as the entities &lt;, &gt; and &amp;
        // inside the name element.
        parameters.put("name", "Hall <A> & B");
        String request = service.call("GetLocation", parameters);
        assertTrue(request, request.contains("<name>Hall &lt;A&gt; &amp; B</name></GetLocation>"));
    }

    @Test
    public void eachAsyncCallSendsItsOwnRequestToItsOwnHandler() throws Exception {
        // Both Handlers run on one HandlerThread looper, apart from the test thread that waits on
        // the queues.
        HandlerThread thread = new HandlerThread("replies");
        thread.start();
        LinkedBlockingQueue<String> first = new LinkedBlockingQueue<>();
        LinkedBlockingQueue<String> second = new LinkedBlockingQueue<>();
        service.callAsync("GetScanInterval", "<apiKey>first</apiKey>", new Handler(thread.getLooper(), msg -> first.add((String) msg.obj)));
        service.callAsync("GetScanInterval", "<apiKey>second</apiKey>", new Handler(thread.getLooper(), msg -> second.add((String) msg.obj)));
        String firstReply = first.poll(10, TimeUnit.SECONDS);
        String secondReply = second.poll(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(firstReply), firstReply != null && firstReply.contains("<apiKey>first</apiKey>"));
        assertTrue(String.valueOf(secondReply), secondReply != null && secondReply.contains("<apiKey>second</apiKey>"));
        // No further message is queued, so each Handler got exactly one reply.
        assertEquals(0, first.size() + second.size());
        thread.quit();
    }
}
