/*
 * Turns an SDK ObjectProfile into an InputStream holding its definition; ProfileImpl.getDefinition
 * calls it.
 */
package com.ibm.openpages.api.service.local.configuration;

import com.openpages.sdk.admin.objectprofile.ObjectProfile;

import java.io.InputStream;

public interface IProfileDefinitionGenerator {

	public abstract InputStream generate(ObjectProfile profile);

}
