package com.ibm.openpages.components.common.util;

import java.net.URL;

/**
 * Utilities for working with the class loader and resources in the classpath.
 */
public class ClasspathUtil
{
    /**
     * Return the file path for a given classpath resource.
     */
    public String getFileLocation(String classpathResource)
    {
        // Resources are looked up through this class's own loader, so only entries visible to that
        // loader are found.
        ClassLoader loader = getClass().getClassLoader();
        URL url = loader.getResource(classpathResource);
        if(url==null)
        {
            return null;
        }

        String fileName = url.getFile();
        // Returns null when the resource is absent or its URL has no file part.
        if(fileName==null||fileName.length()==0)
        {
            return null;
        }
        else if(fileName.charAt(0)=='/'&&fileName.length()>2&&fileName.charAt(2)==':')
        {
            /*
             * Windows file paths come like "/C:/path/to/app-config.xml" and have the first character removed.
             */
            fileName = fileName.substring(1);
        }

        return fileName;
    }
}
