// Stand-in for the report server SDK's parameter value passed to a report run.
package com.cognos.developer.schemas.bibus._3;

public class ParameterValue extends BaseParameter {
}
