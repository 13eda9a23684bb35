// Stand-in for the platform's spreadsheet export templates: builds the workbook, one sheet of fields and rows per object type (Apache POI).
package com.openpages.apps.common.tools.fastmap.excel;

import com.openpages.sdk.admin.objectprofile.PropertyTypeField;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceSummary;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class ExcelTemplateManager {

    public static ResourceSummary retrieveTemplateResource(ResourceId folderId, String objectTypeName, String profileName, HttpServletRequest request) {
        return null;
    }

    public static Workbook createTemplate(ExcelOutputSettings settings, HttpServletRequest request) {
        return null;
    }

    public static Workbook createTemplate(HSSFWorkbook workbook, ExcelOutputSettings settings, HttpServletRequest request) {
        return null;
    }

    public static ExcelOutputSettings loadTemplateSettings(Workbook workbook, ExcelOutputSettings settings) {
        return null;
    }

    public static Sheet createObjectSheet(Workbook workbook, ContentTypeId contentTypeId, List<PropertyTypeField> fields, HSSFCellStyle systemHeaderStyle, HSSFCellStyle headerStyle, HSSFCellStyle labelStyle, ExcelOutputSettings settings, HttpServletRequest request) {
        return null;
    }

    public static void populateObjectSheet(Workbook workbook, Sheet sheet, ContentTypeId contentTypeId, List<PropertyTypeField> fields, List<Resource> resources, HSSFCellStyle style, ExcelOutputSettings settings, HttpServletRequest request) {
    }

    public static void finalizeObjectSheet(Workbook workbook, Sheet sheet, ExcelOutputSettings settings, HttpServletRequest request) {
    }

    public static void autoSizeColumnWidth(Sheet sheet, ExcelOutputSettings settings) {
    }

    public static void removeTemplateSheet(Workbook workbook) {
    }
}
