/*
 * Presents an SDK enum value as an answer option, adding its score and the extra inputs an answer
 * needs; labels come from the inherited enum value code and its provider.
 */
package com.ibm.openpages.api.service.local.resource;

import com.ibm.openpages.api.resource.IEnumAnswer;
import com.ibm.openpages.api.service.local.metadata.EnumValueImpl;
import com.ibm.openpages.api.service.local.metadata.IEnumValLabelProvider;
import com.openpages.sdk.metadata.EnumVal;

import java.util.ArrayList;
import java.util.List;

public class EnumAnswerValueImpl extends EnumValueImpl implements IEnumAnswer {

	public EnumAnswerValueImpl(EnumVal enumVal, IEnumValLabelProvider labelProvider) {
		super(enumVal, labelProvider);
	}

	@Override
	public Integer getScore() {
		return this.enumVal.getScore();
	}

	@Override
	public List<String> getRequires() {
		// Builds a new list on each call, with "comment" before "attachment"; the list is empty
		// when neither flag is set.
		List<String> requires = new ArrayList<>();
		if(this.enumVal.getIsCommentRequired()) {
			requires.add("comment");
		}
		if(this.enumVal.getIsAttachmentRequired()) {
			requires.add("attachment");
		}
		return requires;
	}
}
