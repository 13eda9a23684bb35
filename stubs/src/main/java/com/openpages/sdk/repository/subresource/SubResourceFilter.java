// Stand-in for the platform's sub-resource filter: decides which sub-resources a read returns.
package com.openpages.sdk.repository.subresource;

import java.io.Serializable;

public interface SubResourceFilter extends Serializable {

    boolean accept(AbstractSubResource subResource);
}
