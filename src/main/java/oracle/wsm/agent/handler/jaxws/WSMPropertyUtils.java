package oracle.wsm.agent.handler.jaxws;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import oracle.wsm.common.sdk.IMessageContext;
import oracle.wsm.common.sdk.WSMException;
import oracle.wsm.common.sdk.WSMInitializationContext;
import oracle.wsm.common.sdk.WSMMessageContext;

/**
 * <code>WSMPropertyUtils</code> is the platform-neutral base of the utility
 * classes the "WSM Agent handler" uses to get/set properties from/to the
 * <code>javax.xml.ws.handler.soap.SOAPMessageContext</code> and configuration.
 * Each platform reads its own initialization configuration.
 */
public abstract class WSMPropertyUtils
{
    /**
     * These are the JAX-WS keys copied onto each message context. MESSAGE_OUTBOUND_PROPERTY tells
     * request from response.
     */
    private static final String[] STANDARD_PROPERTIES = { MessageContext.MESSAGE_OUTBOUND_PROPERTY,
        MessageContext.WSDL_SERVICE, MessageContext.WSDL_PORT, MessageContext.WSDL_INTERFACE,
        MessageContext.WSDL_OPERATION };

    /**
     * Reads WSMAgent initialization parameters of the platform.
     * 
     * @param wsmInitializationCtx WSMInitializationContext
     * @param nativeSoapCtx SOAPMessageContext
     * @throws WSMException
     */
    public abstract void readInitializationConfiguration(WSMInitializationContext wsmInitializationCtx,
                                                         SOAPMessageContext nativeSoapCtx)
        throws WSMException;

    /**
     * Sets the agent type and the standard JAX-WS properties of nativeSoapCtx into wsmMessageCtx.
     * @param nativeSoapCtx
     * @param wsmMessageCtx
     * @param agentType
     */
    public void setWsmPropertiesFromSOAPMessageContext(SOAPMessageContext nativeSoapCtx,
        WSMMessageContext wsmMessageCtx,
        IMessageContext.AgentTypeEnum agentType) {
        // The agent type comes from the initialization context and is null if the platform never
        // set one.
        wsmMessageCtx.setAgentType(agentType);
        for (String name : STANDARD_PROPERTIES) {
            // Keys the runtime has not set are skipped, so wsmMessageCtx holds only the ones
            // present. getProperty gives null for the rest.
            if (nativeSoapCtx.containsKey(name)) {
                wsmMessageCtx.setProperty(name, nativeSoapCtx.get(name));
            }
        }
    }

    /**
     * Sets the current SOAP message into wsmMessageCtx.
     * @param soapMessageContext
     * @param wsmMessageCtx
     * @throws WSMException
     */
    public void setWSMRuntimeProperties(SOAPMessageContext soapMessageContext,
                                        WSMMessageContext wsmMessageCtx) throws WSMException {
        // The key is the class name of javax.xml.soap.SOAPMessage.
        wsmMessageCtx.setProperty(SOAPMessage.class.getName(), soapMessageContext.getMessage());
    }

    /**
     * @return the domain name, the JVM property oracle.wsm.domain.name
     */
    protected String getDomainName() {
        // System.getProperty gives null when the JVM property is not set. The same holds for the
        // server and application names below.
        return System.getProperty("oracle.wsm.domain.name");
    }

    /**
     * @return the server name, the JVM property oracle.wsm.server.name
     */
    protected String getServerName() {
        return System.getProperty("oracle.wsm.server.name");
    }

    /**
     * @return the application name, the JVM property oracle.wsm.application.name
     */
    protected String getApplicationName() {
        return System.getProperty("oracle.wsm.application.name");
    }

    /**
     * @param qname
     * @return the namespace URI of qname
     */
    protected String getNameSpaceUri(QName qname) {
        // qname must not be null.
        return qname.getNamespaceURI();
    }

    /**
     * @param namespace
     * @param service
     * @param port
     * @return the WSDL 1.1 port designator <code>namespace#wsdl11.port(service/port)</code>
     */
    protected String getBindingID(String namespace, String service, String port) {
        return namespace + "#wsdl11.port(" + service + "/" + port + ")";
    }
}
