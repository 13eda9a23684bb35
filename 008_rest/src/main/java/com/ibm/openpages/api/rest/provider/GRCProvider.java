package com.ibm.openpages.api.rest.provider;

import com.ibm.juno.core.filters.XMLGregorianCalendarFilter;
import com.ibm.juno.core.html.HtmlDocSerializer;
import com.ibm.juno.core.html.HtmlParser;
import com.ibm.juno.core.jso.JavaSerializedObjectSerializer;
import com.ibm.juno.core.json.JsonParser;
import com.ibm.juno.core.json.JsonSchemaSerializer;
import com.ibm.juno.core.json.JsonSerializer;
import com.ibm.juno.core.soap.SoapXmlSerializer;
import com.ibm.juno.core.urlencoding.UrlEncodingParser;
import com.ibm.juno.core.urlencoding.UrlEncodingSerializer;
import com.ibm.juno.core.xml.XmlDocSerializer;
import com.ibm.juno.core.xml.XmlParser;
import com.ibm.juno.core.xml.XmlSchemaDocSerializer;
import com.ibm.juno.server.jaxrs.BaseProvider;
import com.ibm.juno.server.jaxrs.JunoProvider;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.ext.Provider;

/**
 * Provider class implementation for GRC SDK
 *
 * This provider supports serialization/parsing of MIME type data to/from Java objects based on the
 * constructions of the actual Java classes themselves (e.g. JavaBean's get/set methods are used to generate JSON),
 * and injects subtype metadata for the configured types.
 */

@Provider
@Produces({  "application/json", 
	     "text/json", 
	     "application/json+simple", 
	     "text/json+simple", 
	     "application/json+schema", 
	     "text/xml",
	     "text/xml+simple",
	     "text/xml+schema",
	     "text/html",
	     "application/x-www-form-urlencoded",  
	     "text/xml+soap",
	     "application/x-java-serialized-object"
	    })
@Consumes({  "application/json", 
	     "text/json", 
	     "text/xml",
	     "text/html",
	     "application/x-www-form-urlencoded",  
	    })

@JunoProvider(
		serializers={
				JsonSerializer.class,
				JsonSerializer.Simple.class,
				JsonSchemaSerializer.class,
				XmlDocSerializer.class, 
				XmlDocSerializer.Simple.class,
				XmlSchemaDocSerializer.class,
				HtmlDocSerializer.class,
				UrlEncodingSerializer.class,
				SoapXmlSerializer.class,
				JavaSerializedObjectSerializer.class
			},
		parsers={
				JsonParser.class, 
				XmlParser.class, 
				HtmlParser.class, 
				UrlEncodingParser.class
		},
		filters={
				FieldTypeBeanFilter.class,
				XMLGregorianCalendarFilter.class
		}
		
)
 

public class GRCProvider extends BaseProvider {
	
}
