package com.minozo.appsec.actrl;

import com.minozo.appsec.actrl.exception.InvalidCredentialException;

import java.io.Serializable;

/**
 * Abstract class to represent a user credential in the access control tool. The credential is owned by
 * a user (identified by a string). Credential, contains a password but can be any user credential, such
 * as a biometric credential.
 * 
 * <p>
 * Each <code>Credential</code> should have an identifier, which includes a user identifier.
 * </p>
 * 
 */
public abstract class Credential implements Serializable {
    //***** Variables **********************************************
    private String identifier;
    /**
     * Never null once constructed. Serializing this object fails if the stored credential is not
     * itself Serializable.
     */
    private Object credential;

    //***** Methods and Constructors *******************************
    /**
     * Main constructor. May be used to create a credential with a valid credential value. <code>validateCredential()</code> 
     * is overwritten by inheriting classes to be able to validate the credential value before being set. If validation
     * fails, the <code>Credential</code> is not created and instead an <code>InvalidCredentialException</code> is thrown to signal
     * the object client about the problem.
     * 
     * @param identifier		identifies the credential. For a password type it is usually the user name.
     * @param credential		the credential object itself. For password credentials it is the password itself.
     * @throws InvalidCredentialException thrown when the credential is null or fails validation.
     */
    protected Credential(String identifier, Object credential) throws InvalidCredentialException {
        // The identifier is stored before any check and is never validated, so it may be null.
        this.identifier = identifier;
        if (credential == null) {
            throw new InvalidCredentialException("Credential must be an object different from null.");
        }
        // This runs inside the superclass constructor, before subclass fields are set. Overrides
        // must not read subclass instance state.
        validateCredential(credential);
        this.credential = credential;
    }

    /**
     * Returns the identifier associated with the credential.
     * 
     * @return the user name
     * 
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Updates the identifier value
     * 
     * @param identifier the identifier
     */
    protected void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Returns the credential.
     * 
     * @return the credential
     * 
     */
    public Object getCredential() {
        return this.credential;
    }

    /**
     * Updates the credential value. Null is rejected.
     * 
     * @param credential the credential
     * @throws InvalidCredentialException thrown when the credential is null.
     */
    protected void setCredential(Object credential) throws InvalidCredentialException {
        // Unlike the constructor, this does not call validateCredential; only null is rejected.
        if (credential == null) {
            throw new InvalidCredentialException("Credential must be an obejct different from null.");
        }
        this.credential = credential;
    }

    /**
     * Abstract method to validate the credential value passed to the <code>Credential</code> class. If the validation is ok
     * it does nothing, else it throws an <code>InvalidCredentialException</code>
     * 
     * @param credential
     *            the credential object as used in the constructor.
     * @throws InvalidCredentialException  thrown when the credential can't be created for not complying with a restriction, such as a minimum length of characters.
     */
    protected abstract void validateCredential(Object credential) throws InvalidCredentialException;
}
