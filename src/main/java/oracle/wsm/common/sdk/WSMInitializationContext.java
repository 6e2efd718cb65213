package oracle.wsm.common.sdk;

import java.util.List;

import javax.xml.namespace.QName;

import oracle.wsm.policy.util.ResourcePattern;

/**
 * <code>WSMInitializationContext</code> holds what the agent reads once for
 * a service or reference: its agent type, policy references, service QName,
 * resource pattern and topology root.
 */
public class WSMInitializationContext
{
    /**
     * One instance is shared by every message of a handler and put on each message context.
     * Changing it after the first message therefore affects all later ones.
     */
    private IMessageContext.AgentTypeEnum agentType;
    /**
     * No copy is made: the getter returns the list the setter was given, so later changes to that
     * list show here. It may be null.
     */
    private List<String> policyReferences;
    private QName serviceQName;
    private ResourcePattern resourcePattern;
    private String topologyRoot;

    /**
     * @return the agent type
     */
    public IMessageContext.AgentTypeEnum getAgentType() {
        return agentType;
    }

    /**
     * @param agentType the agent type
     */
    public void setAgentType(IMessageContext.AgentTypeEnum agentType) {
        this.agentType = agentType;
    }

    /**
     * @return the policy references
     */
    public List<String> getPolicyReferences() {
        return policyReferences;
    }

    /**
     * @param policyReferences the policy references
     */
    public void setPolicyReferences(List<String> policyReferences) {
        this.policyReferences = policyReferences;
    }

    /**
     * @return the service QName
     */
    public QName getServiceQName() {
        return serviceQName;
    }

    /**
     * @param serviceQName the service QName
     */
    public void setServiceQName(QName serviceQName) {
        this.serviceQName = serviceQName;
    }

    /**
     * @return the resource pattern
     */
    public ResourcePattern getResourcePattern() {
        return resourcePattern;
    }

    /**
     * @param resourcePattern the resource pattern
     */
    public void setResourcePattern(ResourcePattern resourcePattern) {
        this.resourcePattern = resourcePattern;
    }

    /**
     * @return the topology root
     */
    public String getTopologyRoot() {
        return topologyRoot;
    }

    /**
     * @param topologyRoot the topology root
     */
    public void setTopologyRoot(String topologyRoot) {
        this.topologyRoot = topologyRoot;
    }
}
