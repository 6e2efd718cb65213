package oracle.wsm.agent.handler.jaxws;

import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import oracle.wsm.common.sdk.WSMException;
import oracle.wsm.common.sdk.WSMInitializationContext;
import oracle.wsm.common.sdk.WSMMessageContext;

/**
 * <code>JAXWSWSMAgentHandler</code> is the "WSM Agent handler" that the JAX-WS
 * runtime calls for every message of a service or client. It builds the
 * agent's initialization context once and a message context for each message,
 * through the <code>WSMPropertyUtils</code> of the platform, and puts both on
 * the native context under their class names.
 */
public abstract class JAXWSWSMAgentHandler implements SOAPHandler<SOAPMessageContext>
{
    /**
     * Null until the first message; it is then built once and shared by every later message this
     * handler instance sees.
     */
    private WSMInitializationContext wsmInitializationCtx;

    /**
     * Returns the WSMPropertyUtils of the platform
     * 
     * @return the WSMPropertyUtils
     */
    public abstract WSMPropertyUtils getWSMPropertyUtils();

    /**
     * Builds the initialization context on the first message and the message
     * context of every message, and puts both on nativeSoapCtx in APPLICATION scope.
     * 
     * @param nativeSoapCtx SOAPMessageContext
     * @return true
     * @throws WebServiceException caused by the WSMException of a failure
     */
    public boolean handleMessage(SOAPMessageContext nativeSoapCtx) {
        WSMPropertyUtils propertyUtils = getWSMPropertyUtils();
        try {
            // The field is assigned only after readInitializationConfiguration returns, so a
            // failed read leaves it null and the next message tries again.
            if (wsmInitializationCtx == null) {
                WSMInitializationContext initializationCtx = new WSMInitializationContext();
                propertyUtils.readInitializationConfiguration(initializationCtx, nativeSoapCtx);
                wsmInitializationCtx = initializationCtx;
            }
            WSMMessageContext wsmMessageCtx = new WSMMessageContext();
            // This needs the initialization context first, because the agent type of each message
            // comes from it.
            propertyUtils.setWsmPropertiesFromSOAPMessageContext(nativeSoapCtx, wsmMessageCtx,
                                                                 wsmInitializationCtx.getAgentType());
            propertyUtils.setWSMRuntimeProperties(nativeSoapCtx, wsmMessageCtx);
            nativeSoapCtx.put(WSMInitializationContext.class.getName(), wsmInitializationCtx);
            // APPLICATION scope lets the endpoint and the client's response context see these
            // entries. JAX-WS keeps HANDLER-scoped properties from the application.
            nativeSoapCtx.setScope(WSMInitializationContext.class.getName(), MessageContext.Scope.APPLICATION);
            nativeSoapCtx.put(WSMMessageContext.class.getName(), wsmMessageCtx);
            nativeSoapCtx.setScope(WSMMessageContext.class.getName(), MessageContext.Scope.APPLICATION);
        } catch (WSMException e) {
            // handleMessage cannot throw the checked WSMException, so it travels to the caller as
            // the cause of a WebServiceException.
            throw new WebServiceException(e);
        }
        return true;
    }

    /**
     * @param nativeSoapCtx SOAPMessageContext
     * @return true
     */
    public boolean handleFault(SOAPMessageContext nativeSoapCtx) {
        // Faults pass through the agent untouched.
        return true;
    }

    /**
     * @param messageCtx MessageContext
     */
    public void close(MessageContext messageCtx) {
    }

    /**
     * @return null
     */
    public Set<QName> getHeaders() {
        // Null claims no SOAP headers as understood.
        return null;
    }
}
