package oracle.wsm.policy.util;

import java.util.Map;

/**
 * <code>ResourcePattern</code> names a policy subject by its terms, from the
 * domain down to the port, e.g.
 * <code>/DOMAIN=d/SERVER=s/.../SERVICE=svc/PORT=p</code>.
 */
public class ResourcePattern
{
    /**
     * The terms of a resource pattern, outermost first.
     */
    public enum Term { DOMAIN, SERVER, PLATFORM, APPLICATION, MODULE, IMPLEMENTATION, SUBJECT_TYPE, SERVICE, REFERENCE, PORT }

    /**
     * The kinds of policy subject.
     */
    public enum SubjectType { MANAGED_SERVICE_PORT, MANAGED_REFERENCE_PORT }

    private final String resourcePattern;

    /**
     * @param terms the values of the terms, keyed by <code>Term.toString()</code>
     */
    public ResourcePattern(Map<String, String> terms) {
        StringBuilder pattern = new StringBuilder();
        // The order of Term, not of the map, fixes the order of the string. Terms missing from the
        // map are skipped. For example, {SERVICE=svc, DOMAIN=d} gives "/DOMAIN=d/SERVICE=svc", and
        // an empty map gives "". Reordering Term changes every pattern.
        for (Term term : Term.values()) {
            if (terms.containsKey(term.toString())) {
                pattern.append('/').append(term).append('=').append(terms.get(term.toString()));
            }
        }
        resourcePattern = pattern.toString();
    }

    /**
     * @return the resource pattern string
     */
    public String getResourcePattern() {
        return resourcePattern;
    }

    /**
     * @return the resource pattern string
     */
    @Override
    public String toString() {
        return resourcePattern;
    }
}
