// Stand-in for the report server SDK's parameter value item: base of the value kinds.
package com.cognos.developer.schemas.bibus._3;

public class ParmValueItem {
}
