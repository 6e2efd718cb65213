package oracle.wsm.common.sdk;

/**
 * <code>IMessageContext</code> is the agent's view of one message: its agent
 * type and the properties the agent pipeline reads.
 */
public interface IMessageContext
{
    /**
     * The side of the message exchange the agent sits on.
     */
    enum AgentTypeEnum { service, client }

    /**
     * @return the agent type
     */
    AgentTypeEnum getAgentType();

    /**
     * @param agentType the agent type
     */
    void setAgentType(AgentTypeEnum agentType);

    /**
     * @param name the property name
     * @return the property value, or null
     */
    Object getProperty(String name);

    /**
     * @param name the property name
     * @param value the property value
     */
    void setProperty(String name, Object value);
}
