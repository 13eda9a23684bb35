// Stand-in for the platform's SimpleParmValueItem (skeleton: members to be written from the callers).
package com.cognos.developer.schemas.bibus._3;

public class SimpleParmValueItem {
}
