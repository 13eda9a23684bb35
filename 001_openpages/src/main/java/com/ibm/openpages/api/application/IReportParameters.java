package com.ibm.openpages.api.application;

import java.util.Set;

/**
*
* Represents the set of parameters of a report, accessed by parameter name.
*/
public interface IReportParameters {

   /**
    * Returns a set of the names of all parameters belonging to this object.
    * 
    * @return Set of parameter names.
    */
   public Set<String> getAllParameterNames();

   /**
    * Assigns the value for a parameter given its name.
    * 
    * @param name The name of the parameter for which to assign the value.
    * @param value The value to assign to the parameter.
    */

   public void setParameterValue(String name, String... value);

   /**
    * Returns the value of a parameter given its name.
    * 
    * @param name The name of the parameter.
    * @return the value of the parameter
    */
   public String[] getParameterValue(String name);
    
   /**
    * Returns the parameter for a given name.
    * 
    * @param name The name of the parameter.
    * @return the parameter value object, null if no parameter found defined for the given name
    */
   public IParameter getParameter(String name);
}
