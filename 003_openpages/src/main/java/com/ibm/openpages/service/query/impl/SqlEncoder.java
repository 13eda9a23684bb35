/*
 * Escapes values for SQL string literals through ESAPI's encodeForSQL. It uses the DB2 codec when
 * built for DB2 and the Oracle codec for any other database type, null included.
 */
package com.ibm.openpages.service.query.impl;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.codecs.Codec;
import org.owasp.esapi.codecs.DB2Codec;
import org.owasp.esapi.codecs.OracleCodec;

public class SqlEncoder {

    private Codec currentCodec;
    
    public SqlEncoder(DatabaseType databaseType){
        if (DatabaseType.DB2.equals(databaseType)) {
            this.currentCodec = new DB2Codec();
        } else {
            this.currentCodec = new OracleCodec();
        }
    }

    public String encode(String parameter){
        return ESAPI.encoder().encodeForSQL(currentCodec, parameter);
    }

    public Codec getCurrentCodec() {
        return currentCodec;
    }   
}
