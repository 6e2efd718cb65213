/*
 * Plugs the WAS-specific property utilities into the generic JAX-WS agent handler by overriding
 * its factory method; all other handler behaviour is inherited.
 */
package oracle.wsm.agent.handler.jaxws.was;

import java.util.logging.Logger;

import oracle.wsm.agent.handler.jaxws.JAXWSWSMAgentHandler;
import oracle.wsm.agent.handler.jaxws.WSMPropertyUtils;

public class WASAgentHandler extends JAXWSWSMAgentHandler
{
    private static final String CLASSNAME = WASAgentHandler.class.getName();
    private static final Logger TRACE = Logger.getLogger(CLASSNAME);

    /**
     * Returns the WSMPropertyUtils for the WAS platform
     * 
     * @return the WASPropertyUtils
     */
    @Override
    public WSMPropertyUtils getWSMPropertyUtils() {
        // A new instance is created on every call rather than cached.
        return new WASPropertyUtils();
    } 

}
