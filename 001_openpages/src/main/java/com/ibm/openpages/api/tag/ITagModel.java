package com.ibm.openpages.api.tag;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.local.tag.TagModelImpl;

/**
 * This interface is the base interface for TagModel.
 * 
 */
@JsonSerialize(as = TagModelImpl.class)
@JsonDeserialize(as = TagModelImpl.class)
public interface ITagModel {
	
	/**
	 * Get tag id.
	 * @return tag id.
	 */
	public Id getId();
	
	/**
	 * Set tag id.
	 * @param id tag id.
	 */
	public void setId(Id id);
	
	/**
	 * Get tag name.
	 * @return tag name.
	 */
	public String getName();
	
	/**
	 * Set tag name.
	 * @param name tag name.
	 */
	public void setName(String name);
	
	/**
	 * Get AISrcModel.
	 * @return AISrcModel.
	 */
	public String getAiSrcModel();
	
	/**
	 * Set AISrcModel.
	 * @param aiSrcModel AISrcModel.
	 */
	public void setAiSrcModel(String aiSrcModel);
	
}
