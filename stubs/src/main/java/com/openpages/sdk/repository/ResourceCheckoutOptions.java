// Stand-in for the platform's ResourceCheckoutOptions: what a check-out of a resource reads back.
package com.openpages.sdk.repository;

public class ResourceCheckoutOptions extends ResourceOptions {
}
