// Stand-in for the platform's AbstractService: the base of the session beans (called through ServiceDelegateFactory).
package com.openpages.aurora.service.framework;

import java.io.Serializable;

public abstract class AbstractService implements Service, Serializable {
}
