// Stand-in for the report server SDK's run option.
package com.cognos.developer.schemas.bibus._3;

public class Option {
}
