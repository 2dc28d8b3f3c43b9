/*
 * Resource for a ClearTrust application function: authorize sends the first constructor argument
 * as the application name and the second as the function name.
 */
package com.minozo.appsec.actrl;

/**
 * ClearTrust application function resource.
 */
public class CTApplication extends Resource
{

    public CTApplication(String identifier, String function)
    {
        super(identifier, function);
    }

}
