// Stand-in for the platform's ProfileUtil (skeleton: members to be written from the callers).
package com.openpages.aurora.service.repository.profile;

public class ProfileUtil {
}
