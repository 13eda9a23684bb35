// Stand-in for the outside serializer library's JsonSchemaSerializer: named by a @JunoProvider; this format is not rebuilt, so BaseProvider leaves it to other providers.
package com.ibm.juno.core.json;

public class JsonSchemaSerializer {
}
