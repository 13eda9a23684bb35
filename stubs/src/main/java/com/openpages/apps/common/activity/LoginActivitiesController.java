// Stand-in for the platform's LoginActivitiesController (skeleton: members to be written from the callers).
package com.openpages.apps.common.activity;

public class LoginActivitiesController {
}
