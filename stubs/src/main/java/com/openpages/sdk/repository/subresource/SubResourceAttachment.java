// Stand-in for the platform's SubResourceAttachment (skeleton: members to be written from the callers).
package com.openpages.sdk.repository.subresource;

public class SubResourceAttachment {
}
