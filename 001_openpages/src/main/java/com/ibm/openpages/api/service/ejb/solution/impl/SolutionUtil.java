/*
 * Keeps one shared Jackson ObjectMapper for solution layout content. It serializes objects to
 * compact or pretty-printed JSON and parses stored JSON back into generic objects;
 * SolutionObjectMapper calls the parser.
 */
package com.ibm.openpages.api.service.ejb.solution.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * This class is for utility methods used by the solution framework
 */
public class SolutionUtil {
    
    /**
     * Shared across all calls; Jackson's ObjectMapper is thread-safe once configured.
     */
    private static ObjectMapper mapper = new ObjectMapper();
    
    public static String writeAsJSON(Object layoutContent, boolean pretty) throws Exception
    {
        if( pretty )
        {
            return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(layoutContent);            
        }
        else
        {
            return mapper.writeValueAsString(layoutContent);
        }
    }
    
    /**
     * Reading into Object.class yields Jackson's default maps, lists, strings, numbers and
     * booleans. Any read error is wrapped with the default solution error message.
     */
    public static Object parseSolutionLayoutContent(String json) throws SolutionServiceException
    {
        if(json == null )
        {
            return null;
        }
        try {
            return mapper.readValue(json, Object.class);
        } catch (Exception e) {
            throw new SolutionServiceException(e);
        } 
    }
    
}
