/*
 * Stand-in for the ClearTrust runtime API, which can't be had here (see README.md).
 */
package sirrus.runtime;

/**
 * A failure of the runtime API or of its servers.
 */
public class RuntimeAPIException extends Exception {

    private static final long serialVersionUID = 1L;

    public RuntimeAPIException(String message) {
        super(message);
    }
}
