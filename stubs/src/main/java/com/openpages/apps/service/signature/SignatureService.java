// Stand-in for the platform's SignatureService (skeleton: members to be written from the callers).
package com.openpages.apps.service.signature;

public class SignatureService {
}
