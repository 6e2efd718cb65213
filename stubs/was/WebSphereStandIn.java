package was;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;
import javax.xml.ws.handler.Handler;

import oracle.wsm.agent.handler.jaxws.was.WASAgentHandler;
import oracle.wsm.common.sdk.WSMInitializationContext;
import oracle.wsm.common.sdk.WSMMessageContext;

import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.description.AxisOperation;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.jaxws.description.DescriptionFactory;
import org.apache.axis2.jaxws.server.JAXWSMessageReceiver;
import org.apache.axis2.jaxws.spi.Constants;
import org.apache.axis2.transport.http.SimpleHTTPServer;
import org.apache.axis2.transport.http.server.DefaultConnectionListener;
import org.apache.axis2.transport.http.server.HttpConnectionManager;
import org.apache.axis2.transport.http.server.HttpFactory;
import org.apache.axis2.transport.http.server.IOProcessor;
import org.apache.http.params.HttpParams;

/**
 * Stand-in for WebSphere Application Server: it plays only WAS's part, on the
 * real Apache Axis2 JAX-WS engine. It deploys the sample service as web module
 * <code>EchoWeb.war</code> of application <code>EchoApp</code>, with a module
 * class loader named the way WAS names it, serves it over HTTP on loopback
 * and plays a client module of the same application.
 */
public class WebSphereStandIn
{
    public static final String APPLICATION = "EchoApp";
    public static final String MODULE = "EchoWeb.war";
    public static final QName SERVICE = new QName("http://was/", "EchoService");

    /**
     * The class loader of the application's web module, which WAS names
     * <code>[war:application/module]</code>.
     */
    public static final ClassLoader MODULE_LOADER = new ClassLoader(WebSphereStandIn.class.getClassLoader()) {
        // Only the name imitates a WAS module class loader. This loader loads no classes of its
        // own and delegates all loading to its parent, whereas a WAS module loader loads the
        // module's classes.
        @Override
        public String toString() {
            return "com.ibm.ws.classloader.CompoundClassLoader@" + Integer.toHexString(hashCode())
                + "[war:" + APPLICATION + "/" + MODULE + "]";
        }
    };

    /**
     * Deploys EchoService as the web module and serves it over HTTP.
     * 
     * @param serverSocket the loopback socket to serve on
     * @return the started server
     * @throws Exception
     */
    public static SimpleHTTPServer start(final ServerSocket serverSocket) throws Exception {
        ConfigurationContext configurationContext = ConfigurationContextFactory.createDefaultConfigurationContext();
        AxisService axisService = DescriptionFactory.createAxisService(EchoService.Endpoint.class, configurationContext);
        for (Iterator<AxisOperation> operations = axisService.getOperations(); operations.hasNext();) {
            operations.next().setMessageReceiver(new JAXWSMessageReceiver());
        }
        axisService.setClassLoader(MODULE_LOADER);
        axisService.addParameter(Constants.CACHE_CLASSLOADER, MODULE_LOADER);
        configurationContext.getAxisConfiguration().addService(axisService);
        SimpleHTTPServer server = new SimpleHTTPServer(new HttpFactory(configurationContext, serverSocket.getLocalPort()) {
            @Override
            public IOProcessor newRequestConnectionListener(int port, HttpConnectionManager manager, HttpParams params)
                throws IOException {
                IOProcessor listener = super.newRequestConnectionListener(port, manager, params);
                try {
                    // Axis2 listens on all addresses: hand it the loopback socket instead
                    Field socket = DefaultConnectionListener.class.getDeclaredField("serversocket");
                    socket.setAccessible(true);
                    socket.set(listener, serverSocket);
                } catch (ReflectiveOperationException e) {
                    throw new IOException(e);
                }
                return listener;
            }
        });
        server.start();
        return server;
    }

    /**
     * Creates a client port of EchoService whose handler chain holds a WASAgentHandler.
     * Call it with MODULE_LOADER as the thread context class loader.
     * 
     * @param port the server's port
     * @param policies the STS policy list of the requests
     * @return the port
     */
    public static EchoService client(int port, List<String> policies) {
        URL wsdl = WebSphereStandIn.class.getResource("EchoService.wsdl");
        EchoService echo = Service.create(wsdl, SERVICE).getPort(new QName(SERVICE.getNamespaceURI(), "EchoPort"),
                                                                 EchoService.class);
        BindingProvider provider = (BindingProvider)echo;
        provider.getBinding().setHandlerChain(Collections.<Handler>singletonList(new WASAgentHandler()));
        provider.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY,
                                         "http://localhost:" + port + "/axis2/services/EchoService");
        provider.getRequestContext().put("STS_POLICY_LIST", policies);
        return echo;
    }

    /**
     * Starts the server, calls echo twice as the client, prints the replies and
     * the client's contexts, and stops.
     * 
     * @param args not used
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
        ServerSocket serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        SimpleHTTPServer server = start(serverSocket);
        try {
            Thread.currentThread().setContextClassLoader(MODULE_LOADER);
            EchoService echo = client(serverSocket.getLocalPort(), Arrays.asList("oracle/wss_username_token_client_policy"));
            System.out.println(echo.echo("Hello"));
            System.out.println(echo.echo("Goodbye"));
            System.out.println("client " + describe(((BindingProvider)echo).getResponseContext()));
        } finally {
            server.stop();
        }
    }

    /**
     * Describes the contexts an agent put on a JAX-WS context.
     * 
     * @param context the endpoint's message context or the client's response context
     * @return agent type, resource pattern, policy references, port name, binding id
     *         and whether a WSDL definition was set
     */
    public static String describe(Map<String, Object> context) {
        WSMInitializationContext initializationCtx =
            (WSMInitializationContext)context.get(WSMInitializationContext.class.getName());
        WSMMessageContext messageCtx = (WSMMessageContext)context.get(WSMMessageContext.class.getName());
        return "agentType=" + initializationCtx.getAgentType()
            + " resourcePattern=" + initializationCtx.getResourcePattern()
            + " policyReferences=" + initializationCtx.getPolicyReferences()
            + " portName=" + messageCtx.getProperty("oracle.integration.platform.portName")
            + " bindingId=" + messageCtx.getProperty("oracle.integration.platform.bndingID")
            + " wsdlDefinition=" + (messageCtx.getProperty("oracle.webservices.wsdldefinition") != null);
    }
}
