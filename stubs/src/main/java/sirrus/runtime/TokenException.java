/*
 * Stand-in for the ClearTrust runtime API, which can't be had here (see README.md).
 */
package sirrus.runtime;

/**
 * A token the server does not know.
 */
public class TokenException extends RuntimeAPIException {

    private static final long serialVersionUID = 1L;

    public TokenException(String message) {
        super(message);
    }
}
