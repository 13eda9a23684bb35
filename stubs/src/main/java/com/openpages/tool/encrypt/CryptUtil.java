// Stand-in for the platform's CryptUtil (skeleton: members to be written from the callers).
package com.openpages.tool.encrypt;

public class CryptUtil {
}
