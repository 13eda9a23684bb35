// Stand-in for the platform's CreateSignatureOptions (skeleton: members to be written from the callers).
package com.openpages.apps.service.signature;

public class CreateSignatureOptions {
}
