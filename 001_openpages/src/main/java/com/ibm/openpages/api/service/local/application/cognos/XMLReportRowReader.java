package com.ibm.openpages.api.service.local.application.cognos;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.application.ICognosReportRow;
import com.ibm.openpages.api.application.ICognosReportRowReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Use StAX parser, to read Cognos XML. 
 * 
 * API user experience to look like a "row + column" iterator
 * 
 * Also returning the meta-data - column information.
 * 
 */
public class XMLReportRowReader implements ICognosReportRowReader {

    // Cognos XML constants
    private static final String COGNOS_XML_FAULT = "Fault";
    private static final String COGNOS_XML_VALUE = "value";
    private static final String COGNOS_XML_TYPE = "type";
    private static final String COGNOS_XML_NAME = "name";
    private static final String COGNOS_XML_ITEM = "item";
    private static final String COGNOS_XML_ROW = "row";
    private static final String COGNOS_XML_METADATA = "metadata";	
    private static final String XML_ENCODING = "UTF-8";
    
    // Instance variables
    private InputStream reportInputStream;
    private XMLStreamReader xmlStream;
    private LinkedHashMap<String, String> columnInfo;
    private XMLRowIter internalIterator;
    
    // Logger for XMLReportRowReader
    private static Logger logger = LogManager.getLogger(XMLReportRowReader.class.getName());
	
    /**
     * Provide a stream for reading.
     * 
     * @param reportInputStream
     */
    public XMLReportRowReader(InputStream reportInputStream)
    {
        this.reportInputStream = reportInputStream;
    	// Parsing starts at once: metadata and the first row are read here, so a Fault or
    	// malformed XML surfaces as an OpenPagesException from the constructor.
    	initStAXParser();
    }
    

	
	/**
	 * Advance StAX parsing to first row data, or (possibly) NULL,. 
	 * 
	 * Loop does NOT advance past first row.
	 * 
	 */
	private void initStAXParser() 
	{
		try 
		{
            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            // do not resolve DTDs or external entities from the report output
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            
            logDebug("Creating StAX XMLStreamReader for report output");
            // The byte stream is decoded as UTF-8, the encoding passed to the factory.
            xmlStream = inputFactory.createXMLStreamReader(reportInputStream, XML_ENCODING);   	
			List<String> row = null;
            
			// read through initial XML elements to get first row value and meta-data, 
			// then return and leave pointer at row element for future reading.
	        while (xmlStream.hasNext())
	        {
	            int event = xmlStream.next();
	            if (XMLStreamConstants.START_ELEMENT != event)
	            {
	                continue;
	            }
	            String elementName = xmlStream.getLocalName();
	            // Elements are matched by local name, ignoring case and any namespace prefix, here
	            // and in the parsing methods below. A Fault anywhere ahead of the first row aborts
	            // construction.
	            if (COGNOS_XML_FAULT.equalsIgnoreCase(elementName))
                {
	                // throw a new OpenPages API Exception, with contents of report as an execption message
	                throw new OpenPagesException("Cognos Report Fault was returned with output: " + readFaultText(xmlStream));
                }
	            else if (COGNOS_XML_METADATA.equalsIgnoreCase(elementName))
	            {
	            	// Metadata must come before the first row, because XMLRowIter needs a non-null
	            	// map and columnInfo is still null otherwise.
	            	columnInfo = readMetaData(xmlStream);
	            }
	            else if (COGNOS_XML_ROW.equalsIgnoreCase(elementName))
	            {
	            	// readDataRow returns an empty list, never null, for a row without value
	            	// elements, and such a row still counts as the first row.
	            	row = readDataRow(xmlStream);
	            	if (row != null)
	            	{
	            		logRowValues(row);
	            	}
	            	
	            	// leave pointer in Cognos XML, then return so first row is available for users.
	                break;
	            }
	            
	        }
	        // init internal iterator
	        internalIterator = new XMLRowIter(xmlStream, row, columnInfo);
	        // When no row was found, row is null and the iterator starts empty. Closing the StAX
	        // reader does not close reportInputStream, which stays with the caller.
	        if (!xmlStream.hasNext())
	        {
	        	xmlStream.close();
	        }
		}
        catch (XMLStreamException e)
        {
        	// Only parse errors are wrapped here; the Fault exception thrown above passes through
        	// unchanged.
        	throw new OpenPagesException("Error reading Cognos report XML ",e);
        }
	}
	
	
	/**
	 * Returns iterator, used to read rows.
	 * 
	 */
	@Override
	public Iterator<ICognosReportRow> iterator() 
	{
		// The same iterator is returned on every call, so rows can be read only once; a second
		// loop continues where the first stopped.
		return internalIterator;
	}

	
	/**
	 * Return output meta-data.
	 */
    @Override
    public Map<String, String> getOutputMetaData()
    {
        // Keys are column names in metadata order and values their declared types, possibly null.
        // The whole map is null when no metadata element came before the first row.
        return columnInfo;
    }

    
    // ----------------------------------------------------------------
    // XML parsing 
    // ----------------------------------------------------------------
	
    /*
     * <metadata>
	    <item name = "SYSNAVGUID" type= "xs:string"/>
	    <item name = "SYSOPTYPE" type = "xs:int"/>
	    .... etc
	   </metadata>
	  
	   saving name, data type
     * 
     */
    private LinkedHashMap<String, String> readMetaData(final XMLStreamReader xmlStream) throws XMLStreamException
    {
        // Insertion order keeps the column order, which becomes the positional index of row
        // values. A repeated name keeps its first position but takes the last type.
        final LinkedHashMap<String, String> columnItems = new LinkedHashMap<String, String>();
        logDebug("Reading output <metadata> element");
        while (xmlStream.hasNext())
        {
            final int event = xmlStream.next();
            if (XMLStreamConstants.START_ELEMENT == event)
            {
                String elementName = xmlStream.getLocalName();
                if (COGNOS_XML_ITEM.equalsIgnoreCase(elementName))
                {
                    String columnName = null;
                    String columnDataType = null;
                    String attrName;
                    String attrValue;
                    for (int attrIndex=0; attrIndex < xmlStream.getAttributeCount(); attrIndex++)
                    {
                        attrName = xmlStream.getAttributeLocalName(attrIndex);
                        attrValue = xmlStream.getAttributeValue(attrIndex);
                        if (COGNOS_XML_NAME.equals(attrName))
                        {
                            columnName = attrValue;
                        }
                        if (COGNOS_XML_TYPE.equals(attrName))
                        {
                            columnDataType = attrValue;
                        }                        
                    }
                    // Items without a name attribute are skipped and take no position among the
                    // columns.
                    if (columnName != null)
                    {
                        columnItems.put(columnName, columnDataType);
                        logDebug("<item> element name: " + columnName + " type: " + columnDataType);
                    }
                }
                
            }
            // Stops at the closing metadata tag; if the stream ends first, the items read so far
            // are returned.
            if (XMLStreamConstants.END_ELEMENT == event && COGNOS_XML_METADATA.equalsIgnoreCase(xmlStream.getLocalName()))   
            {
                break;
            }                       
        }
        return columnItems;
    } 
    

	/*
	 * <row> 
	 * 		<value>XtKD1DiUALuGD7S${jUAYm..Gm/Gn1mA,</value>
	 * 		<value><![CDATA[6/30/2011 2:03:15 PM]]</value>
	 * 	</row>
	 * <row>
	 * 		<value>XtKD1DiUAX4AAAEB/etQLhNP$fiuOWi./</value>
	 * 		<value><![CDATA[]]></value>
	 * 	</row>
	 * 
	 * Expect xmlStream to be location on the <row> element.
	 * When finished reading the row, return with pointer on the closing </row> element.
	 * 
	 */
	protected final static List<String> readDataRow(final XMLStreamReader xmlStream) throws XMLStreamException
	{
		// Values are collected in document order and other elements are ignored; an empty CDATA
		// value gives an empty string.
		List<String> rowValues = new ArrayList<String>();
        while (xmlStream.hasNext())
        {
            final int event = xmlStream.next();
            if (XMLStreamConstants.START_ELEMENT == event)
            {
                String elementName = xmlStream.getLocalName();
                String columnValue;
                if (COGNOS_XML_VALUE.equalsIgnoreCase(elementName))
                {
                	// get all the value elements
                	columnValue = xmlStream.getElementText();
                	// getElementText leaves the reader on the value's end tag, so the loop resumes
                	// with the next sibling. It throws if a value holds child elements.
                	rowValues.add(columnValue);
                }           
            }
            if (XMLStreamConstants.END_ELEMENT == event && COGNOS_XML_ROW.equalsIgnoreCase(xmlStream.getLocalName()))
            {
        		break; // leave stream positioned to read next row
            }
        }
		return rowValues;
	}

	
	/*
	 * Collects the text of the current element and all its descendants, leaving the
	 * pointer on the element's closing tag.
	 */
	private static String readFaultText(final XMLStreamReader xmlStream) throws XMLStreamException
	{
		StringBuilder text = new StringBuilder();
		int depth = 1;
		while (depth > 0 && xmlStream.hasNext())
		{
			final int event = xmlStream.next();
			if (XMLStreamConstants.START_ELEMENT == event)
			{
				depth++;
			}
			else if (XMLStreamConstants.END_ELEMENT == event)
			{
				depth--;
			}
			else if ((XMLStreamConstants.CHARACTERS == event || XMLStreamConstants.CDATA == event) && !xmlStream.isWhiteSpace())
			{
				text.append(xmlStream.getText());
			}
		}
		return text.toString();
	}

	private void logRowValues(List<String> rowValues)
	{
    	StringBuffer buffer = new StringBuffer();
		buffer.append("Row values: ");
    	for (String value : rowValues)
    	{
        	buffer.append("[ " + value + " ], ");
    	}
    	logDebug(buffer.toString());
	}
		
    private void logDebug(String message)
    {
        logger.debug(message);
    }	

}
