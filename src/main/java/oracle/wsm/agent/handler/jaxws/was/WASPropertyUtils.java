/*
 * Adapts the generic WSM property utilities to an Axis2-based JAX-WS runtime by reaching runtime
 * objects through reflection. Each lookup starts from the MEP context stored in the
 * SOAPMessageContext. From there it walks to the endpoint description for service and port QNames,
 * to the request message context for the server/client flag and the STS policy list, and to the
 * service description for the WSDL definition. readInitializationConfiguration uses these to set
 * the agent type, service QName and resource pattern, while setWSMRuntimeProperties adds the port
 * name, binding id and WSDL definition for each message. Reflection failures are wrapped in a
 * WSMException with code WSM-07604.
 */
package oracle.wsm.agent.handler.jaxws.was;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import oracle.wsm.agent.handler.jaxws.WSMPropertyUtils;
import oracle.wsm.common.platformsupport.logging.PlatformSupportMessageLogger;
import oracle.wsm.common.sdk.IMessageContext;
import oracle.wsm.common.sdk.WSMException;
import oracle.wsm.common.sdk.WSMInitializationContext;
import oracle.wsm.common.sdk.WSMMessageContext;
import oracle.wsm.policy.util.ResourcePattern;

/**
 * <code>WASPropertyUtils</code> is a utility class for WAS specific support.
 * The "WSM Agent handler" uses APIs to get/set properties
 * from/to the <code>javax.xml.ws.handler.soap.SOAPMessageContext</code> and
 * configuration.
 * 
 */

public class WASPropertyUtils extends WSMPropertyUtils
{
    /**
     * Value written into the PLATFORM term of every resource pattern built here.
     */
    private static final String WAS_PLATFORM = "WAS"; 
    private static final String CLASSNAME = WASPropertyUtils.class.getName();
    private static final Logger TRACE = Logger.getLogger(CLASSNAME);

    /**
     * <p>
     * Reads WSMAgent initialization parameters.  These parameters are used by all agent pipeline.  
     * 
     * @param wsmInitializationCtx WSMInitializationContext
     * @param nativeSoapCtx SOAPMessageContext
     * @throws WSMException
     */
    @Override
    public void readInitializationConfiguration(WSMInitializationContext wsmInitializationCtx, 
                                                SOAPMessageContext nativeSoapCtx) 
        throws WSMException {
        // The MEP context is the root of every later lookup, so it is fetched first; the request
        // message context derived from it decides whether this agent runs on the service side or
        // the client side.
        Object mepContext = getMEPContext(nativeSoapCtx);
        Object msgcontext = getRequestMsgContext(mepContext);
        boolean isServer = isServer(msgcontext);       
        ResourcePattern resourcePattern=null;   
        
        if (isServer) {
            wsmInitializationCtx.setAgentType(IMessageContext.AgentTypeEnum.service);
            resourcePattern = getResourcePatternForAppliesToWSService(mepContext, nativeSoapCtx);              
        } else {
            wsmInitializationCtx.setAgentType(IMessageContext.AgentTypeEnum.client);
            // Only the client side copies the STS policy list from the request message context
            // into the initialization context, as policy references.
            setSTSPolicyList(wsmInitializationCtx, msgcontext);
            resourcePattern = getResourcePatternForAppliesToWSClient(mepContext, nativeSoapCtx);
        }
        TRACE.log(Level.FINE, "Setting following ResourcePattern to  WSMInitializationContext" + resourcePattern);
        wsmInitializationCtx.setServiceQName(getServiceQName(mepContext));
        wsmInitializationCtx.setResourcePattern(resourcePattern);
        // The topology root is taken from the pattern set on the line above, so the pattern must
        // be built before this step.
        wsmInitializationCtx.setTopologyRoot(resourcePattern.getResourcePattern());

    }
       
    
    /**
     * This method will call isServer method using reflection
     * the method which will return true if current request's message 
     * context is from server. 
     * @param msgcontext
     * @return
     * @throws WSMException
     */
    private boolean isServer(Object msgcontext) throws WSMException {
        Method isServerMethod = null;
        boolean isServer = false;
        try {
            // Looks up a public no-argument isServer on the runtime class of the request message
            // context and unboxes its Boolean result; an exception thrown inside isServer is
            // unwrapped, so the WSMException carries that exception rather than the reflection
            // wrapper.
            isServerMethod = msgcontext.getClass().getMethod("isServer");
            isServer = (Boolean)isServerMethod.invoke(msgcontext);
        } catch (SecurityException e) {
            throw new WSMException("WSM-07604", e);
        } catch (NoSuchMethodException e) {
           throw new WSMException("WSM-07604", e);
        } catch (IllegalAccessException e) {
            throw new WSMException("WSM-07604", e);
        } catch (InvocationTargetException e) {
            throw new WSMException("WSM-07604", e.getTargetException());
        }
        return isServer;
    }
    
    /**
     * This method will call "getProperty" method using reflection
     * to get the value of "STS_POLICY_LIST" and set it in wsmInitializationCtx.
     * Only used for the client.
     * @param wsmInitializationCtx
     * @param msgcontext
     * @throws WSMException
     */
    
    private void setSTSPolicyList(WSMInitializationContext wsmInitializationCtx, 
                                    Object msgcontext) throws WSMException {
       try {
           Class[] par = new Class[1];
           par[0] = String.class;
           // getProperty(String) is resolved on the runtime class of the message context and
           // called with the key STS_POLICY_LIST.
           Method propertyMethod = msgcontext.getClass().getMethod("getProperty",par);
           Object[] arglist = new Object[1];
           arglist[0] = "STS_POLICY_LIST";
           Object retobj = propertyMethod.invoke(msgcontext, arglist); 
           // The value is cast to List<String>; a null property value passes the cast and reaches
           // setPolicyReferences as null.
           wsmInitializationCtx.setPolicyReferences((List<String>)retobj);
       }catch (SecurityException e) {
           throw new WSMException("WSM-07604", e);
       } catch (NoSuchMethodException e) {
          throw new WSMException("WSM-07604", e);
       } catch (IllegalAccessException e) {
           throw new WSMException("WSM-07604", e);
       } catch (InvocationTargetException e) {
           throw new WSMException("WSM-07604", e.getTargetException());
       }
    }
    /**
     * This will get the ServiceQName using the method getServiceQName
     * @param mepContext
     * @return QName of the service.
     * @throws WSMException
     */
    
    private QName getServiceQName(Object mepContext) throws WSMException {
        Object endPointDescObj;
        Method getServiceQNameMethod;
        QName serviceQName = null;
        try {
            // Takes two reflective hops: getEndpointDesc on the MEP context, then getServiceQName
            // on the returned endpoint description. getPortQName and getWsdlDefinition repeat the
            // same first hop, and each call reflects afresh with nothing cached.
            Method getEndPointDescMethod = mepContext.getClass().getMethod("getEndpointDesc");
            endPointDescObj = getEndPointDescMethod.invoke(mepContext);   
            getServiceQNameMethod = endPointDescObj.getClass().getMethod("getServiceQName");
            serviceQName = (QName)getServiceQNameMethod.invoke(endPointDescObj);
        } catch (NoSuchMethodException e) {
            throw new WSMException("WSM-07604", e);
        } catch (IllegalAccessException e) {
            throw new WSMException("WSM-07604", e);
        } catch (InvocationTargetException e) {
            throw new WSMException("WSM-07604", e.getTargetException());
        }
        return serviceQName;
    }

    /**
     * This mehtod will set properties from nativeSoapCtx to wsmMessageCtx.
     * @param nativeSoapCtx
     * @param wsmMessageCtx
     * @param agentType
     */
    @Override
    public void setWsmPropertiesFromSOAPMessageContext(SOAPMessageContext nativeSoapCtx, 
        WSMMessageContext wsmMessageCtx,
        IMessageContext.AgentTypeEnum agentType) {
        
        // Delegates unchanged to the inherited implementation.
        super.setWsmPropertiesFromSOAPMessageContext(nativeSoapCtx,wsmMessageCtx,agentType);
    }


    /**
     * This method will get and set dynamic runtime properties into WSMMessageContext.
     * @param soapMessageContext
     * @param wsmMessageCtx
     * @throws WSMException
     */
    @Override
    public void setWSMRuntimeProperties(SOAPMessageContext soapMessageContext,
                              WSMMessageContext wsmMessageCtx) throws WSMException {
       
        // Inherited runtime properties are set before the platform-specific ones below.
        super.setWSMRuntimeProperties(soapMessageContext, wsmMessageCtx);
        Object mepContext = getMEPContext(soapMessageContext);       
        QName portQName = getPortQName(mepContext);
        String portName  = null;
        // The port name property is set even when the endpoint description has no port QName; in
        // that case its value is null.
        if( null != portQName ){
            portName = portQName.getLocalPart();
        }
        wsmMessageCtx.setProperty("oracle.integration.platform.portName", portName);
        
        // now set the bindingId
        String bindingId = getBindingId(mepContext);
        wsmMessageCtx.setProperty("oracle.integration.platform.bndingID", bindingId);
        
        // now set the Wsdl definition
        Definition wsdlDefinition = getWsdlDefinition(mepContext);
        // Unlike the port name and binding id, the WSDL definition property is set only when a
        // definition is found.
        if (null != wsdlDefinition) {
            wsmMessageCtx.setProperty("oracle.webservices.wsdldefinition", wsdlDefinition);
        }
        
    }
    
    /**
     * This mehtod will return wsdl definition object
     * @param mepContext
     * @return wsdl definition object
     * @throws WSMException
     */
    private static Definition getWsdlDefinition(Object mepContext) throws WSMException {       
        Definition wsdlDefinition = null;
        try {
            Method getEndPointDescMethod = mepContext.getClass().getMethod("getEndpointDesc");
            Object endPointDescObj = getEndPointDescMethod.invoke(mepContext);                  
            Method getServiceDescMethod =  endPointDescObj.getClass().getMethod("getServiceDescription");
            Object serviceDescObj = getServiceDescMethod.invoke(endPointDescObj);
            // Casting through the class loaded by name checks that the service description is
            // Axis2's ServiceDescriptionImpl, throwing ClassCastException otherwise. The
            // ClassNotFoundException raised when that class is not visible is wrapped below.
            // getWSDLDefinition is then resolved on the object's runtime class.
            serviceDescObj = Class.forName("org.apache.axis2.jaxws.description.impl.ServiceDescriptionImpl").cast(serviceDescObj);
            Method method = serviceDescObj.getClass().getMethod("getWSDLDefinition");
            wsdlDefinition =(Definition)method.invoke(serviceDescObj);
        } catch (NoSuchMethodException e) {
            throw new WSMException("WSM-07604", e);
        } catch (IllegalAccessException e) {
            throw new WSMException("WSM-07604", e);
        } catch (InvocationTargetException e) {
            throw new WSMException("WSM-07604", e.getTargetException());
        } catch(ClassNotFoundException e ){
            throw new WSMException("WSM-07604", e);
        }
        return wsdlDefinition;
    }     
    
    
    /**
     * For the WAS platform
     * @param mepContext
     * @return the binding id
     * @throws WSMException
     */
    private   String  getBindingId(Object mepContext) throws WSMException{
        // Builds the binding id from the namespace URI that getNameSpaceUri derives from the
        // service QName, the service local name and the port local name. For service {urn:x}Shop
        // and port ShopPort, getBindingID receives that namespace, "Shop" and "ShopPort". A
        // missing port QName passes a null port name.
        QName serviceQName = getServiceQName(mepContext);
        String serviceName = serviceQName.getLocalPart();
        QName portQName  = getPortQName(mepContext);
        String portName  = null;
        if( null != portQName ){
            portName = portQName.getLocalPart();
        }
        String nameSpaceURI = getNameSpaceUri(serviceQName);
        return getBindingID(nameSpaceURI, serviceName, portName);
    } 
    
    /**
     * Resolves the port QName through the endpoint description; the result may be null, which
     * setWSMRuntimeProperties and getBindingId turn into a null port name.
     */
    private QName getPortQName(Object mepContext) throws WSMException {
        QName portQName = null ;
        try {
            Method getEndPointDescMethod = mepContext.getClass().getMethod("getEndpointDesc");
            Object endPointDescObj = getEndPointDescMethod.invoke(mepContext);   
            Method getPortQNameMethod = endPointDescObj.getClass().getMethod("getPortQName");
            portQName =  (QName)getPortQNameMethod.invoke(endPointDescObj);
        } catch (NoSuchMethodException e) {
            throw new WSMException("WSM-07604", e);
        } catch (IllegalAccessException e) {
            throw new WSMException("WSM-07604", e);
        } catch (InvocationTargetException e) {
            throw new WSMException("WSM-07604", e.getTargetException());
        }
        return portQName;
    }
    
    private Object getMEPContext(SOAPMessageContext soapMessageContext) throws WSMException {    
        // The MEP context is stored in the SOAPMessageContext under the Axis2 MEPContext class
        // name as key.
        Object mepContext= soapMessageContext.get("org.apache.axis2.jaxws.handler.MEPContext");
        /**
         * Need this cast to get getRequestMessageContext() method            
         */
        Class mepContextClass = null;
        try {
            mepContextClass = Class.forName("org.apache.axis2.jaxws.handler.MEPContext");
            // The cast result is not kept; the call only verifies the type. It throws
            // ClassCastException if the stored object is not an MEPContext, and a null value
            // passes through unchanged.
            mepContextClass.cast(mepContext);
        } catch (ClassNotFoundException e) {
            throw new WSMException("WSM-07604", e);
        }
        return mepContext;
       
    }
    
    private Object getRequestMsgContext(Object  mepContext) throws WSMException
    {
        Class msgContextClass = null ;
        Object msgcontext = null;
        Method getRequestMessageContextMethod = null;
        try {
            // The class is loaded before the reflective call, so a runtime without Axis2 fails
            // first with the wrapped ClassNotFoundException.
            msgContextClass = Class.forName("org.apache.axis2.jaxws.core.MessageContext");
            getRequestMessageContextMethod =
                mepContext.getClass().getMethod("getRequestMessageContext");
            msgcontext = getRequestMessageContextMethod.invoke(mepContext);
        } catch (ClassNotFoundException e) {
            throw new WSMException("WSM-07604", e);
        } catch (NoSuchMethodException e) {
            throw new WSMException("WSM-07604", e);
        } catch (IllegalAccessException e) {
            throw new WSMException("WSM-07604", e);
        } catch (InvocationTargetException e) {
            throw new WSMException("WSM-07604", e.getTargetException());
        }
        // The result is cast to the Axis2 MessageContext type, which throws ClassCastException if
        // the request context is of another type.
        return msgContextClass.cast(msgcontext);
    }     
  /**
   * Generates the resource pattern based on this mepContext and SOApMSg context passed.
   * @param mepContext
   * @param soapMsgContext
   * @return
   * @throws WSMException
   */
    private ResourcePattern getResourcePatternForAppliesToWSService( Object mepContext,
                                                                    SOAPMessageContext soapMsgContext)
        throws WSMException {
            // On the service side, the subject is a managed service port and the SERVICE term
            // holds the service's local name; for a service QName {urn:x}OrderService the term is
            // OrderService. The shared terms are added before the pattern is constructed, so the
            // map is complete when ResourcePattern reads it.
            Map <String, String> terms = new HashMap<String,String>();
            String serviceName = getServiceQName(mepContext).getLocalPart();
            terms.put(ResourcePattern.Term.SUBJECT_TYPE.toString(), ResourcePattern.SubjectType.MANAGED_SERVICE_PORT.toString());
            terms.put(ResourcePattern.Term.SERVICE.toString(),serviceName);
            setResourcePatternTerms(mepContext, soapMsgContext, terms);
            ResourcePattern resourcePattern = new ResourcePattern(terms);
            return resourcePattern;      
        }
  
    /**
    * Generates the resource pattern based on this mepContext and SOApMSg context passed.
    * @param mepContext
    * @param soapMsgContext
    * @return
    * @throws WSMException
    */
    private ResourcePattern getResourcePatternForAppliesToWSClient(Object mepContext,
                                                                    SOAPMessageContext soapMsgContext )
        throws WSMException {
            // The client side mirrors the service builder but marks a managed reference port and
            // stores the service local name under REFERENCE instead of SERVICE; the shared terms
            // are the same.
            Map <String, String> terms = new HashMap<String,String>();
            String serviceName = getServiceQName(mepContext).getLocalPart();
            terms.put(ResourcePattern.Term.SUBJECT_TYPE.toString(), ResourcePattern.SubjectType.MANAGED_REFERENCE_PORT.toString());
            terms.put(ResourcePattern.Term.REFERENCE.toString(),serviceName);
            setResourcePatternTerms(mepContext, soapMsgContext,terms);
            ResourcePattern resourcePattern = new ResourcePattern(terms);
            return resourcePattern;      
        }

    
    private void setResourcePatternTerms(Object mepContext, SOAPMessageContext soapMsgContext, 
            Map<String, String> terms) throws WSMException {
        // Adds the terms common to both sides: the fixed platform and implementation values, the
        // port local name, and the domain, server and application names from the inherited
        // getters. The module name is searched for using the application name, so
        // getApplicationName must run first.
        String portName = getPortQName(mepContext).getLocalPart();
        String domainName = getDomainName();
        String serverName = getServerName();  
        String applicationName = getApplicationName();
        String moduleName = getApplicationModuleName(applicationName);   
        terms.put(ResourcePattern.Term.PLATFORM.toString(), WAS_PLATFORM);
        terms.put(ResourcePattern.Term.IMPLEMENTATION.toString(), "WEB");
        terms.put(ResourcePattern.Term.MODULE.toString(), moduleName);     
        terms.put(ResourcePattern.Term.PORT.toString(),portName); 
        terms.put(ResourcePattern.Term.APPLICATION.toString(), applicationName);
        terms.put(ResourcePattern.Term.DOMAIN.toString(), domainName);  
        terms.put(ResourcePattern.Term.SERVER.toString(), serverName);
    }
    
    private String getApplicationModuleName(String applicationName) throws WSMException {
        String moduleName = null;
        try {
            int i = 0;
            // Starts at the thread's context class loader and climbs the parent chain, asking each
            // loader for the module name. The search stops when a name is found, when the chain
            // ends or a loader is its own parent, or after 20 loaders.
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            while (moduleName == null && i < 20) {
                moduleName = getModuleNameFromClassLoader(loader, applicationName);
                i++;
                ClassLoader parent = loader.getParent();
                if (parent == null || parent == loader) {
                    break;
                }
                loader = parent;
            }
        } finally {
            // Runs on every exit from the search: a null module name is logged as a severe failure
            // and turned into a WSMException with code WSM-17016, so a caller never receives null.
            if (null == moduleName) {
                PlatformSupportMessageLogger.severeFailureRetrievingApplicationModuleName(applicationName);
                throw new WSMException("WSM-17016");
            }
        }
        TRACE.log(Level.FINE, "module Name is" + moduleName);
        return moduleName;
    }

    private String getModuleNameFromClassLoader(ClassLoader loader, String applicationName) {
        String moduleName = null;
        // Searches the loader's toString output, line by line, for a line holding "[war:" plus the
        // application name, then takes the text between that prefix and the first ']' on the line.
        final String applicationWarModule = "[war:" + applicationName;
        String loaderString = loader.toString().trim();                  
             
        while (loaderString.startsWith("\n") && (loaderString.length() > 0)) {           
            loaderString = loaderString.substring(1).trim();             
        }
      
        final String[] loaderStringLines = loaderString.split("\n");
        for (String loaderStringLine : loaderStringLines) {
            loaderStringLine = loaderStringLine.trim();
            final int warModulePosition = loaderStringLine.indexOf(applicationWarModule);
            final int closingBracketPosition = loaderStringLine.indexOf(']');
            if (warModulePosition >= 0 && closingBracketPosition >= 0) {
                // found, construct the module name and return
                final int moduleNameIndex = warModulePosition + applicationWarModule.length() + 1;                
                moduleName = loaderStringLine.substring(moduleNameIndex, closingBracketPosition);
                if (null != moduleName) {
                    break;
                }
            }
        }
        // Returns null when no line matches, which lets getApplicationModuleName move on to the
        // parent loader.
        return moduleName;
    }
}
