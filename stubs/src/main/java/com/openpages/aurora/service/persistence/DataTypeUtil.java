// Stand-in for the platform's DataTypeUtil (skeleton: members to be written from the callers).
package com.openpages.aurora.service.persistence;

public class DataTypeUtil {
}
