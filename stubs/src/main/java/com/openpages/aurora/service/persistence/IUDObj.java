// Stand-in for the platform's IUDObj (skeleton: members to be written from the callers).
package com.openpages.aurora.service.persistence;

public interface IUDObj {
}
