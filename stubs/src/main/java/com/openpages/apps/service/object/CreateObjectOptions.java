// Stand-in for the platform's CreateObjectOptions (skeleton: members to be written from the callers).
package com.openpages.apps.service.object;

public class CreateObjectOptions {
}
