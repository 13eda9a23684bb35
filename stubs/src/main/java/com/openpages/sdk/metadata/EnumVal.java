// Stand-in for the platform's enumeration value: a name and an integer value, with its label and answer settings.
package com.openpages.sdk.metadata;

import com.openpages.sdk.common.ObjectId;

import java.io.Serializable;

public class EnumVal implements Serializable {

    private EnumValId enumValId;
    private String name;
    private Integer value;
    private String label;
    private String description;
    private boolean hidden;
    private EnumValId parentEnumValId;
    private String parentEnumValName;
    private Integer score;
    private boolean commentRequired;
    private boolean attachmentRequired;
    private int objectOrder;

    public EnumVal(String name, int value) {
        this.enumValId = new EnumValId(ObjectId.next());
        this.name = name;
        this.value = value;
    }

    public EnumValId getEnumValId() {
        return enumValId;
    }

    /** The same id as getEnumValId, as a plain object id. */
    public ObjectId getId() {
        return enumValId;
    }

    public String getName() {
        return name;
    }

    public Integer getValue() {
        return value;
    }

    /** The label of the value; its name where the seed gives none. */
    public String getLocalizedLabel() {
        return label != null ? label : name;
    }

    void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean getIsHidden() {
        return hidden;
    }

    public void setIsHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public EnumValId getParentEnumValId() {
        return parentEnumValId;
    }

    /** The same id as getParentEnumValId, as a plain object id. */
    public ObjectId getParentId() {
        return parentEnumValId;
    }

    public String getParentEnumValName() {
        return parentEnumValName;
    }

    void setParent(EnumVal parent) {
        this.parentEnumValId = parent.getEnumValId();
        this.parentEnumValName = parent.getName();
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public boolean getIsCommentRequired() {
        return commentRequired;
    }

    public void setIsCommentRequired(boolean commentRequired) {
        this.commentRequired = commentRequired;
    }

    public boolean getIsAttachmentRequired() {
        return attachmentRequired;
    }

    public void setIsAttachmentRequired(boolean attachmentRequired) {
        this.attachmentRequired = attachmentRequired;
    }

    public int getObjectOrder() {
        return objectOrder;
    }

    public void setObjectOrder(int objectOrder) {
        this.objectOrder = objectOrder;
    }
}
