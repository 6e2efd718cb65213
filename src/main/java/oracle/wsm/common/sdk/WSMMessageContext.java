package oracle.wsm.common.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * <code>WSMMessageContext</code> holds the agent type and the properties of
 * one message.
 */
public class WSMMessageContext implements IMessageContext
{
    private AgentTypeEnum agentType;
    /**
     * A new instance is made for each message. Setting a name again replaces its value, and null
     * values are allowed.
     */
    private final Map<String, Object> properties = new HashMap<String, Object>();

    /**
     * @return the agent type
     */
    public AgentTypeEnum getAgentType() {
        return agentType;
    }

    /**
     * @param agentType the agent type
     */
    public void setAgentType(AgentTypeEnum agentType) {
        this.agentType = agentType;
    }

    /**
     * @param name the property name
     * @return the property value, or null
     */
    public Object getProperty(String name) {
        // This gives null both for an absent name and for a stored null.
        return properties.get(name);
    }

    /**
     * @param name the property name
     * @param value the property value
     */
    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }
}
