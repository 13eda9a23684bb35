/*
 * Accepts a POST whose JSON body describes an object manager run and decrypts the supplied user
 * name and password with CryptUtil. It passes these values and the remaining fields to
 * ObjectManagerRemoteLogic.invokeObjectManagerImpl. The string that call returns comes back as the
 * "logURI" field of a JSON map. Any failure is printed and rethrown as an IllegalStateException.
 */
package com.ibm.openpages.api.rest.resource;

import com.ibm.json.java.JSONObject;
import com.ibm.juno.core.ObjectMap;
import com.openpages.apps.common.tools.ObjectManager.ObjectManagerRemoteLogic;
import com.openpages.tool.encrypt.CryptUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.wink.common.annotations.Workspace;
import org.apache.wink.server.utils.LinkBuilders;

@Workspace(workspaceTitle = "OpenPages", collectionTitle = "objectmanager")
@Path("/objectmanager")
public class ObjectManagerResource extends BaseResource {

    public ObjectManagerResource() {
        super();
    }

    /**
     * All six inputs are read from the JSON body and cast to String, so a field of another JSON
     * type fails the cast and ends in the catch below.
     */
    @POST
    @Produces(value = (MediaType.APPLICATION_JSON))
    @Consumes(value = (MediaType.APPLICATION_JSON))
    @Path("{operation}")

    public ObjectMap invokeObjectManagerOperation(@Context HttpServletRequest request,
            @Context HttpServletResponse response, @Context LinkBuilders linkBuilders,
            @PathParam("operation") String oper, JSONObject propertiesJSON) {

        String logURIStr = null;
        ObjectMap returnMap = new ObjectMap();
        try {

            // First we parse the JSON object that was submitted.

            String operation = (String) propertiesJSON.get("operation");
            String encryptedUserName = (String) propertiesJSON.get("userName");
            String encryptedPassword = (String) propertiesJSON.get("password");
            String configLabel = (String) propertiesJSON.get("configLabel");
            String configFolderPath = (String) propertiesJSON.get("configFolderPath");
            String objectManagerPropsString = (String) propertiesJSON.get("objectManagerProps");

            // unencrypt the user name and password
            String userName = CryptUtil.decrypt(encryptedUserName);
            String password = CryptUtil.decrypt(encryptedPassword);

            logURIStr = ObjectManagerRemoteLogic.invokeObjectManagerImpl(operation, userName, password,
                    configFolderPath, configLabel, objectManagerPropsString);

            // The response map holds a single key, whose value is the string returned by the call.
            returnMap.put("logURI", logURIStr);
            return returnMap;
        } catch (Throwable e) {
            e.printStackTrace();
            throw new IllegalStateException("Error while trying to invoke remote configuration manager", e);
        }

    }

}
