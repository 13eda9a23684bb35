// Stand-in for the platform's BaseProvider (skeleton: members to be written from the callers).
package com.ibm.juno.server.jaxrs;

public class BaseProvider {
}
