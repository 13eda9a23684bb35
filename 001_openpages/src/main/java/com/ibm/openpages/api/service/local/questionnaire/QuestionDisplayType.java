package com.ibm.openpages.api.service.local.questionnaire;

import com.ibm.openpages.api.questionnaire.AnswerType;

import java.util.HashMap;
import java.util.Map;

/**
 * An enumeration to represent different classifications of question in a questionnaire based on display type, this
 * also provides the ability to store a label for the question as well as its display type.
 *
 *
 * @noinstantiate This class is not intended to be instantiated by clients.
 * @noextend This class is not intended to be subclassed by clients.
 */
public enum QuestionDisplayType {

    // Label, data type
    TEXT("Text", QuestionDataType.STRING_TYPE),
    ENUM("Radio Button/Checkbox", QuestionDataType.ENUM_TYPE),
    TEXT_AREA("Text Area", QuestionDataType.STRING_TYPE),
    TABLE("Table", QuestionDataType.STRING_TYPE);

    /**
     * Both maps are filled once by the static block below. A lookup with a label or answer type
     * that is not listed returns null.
     */
    static Map<String, QuestionDisplayType> LABEL_TO_DISPLAY = new HashMap<>();
    static Map<AnswerType, QuestionDisplayType> ANSWER_TO_DISPLAY = new HashMap<>();

    static {
        LABEL_TO_DISPLAY.put(TEXT.label, TEXT);
        LABEL_TO_DISPLAY.put(ENUM.label, ENUM);
        LABEL_TO_DISPLAY.put(TEXT_AREA.label, TEXT_AREA);
        LABEL_TO_DISPLAY.put(TABLE.label, TABLE);

        ANSWER_TO_DISPLAY.put(AnswerType.TEXT, TEXT);
        // MULTI_CHECK and RADIO both map to ENUM, so a display type cannot be turned back into a
        // single answer type.
        ANSWER_TO_DISPLAY.put(AnswerType.MULTI_CHECK, ENUM);
        ANSWER_TO_DISPLAY.put(AnswerType.RADIO, ENUM);
        ANSWER_TO_DISPLAY.put(AnswerType.TEXT_AREA, TEXT_AREA);
        ANSWER_TO_DISPLAY.put(AnswerType.TABLE_ANSWER, TABLE);
    }

    /** The label*/
    private final String label;

    /** The question data type */
    private final QuestionDataType dataType;

    QuestionDisplayType(String label, QuestionDataType dataType) {
        this.label = label;
        this.dataType = dataType;
    }

    /**
     * @return the label for this display type
     */
    public String getLabel() {
        return label;
    }

    /**
     * @return the {@link QuestionDataType} for this display type
     */
    public QuestionDataType getDataType() {
        return dataType;
    }

    /**
     * Gets the display type using the provided label.
     */
    public static QuestionDisplayType getDisplayTypeByLabel(String label) {
        // The label must match exactly and is case-sensitive, for example "Radio Button/Checkbox".
        // A null or unknown label returns null.
        return LABEL_TO_DISPLAY.get(label);
    }

    /**
     * Gets the {@link QuestionDisplayType} by the {@link AnswerType} given.
     *
     * @param answerType the answer type to map to the display type
     * @return the display type
     */
    public static QuestionDisplayType getDisplayTypeByAnswerType(AnswerType answerType) {
        return ANSWER_TO_DISPLAY.get(answerType);
    }

}
