/*
 * Generates an automatic name for the given object type, optionally under a parent, and returns it
 * as a one-field JSON object, {"autoName": ...}. The name is escaped by hand because the JSON text
 * is built as a string.
 */
package com.ibm.openpages.components.rest.controller;

import com.openpages.apps.common.util.HttpContext;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.application.util.ObjectNameUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class AutoNameController extends BaseRestController {

    /**
     * No method is set in the mapping, so the endpoint answers any HTTP method.
     */
    @RequestMapping(value = "autoname/{objectTypeName}",
                    produces = "application/json; charset=UTF-8")
    @ResponseBody
    public String getObjectFieldValue(HttpServletRequest request, HttpServletResponse response
                  , @PathVariable String objectTypeName
                  , @RequestParam(value="parentName", required=false) String parentName) throws Exception
    {
      OpenpagesSession opSession = HttpContext.getOpenpagesSession(request);
      String genName = ObjectNameUtil.generateAutoName(objectTypeName, parentName, 1, opSession);

        return "{\"autoName\":\""+jsonEscape(genName)+"\"}";
    }

    private static String jsonEscape(String value)
    {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
