// Stand-in for the platform's ReportService_PortType (skeleton: members to be written from the callers).
package com.cognos.developer.schemas.bibus._3;

public class ReportService_PortType {
}
