// Stand-in for the platform's JunoProvider (skeleton: members to be written from the callers).
package com.ibm.juno.server.jaxrs;

public @interface JunoProvider {
}
