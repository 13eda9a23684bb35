// Stand-in for the report server SDK's content manager port (the report server is not rebuilt).
package com.cognos.developer.schemas.bibus._3;

public interface ContentManagerService_PortType {
}
