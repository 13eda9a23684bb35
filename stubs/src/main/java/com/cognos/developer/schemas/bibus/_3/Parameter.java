// Stand-in for the report server SDK's declared report parameter.
package com.cognos.developer.schemas.bibus._3;

public class Parameter extends BaseParameter {
}
