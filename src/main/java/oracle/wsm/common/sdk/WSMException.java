package oracle.wsm.common.sdk;

/**
 * <code>WSMException</code> is thrown by the WSM agent when a message cannot
 * be processed. Its message is the WSM message id, e.g. <code>WSM-17016</code>.
 */
public class WSMException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param messageId the WSM message id
     */
    public WSMException(String messageId) {
        // Keep the message as the bare id. Callers find the failure by text such as "WSMException:
        // WSM-17016".
        super(messageId);
    }

    /**
     * @param messageId the WSM message id
     * @param cause the cause of the failure
     */
    public WSMException(String messageId, Throwable cause) {
        super(messageId, cause);
    }
}
