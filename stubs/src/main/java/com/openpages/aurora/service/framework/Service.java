// Stand-in for the platform's Service: the contract every session bean's views extend.
package com.openpages.aurora.service.framework;

public interface Service {
}
