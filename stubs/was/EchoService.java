package was;

import javax.annotation.Resource;
import javax.jws.HandlerChain;
import javax.jws.WebService;
import javax.xml.ws.WebServiceContext;

/**
 * Stand-in for WebSphere: the sample application <code>EchoApp</code>, whose
 * web module <code>EchoWeb.war</code> declares <code>WASAgentHandler</code>
 * on its service's handler chain. This interface is the service endpoint
 * interface the client calls.
 */
@WebService(name = "EchoService", targetNamespace = "http://was/")
public interface EchoService
{
    /**
     * @param text the text to echo
     * @return the text, followed by what the service's agent handed the endpoint
     */
    String echo(String text);

    /**
     * The endpoint of the service.
     */
    @WebService(endpointInterface = "was.EchoService", targetNamespace = "http://was/", serviceName = "EchoService",
                portName = "EchoPort", wsdlLocation = "was/EchoService.wsdl")
    @HandlerChain(file = "handlers.xml")
    class Endpoint implements EchoService
    {
        @Resource
        private WebServiceContext webServiceContext;

        /**
         * @param text the text to echo
         * @return the text, followed by what the service's agent handed the endpoint
         */
        public String echo(String text) {
            return text + " " + WebSphereStandIn.describe(webServiceContext.getMessageContext());
        }
    }
}
