// Stand-in for the platform's spreadsheet export templates: the workbook (from a stored template or new) with its "Definition" settings sheet, one sheet of field headers and object rows per object type (Apache POI).
package com.openpages.apps.common.tools.fastmap.excel;

import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.apps.common.util.BundlePropertyUtil;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.sdk.admin.objectprofile.PropertyTypeField;
import com.openpages.sdk.application.util.ObjectNameUtil;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.repository.Bundle;
import com.openpages.sdk.repository.FolderListOptions;
import com.openpages.sdk.repository.Property;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.security.ActorId;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * The "Definition" sheet holds the export settings, a name in column A and its value in column B ("Object Profile",
 * "View", "Export Parent Info"). An object sheet's first row holds each column's field ("Field Group:Field"), the second
 * its label; the object rows follow. A template may carry a "Template" sheet, dropped from the export.
 */
public class ExcelTemplateManager {

    static final String DEFINITION_SHEET = "Definition";
    static final String TEMPLATE_SHEET = "Template";
    static final String PROFILE = "Object Profile";
    static final String VIEW = "View";
    static final String EXPORT_PARENT_INFO = "Export Parent Info";
    static final String SYSTEM_FIELDS = "System Fields";

    /** Header rows above the object rows. */
    static final int HEADER_ROWS = 2;

    /** The longest sheet name a workbook takes. */
    static final int MAX_SHEET_NAME = 31;

    /** The template of the type for the profile in the folder ("&lt;profile&gt;_&lt;type&gt;.xls", else "&lt;type&gt;.xls"); null for none. */
    public static ResourceSummary retrieveTemplateResource(ResourceId folderId, String objectTypeName, String profileName, HttpServletRequest request) {
        FolderListOptions options = new FolderListOptions();
        options.setIncludeFiles();
        ResourceSummary typeTemplate = null;
        for (ResourceSummary file : HttpContext.getRepositoryService(request).listFolder(folderId, options)) {
            if (file.getName().equals(profileName + "_" + objectTypeName + ".xls")) {
                return file;
            }
            if (file.getName().equals(objectTypeName + ".xls")) {
                typeTemplate = file;
            }
        }
        return typeTemplate;
    }

    /** A new workbook holding the settings in its "Definition" sheet. */
    public static Workbook createTemplate(ExcelOutputSettings settings, HttpServletRequest request) {
        return createTemplate(new HSSFWorkbook(), settings, request);
    }

    /** The template workbook; settings its "Definition" sheet lacks are written into it. */
    public static Workbook createTemplate(HSSFWorkbook workbook, ExcelOutputSettings settings, HttpServletRequest request) {
        Sheet definition = workbook.getSheet(DEFINITION_SHEET);
        if (definition == null) {
            definition = workbook.createSheet(DEFINITION_SHEET);
        }
        putSetting(definition, PROFILE, settings.getObjectProfileName());
        putSetting(definition, VIEW, settings.getViewName());
        putSetting(definition, EXPORT_PARENT_INFO, settings.getExportParentInfo());
        return workbook;
    }

    private static void putSetting(Sheet definition, String name, String value) {
        if (value == null || findSetting(definition, name) != null) {
            return;
        }
        Row row = definition.createRow(definition.getPhysicalNumberOfRows() == 0 ? 0 : definition.getLastRowNum() + 1);
        row.createCell(0).setCellValue(name);
        row.createCell(1).setCellValue(value);
    }

    private static String findSetting(Sheet definition, String name) {
        for (Row row : definition) {
            Cell key = row.getCell(0);
            Cell value = row.getCell(1);
            if (key != null && name.equals(key.toString().trim()) && value != null) {
                return value.toString().trim();
            }
        }
        return null;
    }

    /** The settings as the workbook's "Definition" sheet gives them (those it lacks stay as they are). */
    public static ExcelOutputSettings loadTemplateSettings(Workbook workbook, ExcelOutputSettings settings) {
        Sheet definition = workbook.getSheet(DEFINITION_SHEET);
        if (definition == null) {
            return settings;
        }
        String profile = findSetting(definition, PROFILE);
        String view = findSetting(definition, VIEW);
        String parentInfo = findSetting(definition, EXPORT_PARENT_INFO);
        if (profile != null) {
            settings.setObjectProfileName(profile);
        }
        if (view != null) {
            settings.setViewName(view);
        }
        if (parentInfo != null) {
            settings.setExportParentInfo(parentInfo);
        }
        return settings;
    }

    /** A sheet for the objects of the type, named by the type's plural label, with the fields' header rows. */
    public static Sheet createObjectSheet(Workbook workbook, ContentTypeId contentTypeId, List<PropertyTypeField> fields, HSSFCellStyle systemHeaderStyle, HSSFCellStyle headerStyle, HSSFCellStyle labelStyle, ExcelOutputSettings settings, HttpServletRequest request) {
        String label = I18NClient.getObjectTypeLabel(MetadataCache.getContentType(contentTypeId), true, request);
        String name = label.replaceAll("[\\\\/?*\\[\\]:]", " ");
        name = name.length() > MAX_SHEET_NAME ? name.substring(0, MAX_SHEET_NAME) : name;
        String unique = name;
        for (int n = 2; workbook.getSheet(unique) != null; n++) {
            String suffix = " (" + n + ")";
            unique = name.substring(0, Math.min(name.length(), MAX_SHEET_NAME - suffix.length())) + suffix;
        }
        Sheet sheet = workbook.createSheet(unique);
        Row system = sheet.createRow(0);
        Row labels = sheet.createRow(1);
        for (int i = 0; i < fields.size(); i++) {
            PropertyTypeField field = fields.get(i);
            Cell id = system.createCell(i);
            id.setCellValue(field.getBundleName() + ":" + field.getName());
            id.setCellStyle(systemHeaderStyle);
            Cell text = labels.createCell(i);
            text.setCellValue(I18NClient.getPropertyTypeSingularLabel(MetadataCache.getPropertyType(field.getPropertyTypeId()), request));
            text.setCellStyle(headerStyle);
        }
        return sheet;
    }

    /** Adds a row per object: each field's value as the user reads it. */
    public static void populateObjectSheet(Workbook workbook, Sheet sheet, ContentTypeId contentTypeId, List<PropertyTypeField> fields, List<Resource> resources, HSSFCellStyle style, ExcelOutputSettings settings, HttpServletRequest request) {
        int rowNumber = Math.max(sheet.getLastRowNum() + 1, HEADER_ROWS);
        for (Resource resource : resources) {
            Row row = sheet.createRow(rowNumber++);
            for (int i = 0; i < fields.size(); i++) {
                Cell cell = row.createCell(i);
                cell.setCellValue(text(resource, fields.get(i), request));
                cell.setCellStyle(style);
            }
        }
    }

    private static String text(Resource resource, PropertyTypeField field, HttpServletRequest request) {
        if (SYSTEM_FIELDS.equals(field.getBundleName())) {
            switch (field.getName()) {
            case "Name":
                return ObjectNameUtil.getDisplayName(resource);
            case "Title":
                return value(resource.getTitle());
            case "Description":
                return value(resource.getDescription());
            case "Location":
                return value(resource.getFullPath());
            case "Creation Date":
                return format(field, resource.getCreationDate(), request);
            case "Last Modification Date":
                return format(field, resource.getModifiedDate(), request);
            case "Created By":
                return actorName(resource.getCreator(), request);
            case "Last Modified By":
                return actorName(resource.getModifiedById(), request);
            default:
                break;
            }
        }
        Bundle bundle = resource.getBundle(field.getBundleTypeId());
        Property property = bundle == null ? null : bundle.getProperty(field.getPropertyTypeId());
        return property == null ? "" : format(field, property.getValue(), request);
    }

    private static String value(String text) {
        return text == null ? "" : text;
    }

    private static String format(PropertyTypeField field, Object value, HttpServletRequest request) {
        PropertyType type = MetadataCache.getPropertyType(field.getPropertyTypeId());
        return BundlePropertyUtil.formatPropertyValue(type, value, 2, BundlePropertyUtil.determinePropertyDateStyle(type, request),
                BundlePropertyUtil.determinePropertyTimeStyle(type, request), request);
    }

    private static String actorName(ActorId actorId, HttpServletRequest request) {
        return actorId == null ? "" : HttpContext.getSecurityService(request).getActor(actorId).getName();
    }

    /** Keeps the header rows in view and filters on the label row. */
    public static void finalizeObjectSheet(Workbook workbook, Sheet sheet, ExcelOutputSettings settings, HttpServletRequest request) {
        Row labels = sheet.getRow(1);
        if (labels == null || labels.getLastCellNum() <= 0) {
            return;
        }
        sheet.createFreezePane(0, HEADER_ROWS);
        sheet.setAutoFilter(new CellRangeAddress(1, Math.max(1, sheet.getLastRowNum()), 0, labels.getLastCellNum() - 1));
    }

    /** Fits each column to its content. */
    public static void autoSizeColumnWidth(Sheet sheet, ExcelOutputSettings settings) {
        Row labels = sheet.getRow(1);
        for (int i = 0; labels != null && i < labels.getLastCellNum(); i++) {
            sheet.autoSizeColumn(i);
        }
    }

    /** Drops the template's "Template" sheet. */
    public static void removeTemplateSheet(Workbook workbook) {
        int index = workbook.getSheetIndex(TEMPLATE_SHEET);
        if (index >= 0) {
            workbook.removeSheetAt(index);
        }
    }
}
