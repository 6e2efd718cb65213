/*
 * Serves the echo sample over loopback HTTP through WebSphereStandIn, with WASAgentHandler on the
 * service chain and on each client's chain, and checks what the agent leaves on the endpoint's
 * message context and on the client's response context. The class setup sets the JVM properties
 * that WSMPropertyUtils reads as domain, server and application names, and makes MODULE_LOADER the
 * thread context class loader. The server and socket are static, started once for all tests and
 * stopped after them.
 */
package oracle.wsm.agent.handler.jaxws.was;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.WebServiceException;

import oracle.wsm.common.platformsupport.logging.PlatformSupportMessageLogger;

import org.apache.axis2.transport.http.SimpleHTTPServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import was.EchoService;
import was.WebSphereStandIn;

/**
 * Tests WASAgentHandler on the service and client of the sample application,
 * as the WebSphere stand-in hosts it on the Axis2 JAX-WS engine.
 */
public class WASAgentHandlerTest
{
    /**
     * The resource pattern both sides share up to SUBJECT_TYPE=; each test appends the subject
     * type and then SERVICE or REFERENCE, following the Term order of ResourcePattern.
     */
    private static final String PATTERN = "/DOMAIN=Cell01/SERVER=server1/PLATFORM=WAS/APPLICATION=EchoApp"
        + "/MODULE=EchoWeb.war/IMPLEMENTATION=WEB/SUBJECT_TYPE=";
    private static final String BINDING_ID = "bindingId=http://was/#wsdl11.port(EchoService/EchoPort)";

    private static ServerSocket serverSocket;
    private static SimpleHTTPServer server;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("oracle.wsm.domain.name", "Cell01");
        System.setProperty("oracle.wsm.server.name", "server1");
        System.setProperty("oracle.wsm.application.name", "EchoApp");
        // Set before any client is made, since WebSphereStandIn.client is to be called with this
        // loader as context class loader.
        Thread.currentThread().setContextClassLoader(WebSphereStandIn.MODULE_LOADER);
        // Port 0 lets the system pick a free port; the same socket goes to the server and its port
        // to each client.
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        server = WebSphereStandIn.start(serverSocket);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void serviceAgentHandsItsContextsToTheEndpoint() {
        // The reply is the text plus the endpoint's describe of its own context; no policies were
        // given, so policyReferences prints null.
        String reply = WebSphereStandIn.client(serverSocket.getLocalPort(), null).echo("Hello");
        assertEquals("Hello agentType=service resourcePattern=" + PATTERN
                     + "MANAGED_SERVICE_PORT/SERVICE=EchoService/PORT=EchoPort policyReferences=null portName=EchoPort "
                     + BINDING_ID + " wsdlDefinition=true", reply);
    }

    @Test
    public void clientAgentPutsItsContextsOnTheResponseContext() {
        // The two policies travel as STS_POLICY_LIST in the request context and come back as the
        // client agent's policy references.
        EchoService echo = WebSphereStandIn.client(serverSocket.getLocalPort(), Arrays.asList("policy/a", "policy/b"));
        echo.echo("Hello");
        // The agent's contexts reach the response context because the handler puts them in
        // APPLICATION scope.
        assertEquals("agentType=client resourcePattern=" + PATTERN
                     + "MANAGED_REFERENCE_PORT/REFERENCE=EchoService/PORT=EchoPort policyReferences=[policy/a, policy/b]"
                     + " portName=EchoPort " + BINDING_ID + " wsdlDefinition=true",
                     WebSphereStandIn.describe(((BindingProvider)echo).getResponseContext()));
    }

    @Test
    public void unknownApplicationFailsTheMessageWithWSM17016() {
        // Collects the records PlatformSupportMessageLogger writes while the failing call runs.
        final List<LogRecord> records = new ArrayList<LogRecord>();
        Logger logger = Logger.getLogger(PlatformSupportMessageLogger.class.getName());
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                records.add(record);
            }
            public void flush() {
            }
            public void close() {
            }
        };
        logger.addHandler(handler);
        // OtherApp no longer matches the application MODULE_LOADER names, so the message is
        // expected to fail with WSM-17016.
        System.setProperty("oracle.wsm.application.name", "OtherApp");
        try {
            WebSphereStandIn.client(serverSocket.getLocalPort(), null).echo("Hello");
            fail("the message must fail");
        } catch (WebServiceException e) {
            // Axis2 turns the handler's exception into a SOAP fault that names it
            assertTrue(e.getMessage(), e.getMessage().contains("WSMException: WSM-17016"));
        } finally {
            // Restored in finally so the other tests, which share the running server, still see
            // EchoApp.
            System.setProperty("oracle.wsm.application.name", "EchoApp");
            logger.removeHandler(handler);
        }
        // The first captured record must be the SEVERE WSM-17016 message.
        assertEquals(Level.SEVERE, records.get(0).getLevel());
        assertTrue(records.get(0).getMessage().contains("WSM-17016"));
    }
}
