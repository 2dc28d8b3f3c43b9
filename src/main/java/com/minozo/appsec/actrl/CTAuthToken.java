/*
 * Credential that holds a ClearTrust token string, with an optional user name. authenticate
 * validates it, and authorize sends it as SC_TOKEN; validateCredential rejects a null or empty
 * token.
 */
package com.minozo.appsec.actrl;

import com.minozo.appsec.actrl.exception.InvalidCredentialException;

/**
 * Container for the ClearTrust authentication token.
 */
public class CTAuthToken extends Credential
{

    /**
     * Serialization version, used to check compatibility when a serialized token is read back.
     */
    private static final long serialVersionUID = 10002;

    public CTAuthToken(String tokenValue) throws InvalidCredentialException
    {
        // Builds a token with no user name, so getIdentifier returns null for it.
        super(null, tokenValue);
    }

    public CTAuthToken(String userName, String tokenValue)
            throws InvalidCredentialException
    {
        super(userName, tokenValue);
    }

    @Override
    public Object getCredential()
    {
        // Casts the stored value to String, so a stored value of any other type raises
        // ClassCastException.
        return ((String) super.getCredential());
    }

    @Override
    public void validateCredential(Object credential)
            throws InvalidCredentialException
    {
        // The cast to String happens only after the null check; a non-String value fails the cast
        // instead of being rejected as invalid.
        if (credential == null || "".equals((String) credential))
        {
            throw new InvalidCredentialException();
        }
    }

}
