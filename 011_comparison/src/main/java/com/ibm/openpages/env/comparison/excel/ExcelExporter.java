package com.ibm.openpages.env.comparison.excel;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.openpages.env.comparison.CompareEnvironmentsTool;
import com.ibm.openpages.env.comparison.engine.AttributeResult;
import com.ibm.openpages.env.comparison.engine.RuleResult;
import com.ibm.openpages.env.comparison.engine.Type;
import com.ibm.openpages.env.comparison.logging.LogUtils;
import com.ibm.openpages.env.comparison.logging.SimpleLoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;

/**
 * This class exports the results to Excel spreadsheet format, starting from a template workbook. It adds the
 * "Context" and "Differences" worksheets.
 */
public class ExcelExporter {

    /**
     * A worksheet has 1048576 rows with 0-based indices, so the highest usable index is 1048575.
     */
    public static final int XLSX_MAX_ROWS = 1048576 - 1; // Excel starts rows at 0
    public static final int XLSX_MAX_CELL_CHARS = 32767;

    /**
     * The {} markers are SLF4J parameters filled with results.size() and maxRows. The first count
     * is rule results, not sheet rows, since one result can expand to several attribute rows.
     */
    private static final String MAX_ROWS_WARNING = "Total results rows ("
            + "{}" // 0: Total results count
            + ") rows are great than maximum Excel worksheet size ("
            + "{}" // 1: Maximum Excel worksheet size
            + "). Truncating results in Differences worksheets. See Setting: Platform / CompareEnvironments / Export Max Rows";
    /**
     * Written into column 0 of the reserved row 1 of the Differences sheet when the row cap is
     * reached.
     */
    private static final String MAX_ROWS_CELL_MESSAGE =
            "Results have been truncated due to total number of rows exceeding configured export maximum size. Try applying additional filters. See Setting: Platform / CompareEnvironments / Export Max Rows";

    private static Logger slf4jLogger = SimpleLoggerFactory.getSimpleLogger(ExcelExporter.class);

    private File destination;
    /**
     * Highest row index the Differences sheet may reach, including the header and reserved rows.
     * It always lies between 1 and XLSX_MAX_ROWS.
     */
    private int maxRows;

    /**
     * Constructor that initializes the export file
     * 
     * @param destinationFile The full path of the file to export to
     */
    public ExcelExporter(File destinationFile) {
        this.destination = destinationFile;
        this.maxRows = XLSX_MAX_ROWS;
    }

    /**
     * Constructor that initializes the export file and safety limit on size
     * 
     * @param destinationFile The full path of the file to export to
     * @param maxRows The maximum rows to export for the excel file
     */
    public ExcelExporter(File destinationFile, int maxRows) {
        this.destination = destinationFile;
        this.maxRows = maxRows;

        // Values below 1 or above the sheet limit fall back to the limit, e.g. 0 or -5 become
        // 1048575.
        if (maxRows > XLSX_MAX_ROWS || maxRows < 1) {
            this.maxRows = XLSX_MAX_ROWS;
        }
    }

    /**
     * This method processes the results and generates the multi-worksheet results.
     * 
     * @param results The list of results to process
     * @param parameters The comparison parameters shown on the 'Context' worksheet
     * @return Flag indicating the results were truncated.
     * @throws IOException If there is a problem creating the output file
     */
    public boolean export(List<RuleResult> results, JSONObject parameters) throws IOException {
        LogUtils.formalizeDebug(slf4jLogger,
                ExcelExporter.class.getName(),
                "export",
                "export (enter)",
                null,
                "{resultsSize=" + getResultsSize(results) + "}" + " {file=" + destination.getName() + "}");

        Long startTime = System.nanoTime();

        boolean isTruncated = false;

        // The finally block logs the exit and elapsed nanoseconds even when reading the template
        // or writing the file throws.
        try {

            // Open our template workbook which starts us off with formatting
            InputStream template = ExcelExporter.class.getResourceAsStream("CompareEnvironment-template.xlsx");
            if (template == null) {
                slf4jLogger.error("ExcelExporter unable to read CompareEnvironment-template.xlsx");
            }
            // The template supplies the preformatted sheets. The stream is closed once the
            // workbook has been built from it.
            Workbook workBook = new XSSFWorkbook(template);
            template.close();

            // Create the remaining worksheets
            createContextSheet(workBook, parameters);
            // Both sheets must exist before the workbook is written to the destination file below.
            isTruncated = createDiffsSheet(workBook, results);

            // Finally, write the workBook to the designated export File
            FileOutputStream excelFileOutputStream = new FileOutputStream(destination);
            // The output stream is closed even if writing the workbook fails.
            try {
                workBook.write(excelFileOutputStream);
            } finally {
                excelFileOutputStream.close();
            }

            workBook.close();
        } finally {
            LogUtils.formalizeDebug(slf4jLogger,
                    ExcelExporter.class.getName(),
                    "export",
                    "export (exit)",
                    System.nanoTime() - startTime,
                    "");
        }

        return isTruncated;
    }

    /**
     * Used only for the entry log line. A null list logs "null", and any failure is logged and
     * leaves an empty string, so logging cannot stop the export.
     */
    private String getResultsSize(List<RuleResult> results) {
        String size = "";

        try {
            if (results == null) {
                size = "null";
            } else {
                size = String.valueOf(results.size());
            }
        } catch (Throwable t) {
            slf4jLogger.error("Could not get results size", t);
        }

        return size;
    }

    /**
     * This method populates the Excel 'Rules' worksheet. This is left to a future enhancement.
     * 
     * @param workBook The workbook to create this worksheet in
     */
    protected void createRulesSheet(Workbook workBook) {

        LogUtils.formalizeDebug(slf4jLogger,
                ExcelExporter.class.getName(),
                "createRulesSheet",
                "createRulesSheet (enter)",
                null,
                "");

        Long startTime = System.nanoTime();

        Sheet rulesSheet = workBook.createSheet("Validation_Rules");

        // Placeholder cell
        rulesSheet.createRow(0).createCell(0).setCellValue("Not yet implemented");

        LogUtils.formalizeDebug(slf4jLogger,
                ExcelExporter.class.getName(),
                "createRulesSheet",
                "createRulesSheet (exit)",
                System.nanoTime() - startTime,
                "");
    }

    /**
     * This method populates the Excel 'Legend' worksheet. This is left to a future enhancement.
     * 
     * @param workBook The workbook to create this worksheet in
     */
    protected void createLegendSheet(Workbook workBook) {
        LogUtils.formalizeDebug(slf4jLogger,
                ExcelExporter.class.getName(),
                "createLegendSheet",
                "createLegendSheet (enter)",
                null,
                "");

        Long startTime = System.nanoTime();

        Sheet legendSheet = workBook.createSheet("Legend");

        // Placeholder cell
        legendSheet.createRow(0).createCell(0).setCellValue("Not yet implemented");

        LogUtils.formalizeDebug(slf4jLogger,
                ExcelExporter.class.getName(),
                "createLegendSheet",
                "createLegendSheet (exit)",
                System.nanoTime() - startTime,
                "");
    }

    /**
     * This method populates the Excel 'Differences' worksheet.
     * 
     * @param workBook The workbook to create this worksheet in
     * @param results The results for processing
     * @return Flag indicating the results were truncated.
     */
    protected boolean createDiffsSheet(Workbook workBook, List<RuleResult> results) {

        LogUtils.formalizeDebug(slf4jLogger,
                ExcelExporter.class.getName(),
                "createDiffsSheet",
                "createDiffsSheet (enter)",
                null,
                "");

        Long startTime = System.nanoTime();

        boolean isTruncated = false;

        Sheet diffsSheet = workBook.createSheet("Differences");
        // export calls createContextSheet first, so Context already sits at index 0 and this
        // places Differences second. The active and selected tab are set to 1 so the workbook
        // opens on Differences.
        workBook.setSheetOrder("Differences", 1);
        workBook.setActiveSheet(1);
        workBook.setSelectedTab(1);

        LogUtils.formalizeDebug(slf4jLogger,
                ExcelExporter.class.getName(),
                "createDiffsSheet",
                "createDiffsSheet (Header Row)",
                System.nanoTime() - startTime,
                "");

        // === Headers Row Section (Must be before data) ====================
        CellStyle headerStyle = workBook.createCellStyle();
        Font boldFont = workBook.createFont();
        boldFont.setBold(true);
        boldFont.setColor((short) 64);

        headerStyle.setFont(boldFont);
        headerStyle.setAlignment(HorizontalAlignment.CENTER);
        headerStyle.setBorderBottom(BorderStyle.THIN);
        headerStyle.setBorderRight(BorderStyle.THIN);
        headerStyle.setBorderTop(BorderStyle.THIN);
        headerStyle.setBorderLeft(BorderStyle.THIN);

        // The header goes in row 0 before any data rows, so data rows start below it.
        Row headerRow = diffsSheet.createRow(0);
        createHeaderCell(headerRow, 0, headerStyle, "Top Category");
        createHeaderCell(headerRow, 1, headerStyle, "Severity");
        createHeaderCell(headerRow, 2, headerStyle, "Change Type");
        createHeaderCell(headerRow, 3, headerStyle, "Context");
        createHeaderCell(headerRow, 4, headerStyle, "XML Element");
        createHeaderCell(headerRow, 5, headerStyle, "Description");
        createHeaderCell(headerRow, 6, headerStyle, "Source XML Line No.");
        createHeaderCell(headerRow, 7, headerStyle, "Target XML Line No.");
        createHeaderCell(headerRow, 8, headerStyle, "Attribute Changed");
        createHeaderCell(headerRow, 9, headerStyle, "Source Value");
        createHeaderCell(headerRow, 10, headerStyle, "Target Value");
        createHeaderCell(headerRow, 11, headerStyle, "Context 1");
        createHeaderCell(headerRow, 12, headerStyle, "Context 2");
        createHeaderCell(headerRow, 13, headerStyle, "Context 3");
        createHeaderCell(headerRow, 14, headerStyle, "Context 4");
        createHeaderCell(headerRow, 15, headerStyle, "Context 5");
        createHeaderCell(headerRow, 16, headerStyle, "Context 6");
        createHeaderCell(headerRow, 17, headerStyle, "Context 7");
        createHeaderCell(headerRow, 18, headerStyle, "Context 8");
        createHeaderCell(headerRow, 19, headerStyle, "Context 9");

        // Row 0 is the header.
        int rowIndex = 1; // Skip header row

        // For truncation, reserve a row. We can populate it later if needed
        Row truncatedRow = diffsSheet.createRow(rowIndex);
        rowIndex++;

        LogUtils.formalizeDebug(slf4jLogger,
                ExcelExporter.class.getName(),
                "createDiffsSheet",
                "createDiffsSheet (Process Result Rows)",
                System.nanoTime() - startTime,
                "");

        // === Differences Rows Section =====================
        if (results != null) {
            for (RuleResult ruleResult : results) {

                // If there is an update action with multiple changes in this result, log each one separately. Otherwise single row.
                if ((ruleResult.getType().equals(Type.UPDATE) || ruleResult.getType().equals(Type.CONFLICT))
                        && ruleResult.getAttrResults() != null && !ruleResult.getAttrResults().isEmpty()) {

                    List<AttributeResult> attributeUpdates = ruleResult.getAttrResults();
                    boolean atMaxRows = false;

                    for (AttributeResult attributeUpdate : attributeUpdates) {

                        createResultRowCells(workBook, diffsSheet, rowIndex++, ruleResult, attributeUpdate);

                        // rowIndex is already the next free row here. The loop stops once the last
                        // written row index equals maxRows, so with the header and reserved row
                        // the sheet holds at most maxRows - 1 result rows. For example, maxRows =
                        // 3 writes rows 2 and 3 and then stops. At the default this last index is
                        // 1048575, Excel's final row.
                        if (rowIndex >= maxRows + 1) {
                            slf4jLogger.warn(MAX_ROWS_WARNING, results.size(), maxRows);
                            truncatedRow.createCell(0).setCellValue(MAX_ROWS_CELL_MESSAGE);
                            atMaxRows = true;
                            isTruncated = true;
                            break;
                        }
                    }

                    // The break above only leaves the attribute loop; this flag also ends the loop
                    // over results, so no further rule results are written.
                    if (atMaxRows) {
                        break;
                    }
                } else {
                    createResultRowCells(workBook, diffsSheet, rowIndex++, ruleResult, null);

                    // Same cap as for attribute rows, so a single-row result can also be the one
                    // that triggers truncation.
                    if (rowIndex >= maxRows + 1) {
                        slf4jLogger.warn(MAX_ROWS_WARNING, results.size(), maxRows);
                        truncatedRow.createCell(0).setCellValue(MAX_ROWS_CELL_MESSAGE);
                        isTruncated = true;
                        break;
                    }
                }
            }
        }

        LogUtils.formalizeDebug(slf4jLogger,
                ExcelExporter.class.getName(),
                "createDiffsSheet",
                "createDiffsSheet (Autosize columns)",
                System.nanoTime() - startTime,
                "");

        int truncatedRowNum = -1;

        // Without truncation the reserved row 1 is removed. removeRow only empties it, so the
        // later rows are shifted up by one and the data starts directly under the header.
        if (!isTruncated) {
            truncatedRowNum = truncatedRow.getRowNum();

            // Shift rows up to compensate for deleted descriptor row
            diffsSheet.removeRow(truncatedRow);

            final int lastRowNum = diffsSheet.getLastRowNum();
            // With no results the last row after removal is the header at 0, so 1 < 0 is false and
            // nothing is shifted.
            if (truncatedRowNum >= 0 && truncatedRowNum < lastRowNum) {
                diffsSheet.shiftRows(truncatedRowNum + 1, lastRowNum, -1);
            }
        }

        // Set static column widths
        diffsSheet.setColumnWidth(0, 92 * 64);
        // Widths are in 1/256 of a character, so n * 64 is n / 4 characters: 92 * 64 = 5888 units,
        // about 23 characters, and 32 * 64 = 2048 units, about 8 characters.
        diffsSheet.setColumnWidth(1, 32 * 64);
        diffsSheet.setColumnWidth(2, 48 * 64);
        diffsSheet.setColumnWidth(3, 280 * 64);
        diffsSheet.setColumnWidth(4, 168 * 64);
        diffsSheet.setColumnWidth(5, 280 * 64);
        diffsSheet.setColumnWidth(6, 60 * 64);
        diffsSheet.setColumnWidth(7, 60 * 64);
        diffsSheet.setColumnWidth(8, 128 * 64);
        diffsSheet.setColumnWidth(9, 120 * 64);
        diffsSheet.setColumnWidth(10, 120 * 64);
        diffsSheet.setColumnWidth(11, 120 * 64);
        diffsSheet.setColumnWidth(12, 120 * 64);
        diffsSheet.setColumnWidth(13, 120 * 64);
        diffsSheet.setColumnWidth(14, 120 * 64);
        diffsSheet.setColumnWidth(15, 120 * 64);
        diffsSheet.setColumnWidth(16, 120 * 64);
        diffsSheet.setColumnWidth(17, 120 * 64);
        diffsSheet.setColumnWidth(18, 120 * 64);
        diffsSheet.setColumnWidth(19, 120 * 64);

        LogUtils.formalizeDebug(slf4jLogger,
                ExcelExporter.class.getName(),
                "createDiffsSheet",
                "createDiffsSheet (exit)",
                System.nanoTime() - startTime,
                "");
        return isTruncated;
    }

    /**
     * A utility method for sending data into each cell of a single data row for a given rule result.
     * 
     * @param workBook The workbook to add into
     * @param diffsSheet The sheet to export into
     * @param rowIndex The row index (0-based) to append into
     * @param result The result to get values from
     * @param attributeChange If populated, add attribute changes with this row as well
     */
    private Row createResultRowCells(Workbook workBook, Sheet diffsSheet, int rowIndex, RuleResult result,
            AttributeResult attributeChange) {

        if (slf4jLogger.isTraceEnabled()) {
            StringBuilder resultRowInfo = new StringBuilder();

            if (result != null) {
                resultRowInfo.append("{result=");
                resultRowInfo.append(result.toString(false));
                resultRowInfo.append("}");
            }

            if (attributeChange != null) {
                resultRowInfo.append(" {attribute=");
                resultRowInfo.append(attributeChange.toString());
                resultRowInfo.append("");
            }

            LogUtils.formalizeTrace(slf4jLogger,
                    ExcelExporter.class.getName(),
                    "createResultRowCells",
                    "writing Excel row for result",
                    null,
                    resultRowInfo.toString());
        }

        //=== Rows Section ====================
        final Row resultRow = diffsSheet.createRow(rowIndex);
        // Columns 0-3 are always written. Columns 4-7 are only created when the value is present,
        // so missing values leave no cell.
        resultRow.createCell(0).setCellValue(result.getCategory());
        resultRow.createCell(1).setCellValue(String.valueOf(result.getLevel()));
        resultRow.createCell(2).setCellValue(String.valueOf(result.getType()));
        resultRow.createCell(3).setCellValue(result.getContext());

        if (result.getElementName() != null) {
            resultRow.createCell(4).setCellValue(result.getElementName());
        }

        if (result.getMessage() != null) {
            resultRow.createCell(5).setCellValue(result.getMessage());
        }

        if (result.getLineNumber() != null) {
            resultRow.createCell(6).setCellValue(result.getLineNumber());
        }

        if (result.getTargetLineNumber() != null) {
            resultRow.createCell(7).setCellValue(result.getTargetLineNumber());
        }

        if (attributeChange != null) {
            // Only the attribute columns pass through getSafeCellValue, which turns null into an
            // empty cell and caps the length.
            resultRow.createCell(8).setCellValue(getSafeCellValue(attributeChange.getAttributeName()));
            resultRow.createCell(9).setCellValue(getSafeCellValue(attributeChange.getNewValue()));
            resultRow.createCell(10).setCellValue(getSafeCellValue(attributeChange.getOldValue()));
        }

        // Each detail entry becomes "value: key" in column 11 onward, in the map's iteration
        // order. Headers only exist up to column 19, so entries beyond the ninth land in unheaded
        // columns.
        Map<String, String> contextDetails = result.getDetailContext();
        Iterator<String> contextIter = contextDetails.keySet().iterator();

        // The counter and the iterator advance together, so the column offset matches the entry
        // position.
        for (int contextCol = 0; contextCol < contextDetails.size(); contextCol++) {
            String contextId = contextIter.next();
            String contextType = contextDetails.get(contextId);
            resultRow.createCell(11 + contextCol).setCellValue(String.format("%s: %s", contextType, contextId));
        }

        return resultRow;
    }

    /**
     * A utility method to ensure a string meets the Excel constraints It is null-safe and will truncate cell values
     * that are too large
     * 
     * @param inputValue The string to validate. Can be null.
     * @return The same string if valid. Empty string if null. Truncated string if too long.
     */
    private String getSafeCellValue(String inputValue) {
        // Excel allows at most 32767 characters in a cell. Longer text keeps its first 32767
        // characters, and text of exactly that length is returned unchanged.
        String safeValue = "";

        if (inputValue == null) {
            safeValue = "";
        } else if (inputValue != null && inputValue.length() >= XLSX_MAX_CELL_CHARS) {
            safeValue = inputValue.substring(0, XLSX_MAX_CELL_CHARS);
        } else {
            safeValue = inputValue;
        }

        return safeValue;
    }

    /**
     * This method creates a header cell. It requires a special method because it properly sets headers to formatted
     * string value
     *
     * @param row The row to place the header cell into
     * @param col The column to place this call into (column 0 is the first)
     * @param style CellStyle entity to format the cell
     * @param value The cell's String content.
     * @return The newly created cell
     */
    private Cell createHeaderCell(Row row, int col, CellStyle style, String value) {
        Cell headerCell = row.createCell(col);
        headerCell.setCellStyle(style);
        headerCell.setCellValue(value);

        return headerCell;
    }

    /**
     * This method populates the Excel 'Context' worksheet. In includes data elements that provide the context and
     * configuration parameters for the data this is an exported spreadsheet of.
     *
     * @param workBook The workbook to create this worksheet in
     * @param parameters The comparison parameters
     */
    protected void createContextSheet(Workbook workBook, JSONObject parameters) {

        LogUtils.formalizeDebug(slf4jLogger,
                ExcelExporter.class.getName(),
                "createContextSheet",
                "createContextSheet (enter)",
                null,
                parameters);

        Long startTime = System.nanoTime();

        // Insertion order decides row order on the Context sheet: row i holds the i-th key put
        // here.
        Map<String, Object> context = new LinkedHashMap<String, Object>();
        context.put("Compare Environments version", CompareEnvironmentsTool.getVersion());
        // Kept as a Date rather than text so it is written as a numeric cell with the date format
        // below.
        context.put("Compare Date", new Date());

        String sourceFileName = "Not specified";
        // An absent key shows "Not specified"; a present value is read as a String.
        if (parameters.containsKey("sourceFileName")) {
            sourceFileName = (String) parameters.get("sourceFileName");
        }
        context.put("Source File", sourceFileName);

        String targetFileName = "Not specified";
        if (parameters.containsKey("targetFileName")) {
            targetFileName = (String) parameters.get("targetFileName");
        }
        context.put("Target File", targetFileName);

        String categories = "All (Default)";
        // An absent key means no filter and shows "All (Default)". A present but empty array shows
        // an empty cell.
        if (parameters.containsKey("categories")) {
            JSONArray categoryArray = (JSONArray) parameters.get("categories");
            categories = convertJsonArrayToList(categoryArray);
        }
        context.put("Selected Categories", categories);

        String severity = "All (Default)";
        if (parameters.containsKey("severities")) {
            JSONArray severityArray = (JSONArray) parameters.get("severities");
            severity = convertJsonArrayToList(severityArray);
        }
        context.put("Selected Severity", severity);

        String changes = "All (Default)";
        if (parameters.containsKey("changeTypes")) {
            JSONArray changesArray = (JSONArray) parameters.get("changeTypes");
            changes = convertJsonArrayToList(changesArray);
        }
        context.put("Selected Change Types", changes);

        Sheet contextSheet = workBook.createSheet("Context");
        // Moves Context to the first tab, ahead of the template's own sheets.
        workBook.setSheetOrder("Context", 0);

        CreationHelper createHelper = workBook.getCreationHelper();
        Set<String> keys = context.keySet();
        Iterator<String> keyIter = keys.iterator();

        CellStyle boldStyle = workBook.createCellStyle();
        Font boldFont = workBook.createFont();
        boldFont.setBold(true);
        boldStyle.setFont(boldFont);

        CellStyle dateStyle = workBook.createCellStyle();
        dateStyle.setDataFormat(createHelper.createDataFormat().getFormat("m/d/yyyy hh:mm:ss"));

        for (int i = 0; i < keys.size(); i++) {
            String key = keyIter.next();
            Row contextRow = contextSheet.createRow(i);
            Cell keyCell = contextRow.createCell(0);
            keyCell.setCellValue(key);
            keyCell.setCellStyle(boldStyle);

            // The Date check picks the numeric date cell; every other value is written as a
            // String.
            if (context.get(key) instanceof Date) {
                Cell dateCell = contextRow.createCell(1);
                dateCell.setCellValue((Date) context.get(key));
                dateCell.setCellType(CellType.NUMERIC);
                dateCell.setCellStyle(dateStyle);
            } else {
                contextRow.createCell(1).setCellValue((String) context.get(key));
            }
        }

        // Fixed column widths
        contextSheet.setColumnWidth(0, 104 * 64);
        // 348 * 64 = 22272 units, about 87 characters, enough for file names and joined filter
        // lists.
        contextSheet.setColumnWidth(1, 348 * 64);

        LogUtils.formalizeDebug(slf4jLogger,
                ExcelExporter.class.getName(),
                "createContextSheet",
                "createContextSheet (exit)",
                System.nanoTime() - startTime,
                "");
    }

    @SuppressWarnings("unchecked")
    private String convertJsonArrayToList(JSONArray jsonArray) {
        // Joins elements with ", " using their string form, e.g. ["A","B"] gives "A, B" and []
        // gives "".
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for (Object object : jsonArray) {

            if (isFirst) {
                isFirst = false;
            } else {
                sb.append(", ");
            }
            sb.append(object);
        }
        return sb.toString();
    }
}
