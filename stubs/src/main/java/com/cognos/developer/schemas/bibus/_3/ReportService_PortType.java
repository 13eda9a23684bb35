// Stand-in for the report server SDK's report service port (the report server is not rebuilt).
package com.cognos.developer.schemas.bibus._3;

public interface ReportService_PortType {

    AsynchReply getParameters(SearchPathSingleObject reportPath, ParameterValue[] parameterValues, Option[] options)
            throws java.rmi.RemoteException;
}
