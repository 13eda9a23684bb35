// Stand-in for the platform's signature creation options.
package com.openpages.apps.service.signature;

import com.openpages.apps.service.object.CreateObjectOptions;

public class CreateSignatureOptions extends CreateObjectOptions {
}
