// Stand-in for the platform web layer's configuration validator: checks a configuration and lists its issues.
package com.openpages.apps.common;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.openpages.sdk.admin.configuration.ConfigIssue;
import com.openpages.sdk.admin.configuration.IConfig;

public interface IConfigValidator {

    List<ConfigIssue> validate(HttpServletRequest request, IServiceHelper serviceHelper, IConfig config) throws Exception;
}
