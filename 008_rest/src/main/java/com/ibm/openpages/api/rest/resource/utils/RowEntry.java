/*
 * Wraps one query result row as an Atom entry whose extension element holds that row's fields
 * marshalled as a RowType. getAtomEntry builds the entry metadata, then calls getExtension, which
 * calls getType, where FieldHelper fills a FieldsType from the stored row.
 */
package com.ibm.openpages.api.rest.resource.utils;

import com.ibm.openpages.api.marshalling.FieldsType;
import com.ibm.openpages.api.marshalling.RowType;
import com.ibm.openpages.api.query.IResultSetRow;
import com.ibm.openpages.api.rest.utils.Check;

import java.util.Date;
import java.util.UUID;

import javax.xml.bind.JAXBElement;

import org.apache.wink.common.model.atom.AtomEntry;
import org.apache.wink.common.model.synd.SyndEntry;
import org.apache.wink.common.model.synd.SyndText;
import org.apache.wink.server.utils.LinkBuilders;
import org.w3c.dom.Element;

public class RowEntry extends BaseEntry {
	
	private IResultSetRow row = null;
	private FieldHelper fieldHelper = null;
	
	public RowEntry(IResultSetRow row, LinkBuilders linkBuilders) {
		super(linkBuilders);
		// The checked row is kept and read again on every getType call, so each rendering reflects
		// the row as it is at that moment.
		this.row = Check.checkNotNull(row, "row cannot be null");

		fieldHelper = new FieldHelper();
	}
	
	@Override
	public AtomEntry getAtomEntry() throws Exception {
		final Date now = new Date();
		// A fresh random UUID serves as both id suffix and title, so rendering the same row twice
		// gives two entries with different ids.
		final String uuid = UUID.randomUUID().toString();
		
		SyndEntry entry = new SyndEntry();
		entry.setId("urn:com:ibm:openpages:row:" + uuid);
		entry.setTitle(new SyndText("resultset row: " +uuid));
		entry.setUpdated(now);
		entry.setPublished(now);
		
		entry.getAuthors().add(ResourceConstants.SYSTEM);

		AtomEntry atomEntry = new AtomEntry(entry);
		
		Element elem = this.getExtension();
		
		// The marshalled RowType element is attached as foreign markup of the Atom entry; without
		// it the entry carries no row data.
		atomEntry.getAny().add(elem);
		
		return atomEntry;
	}
	
	/**
	 * Fills in details to create {@link Element} representing a {@link RowType}
	 */
	@Override
	protected Element getExtension() throws Exception {
		JAXBElement<RowType> element = objectFactory.createRow(getType());
		return marshaller.marshall(element);
	}
	
	/**
	 * Fills in details to create {@link RowType}
	 */
	@Override
	public RowType getType() throws Exception {
		// create the root type
		RowType rowType = objectFactory.createRowType();
		
		// create the fields
		FieldsType fields = objectFactory.createFieldsType();
		// FieldHelper writes into the FieldsType passed to it instead of returning one, so fields
		// must be created before this call.
		fieldHelper.getFields(this.row, fields);
		rowType.setFields(fields);
		
		return rowType;
	}
}
