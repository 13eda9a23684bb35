package com.ibm.openpages.api.service.local.application.cognos;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.application.ICognosReportRow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.NoSuchElementException;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Represents an iterator, used in a Java foreach loop.
 * 
 * Returns rows from Cognos output until no rows are left to read.
 *
 */
public class XMLRowIter implements Iterator<ICognosReportRow> {

	private XMLStreamReader xmlStreamReader;
	private boolean isNextRowAvailable;
	private List<String> nextRow;
	private List<String> columnNames;
	private List<String> dataTypes;	
    // Logger for XML row iterator
    private static Logger logger = LogManager.getLogger(XMLRowIter.class.getName());

	
	/**
	 * For the iterator to be ready for first row.
	 * 
	 * @param xmlStreamReader Non-null, open StAX parser.
	 * @param firstRow Set if available, null if not available.
	 * @param columnInfos column name and type as pre-read by the row reader. 
	 * not null.
	 */
	public XMLRowIter(XMLStreamReader xmlStreamReader, List<String> firstRow, LinkedHashMap<String, String> columnInfos)
	{
		// A null firstRow marks a report without rows, so hasNext is false from the start.
		this.xmlStreamReader = xmlStreamReader;
		isNextRowAvailable = true;
		nextRow = firstRow;
		if (firstRow == null)
		{
			isNextRowAvailable = false;
		}
		
		// Both lists come from the same map, so index i in each names the same column; every row
		// built by this iterator shares these two lists.
		columnNames = new ArrayList<String>(columnInfos.keySet());
		dataTypes =  new ArrayList<String>(columnInfos.values());
		
		
	}
	
	@Override
	public void remove() {
		throw new UnsupportedOperationException("Iterator is read-only");
	}

	
	@Override
	public ICognosReportRow next() {
		
		ICognosReportRow row = null;
		
		// return the nextRow, and advance the reader for the next value.
		if (!isNextRowAvailable)
		{
			throw new NoSuchElementException("No more rows available to read from the Iterator");
		}
		// The row is built from values already read; the read-ahead that follows lets hasNext
		// answer without parsing.
		row = new XMLReportRow(columnNames, dataTypes, nextRow);
		
		
		try {
			// A parse error in the read-ahead is thrown from this call, not from the later call
			// that would have returned the failed row.
			advanceStreamNextRow();
			if (nextRow == null)
			{
				isNextRowAvailable = false;
			}
		} catch (XMLStreamException e) {
				throw new OpenPagesException("Error reading Cognos report XML ",e);
		}
		
		return row;
	}

	
	@Override
	public boolean hasNext() {
		// Depends only on the read-ahead state and never touches the stream.
		return isNextRowAvailable;
	}


	
	
	
	/**
	 * Advances the xml stream to the next <row> element and reads its values;
	 * nextRow stays null when the end of the data is reached.
	 * @throws XMLStreamException 
	 */
	private void advanceStreamNextRow() throws XMLStreamException
	{
		// Cleared first so that reaching the end of the data or of the stream without another row
		// leaves null.
		nextRow = null;
	    while (xmlStreamReader.hasNext())
        {
            final int event = xmlStreamReader.next();
            if (XMLStreamConstants.START_ELEMENT == event)
            {
                String elementName = xmlStreamReader.getLocalName();
                // Matched by local name ignoring case, as in XMLReportRowReader.
                if ("row".equalsIgnoreCase(elementName))
                {
                	// get all the value elements
                	// re-use the static method from XMLReportRowReader
                	nextRow = XMLReportRowReader.readDataRow(xmlStreamReader);
                	break;
                }           
            }
            // still need to break when we get the end of the data - in the case that the last <row> of data is empty
            // we reach </data> without ever reaching another <row> - now we exit the loop and return a null value
            if (XMLStreamConstants.END_ELEMENT == event && "data".equalsIgnoreCase(xmlStreamReader.getLocalName()))
            {
        		break; // end of the data, no more rows
            }
        }
	    if (nextRow == null)
		{
			isNextRowAvailable = false;
		}
	    else if (nextRow != null)
	    {
	    	logRowValues(nextRow);
	    }
		// Closing the StAX reader does not close the underlying input stream.
		if (nextRow == null || !xmlStreamReader.hasNext())
		{
			xmlStreamReader.close();
		}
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
