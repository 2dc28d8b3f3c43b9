package com.minozo.appsec.actrl;

/**
 * Defines a target resource and a unique name associated with the resource.
 * 
 */
public class Resource {
    //***** Variables **********************************************
    private String target = null;
    /**
     * Only this package and subclasses can create instances, since the constructor is protected.
     */
    private String name = null;

    //***** Methods and Constructors *******************************
    /**
     * Builds a <code>Resource</code> object based on the input
     * 
     * @param identifier
     *            The target resource
     * @param name
     *            The resource name that uniquely identifies it
     * 
     */
    protected Resource(String identifier, String name) {
        // The first argument becomes target and the second becomes name; neither is null-checked.
        this.target = identifier;
        this.name = name;
    }

    /**
     * Returns the target Uri corresponding to the <code>Resource</code>
     * 
     * @return The target Uri representing the <code>Resource</code>
     */
    public String getTarget() {
        return target;
    }

    /**
     * Returns the unique name associated with the <code>Resource</code>
     * 
     * @return The unique name associated with the <code>Resource</code>
     */
    public String getName() {
        return name;
    }
}
