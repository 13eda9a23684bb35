// Stand-in for the platform's SectionResponseSubResource (skeleton: members to be written from the callers).
package com.openpages.sdk.repository.subresource;

public class SectionResponseSubResource {
}
