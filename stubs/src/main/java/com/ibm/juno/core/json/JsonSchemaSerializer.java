// Stand-in for the platform's JsonSchemaSerializer (skeleton: members to be written from the callers).
package com.ibm.juno.core.json;

public class JsonSchemaSerializer {
}
