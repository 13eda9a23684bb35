/*
 * Exports a hierarchy of repository objects to an Excel workbook and streams it to the HTTP
 * response as a download. generateAndViewFile checks the requested type chain against the profile
 * view, limits how many exports run at once, and builds the root query from the user's saved
 * filter or the default one. createWorkBook makes two passes over the view tree through
 * populateAllWorkbookSheets: a counting pass that checks the total against a registry limit, then
 * a data pass that fills one sheet per object type, page by page. Child-level queries are built by
 * the insertNextLevelOptions overloads, which combine common paging and property options, path
 * criteria and sort orders.
 */
package com.ibm.openpages.components.common.util;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.openpages.apps.common.admin.AdminClient;
import com.openpages.apps.common.filter.FilterUtil;
import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.apps.common.objectprofile.ObjectProfileUtil;
import com.openpages.apps.common.resource.ResourceClient;
import com.openpages.apps.common.tools.fastmap.excel.ExcelOutputSettings;
import com.openpages.apps.common.tools.fastmap.excel.ExcelTemplateManager;
import com.openpages.apps.common.util.ApplicationException;
import com.openpages.apps.common.util.BundlePropertyUtil;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.service.util.ObjectProfileViewUtil;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.AdminService;
import com.openpages.sdk.admin.objectprofile.IProfileObjectField;
import com.openpages.sdk.admin.objectprofile.IProfileView;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ObjectProfileCache;
import com.openpages.sdk.admin.objectprofile.ObjectProfileId;
import com.openpages.sdk.admin.objectprofile.ProfileFieldOrder;
import com.openpages.sdk.admin.objectprofile.ProfileObjectType;
import com.openpages.sdk.admin.objectprofile.ProfileViewId;
import com.openpages.sdk.admin.objectprofile.PropertyTypeField;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.application.util.ObjectPropertyUtil;
import com.openpages.sdk.common.OpenpagesException;
import com.openpages.sdk.metadata.BundleType;
import com.openpages.sdk.metadata.BundleTypeId;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.FindResourceList;
import com.openpages.sdk.repository.HierFindResourceOptions;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceNotFoundException;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.search.Condition;
import com.openpages.sdk.search.ContentTypeCriteria;
import com.openpages.sdk.search.QueryDefinitionListOptions;
import com.openpages.sdk.search.QuerySortOrder;
import com.openpages.sdk.search.SimpleCondition;
import com.openpages.sdk.search.definition.QueryDefinition;
import com.openpages.sdk.security.Actor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Stack;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.util.CollectionUtils;

/**
 * Holds only static helpers and the shared export counter, so it is abstract and never
 * instantiated.
 */
public abstract class ExportExcelUtil {

	/**
	 * Content type sent with both downloadFile variants.
	 */
	private static final String MIME_TYPE_EXCEL = "application/vnd.ms-excel";
	private static final String EXPORT_LIST = "Export";
	private static final String EXCEL_EXTENSION = ".xls";
	/**
	 * Upper bound of the random file-name suffix; createFileName passes RANDOM_INDEX + 1 to
	 * nextInt, so the suffix ranges from 0 to 100001 inclusive.
	 */
	private static final int RANDOM_INDEX = 100001;
	/**
	 * Number of exports now in progress across all requests; it is read and changed only inside
	 * synchronized blocks on ExportExcelUtil.class.
	 */
	private static int concurrentExports = 0;

	
	/**
	 * Throws ApplicationException when the requested types go more levels below the view than the
	 * registry allows.
	 */
	public static void validateLevels(List<ContentTypeId> requestedObjectTypes, IProfileView view, HttpServletRequest request) 
			throws Exception 
	{
		// Counts how many leading requested types match the view tree at depths 1, 2, 3 and so on,
		// and stops at the first mismatch; each type is checked at its depth across all branches,
		// not along one path.
		int level = 1;
		for (ContentTypeId c : requestedObjectTypes) {
			if (!ExportExcelUtil.isPartOfViewAtLevel(view, c, level, request)) {
				break;
			}
			level++;
		}

		// Example: requested [A, B, C, D] where A matches at level 1, B at level 2 and C fails at
		// level 3; level stays 3, so extraObjectTypes is 4 - 2 = 2. If every type matches, level
		// ends at size + 1 and the result is 0.
		int extraObjectTypes = requestedObjectTypes.size() - (level - 1);
		
		String maxLevelsSetting = Registry.getStringValue(
				"/OpenPages/Applications/GRCM/Filtered List/Number of Levels to Export", "View+2");
		// With the default "View+2" the suffix is "2", so up to two extra levels are allowed; a
		// value without "View+" yields an empty suffix and a limit of 0.
		String maxLevelsSettingSuffix = StringUtils.substringAfter(maxLevelsSetting, "View+");
		int maxLevels = (maxLevelsSettingSuffix != null && !maxLevelsSettingSuffix.isEmpty()) ? Integer
				.parseInt(maxLevelsSettingSuffix) : 0;
		if (extraObjectTypes > maxLevels) {
			//tooDeep here because too many levels of children to export, as in more than registry setting allows
			throw new ApplicationException(null);
		}
		
	}
	    	
	/**
	 * Returns true when some view at the given depth under this view (depth 1 being the view
	 * itself) maps to contentTypeId in the current object profile; null arguments or a level below
	 * 1 return false.
	 */
	public static boolean isPartOfViewAtLevel(IProfileView view, ContentTypeId contentTypeId, int level, 
			HttpServletRequest request) throws Exception 
	{
		if (view == null || contentTypeId == null || level < 1 || request == null) {
    		return false;
    	}
		AdminService adminService = HttpContext.getAdminService(request);
		ObjectProfileId profileId = AdminClient.getObjectProfile(request).getObjectProfileId();

		// At depth 1 the view's profile object type is resolved to its content type and compared
		// directly.
		if (level == 1) {
			ContentTypeId currentContentTypeId = adminService.getObjectProfileObjectType(
					profileId, view.getObjectTypeId()).getContentTypeId();
			return currentContentTypeId.equals(contentTypeId);
		} else {
			// Recurses into each child view with level - 1 and stops at the first branch that
			// matches.
			for (ProfileViewId childViewId : view.getChildViewIds()) {
				IProfileView childView = adminService.getObjectProfileView(profileId, childViewId);
				if (isPartOfViewAtLevel(childView, contentTypeId, level - 1, request)) {
					return true;
				}
			}
			return false;
		}
	}

	// parent object type is not optional.
	// request object types will be populated starting from the root object type, whereas view
	// can be populated with anything
	public static void generateAndViewFile(IProfileView view, List<ContentTypeId> requestedObjectTypes,
			Map<ContentTypeId, List<PropertyTypeId>> propertyTypeIds, HttpServletRequest request,
											HttpServletResponse response) throws Exception {
		// Validation runs before a slot is taken, so a request that goes too deep never changes
		// concurrentExports.
		ExportExcelUtil.validateLevels(requestedObjectTypes, view, request);
		int maxConcurrent = Registry.getIntValue(
				"/OpenPages/Applications/GRCM/Filtered List/Concurrent Exports", 2);
		// The check and the increment share one lock, so two requests cannot both pass when only
		// one slot is left (default limit 2).
		synchronized (ExportExcelUtil.class) {
			if (concurrentExports >= maxConcurrent) {
				throw new ApplicationException(-50542); // too many concurrent exports
			}
			concurrentExports++;
		}
		// The try opens only after the increment succeeds, so the finally decrement always pairs
		// with an earlier increment, even when building or writing the workbook throws.
		try {
			ContentType objectType = MetadataCache.getContentType(requestedObjectTypes.get(0));
			// The query comes from the filter the user applied to the first requested type;
			// without one, the type's default query definition is used.
			QueryDefinition query = FilterUtil.getQueryDefinition(request, objectType.getName());

			if (query == null) {
			    query = FilterUtil.getDefaultQueryDefinition(objectType.getContentTypeId());
			}
			HierFindResourceOptions options = (HierFindResourceOptions) query.getOptions();
			// Works on a clone of the query's options rather than the query's own object, because
			// paging, criteria and return properties are changed on it below.
			options = (HierFindResourceOptions) options.clone();
			options.setIsMaterializeLargeText(true);		

			Workbook workBook =
					ExportExcelUtil.createWorkBook(requestedObjectTypes, propertyTypeIds, view, options, request, response);
			ExportExcelUtil.downloadFile(ExportExcelUtil.createFileName(objectType.getName(), request), workBook, response);
		} finally {
			synchronized (ExportExcelUtil.class) {
				concurrentExports--;
			}
		}

	}

	/**
	 * Builds the workbook in two passes over the view tree: a counting pass checked against the
	 * maximum export size, then a data pass, followed by template cleanup and per-sheet finishing.
	 */
	private static Workbook createWorkBook(List<ContentTypeId> requestedContentTypes,
			Map<ContentTypeId, List<PropertyTypeId>> propertyTypeIds, IProfileView view,
				HierFindResourceOptions options, HttpServletRequest request, HttpServletResponse response) throws Exception {
		RepositoryService repSvc = HttpContext.getRepositoryService(request);
		ObjectProfile profile = AdminClient.getObjectProfile(request);
		ContentTypeId rootContentTypeId = HttpContext.getAdminService(request).getObjectProfileObjectType(
				profile.getObjectProfileId(), view.getObjectTypeId()).getContentTypeId();
		ContentType rootContentType = MetadataCache.getContentType(rootContentTypeId);

		// A missing template folder leaves excelTemplate null, and the default template from
		// ExcelTemplateManager is used.
		ResourceSummary excelTemplate = null;
		try {
			Resource folder = repSvc.getResource("/Templates/FastMap/FLV");
			excelTemplate = ExcelTemplateManager.retrieveTemplateResource(folder.getResourceId(),
					rootContentType.getName(), profile.getName(),
					request);
		} catch (ResourceNotFoundException e) {
			// noop
		}

		ExcelOutputSettings settings = new ExcelOutputSettings();
		settings.setObjectProfileName(profile.getName());
		// A non-empty map means the caller chose the columns, so the view name is recorded in the
		// settings.
		if (!propertyTypeIds.isEmpty()) { // params contains pTypeIds, user built view
			settings.setViewName(view.getName());
		}
		// check if there is no propertyTypeIds for each object in the view.
		// if pTypeIds for all objects are to be ignored.
		for (ContentTypeId cId : requestedContentTypes) {
			// Types with no column list are filled in with the detail-view property ids of the
			// current profile; this writes into the caller's map, and later lookups by type depend
			// on it.
			if (propertyTypeIds.get(cId) == null) {
				Map<PropertyTypeId, ProfileFieldOrder> viewPTypeIds =
						ObjectProfileUtil.getDetailViewPropertyTypeIds(request, AdminClient.getObjectProfile(request).getName(), cId);
				propertyTypeIds.put(cId, new ArrayList<>(viewPTypeIds.keySet()));
			}
		}

		Workbook workBook;
		if (excelTemplate != null) {
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			// The template file is read fully into memory and wrapped as an HSSF workbook before
			// ExcelTemplateManager builds from it.
			repSvc.getFileLocation(excelTemplate.getResourceId(), new LabelId(-1L)).read(bas);
			ByteArrayInputStream bis = new ByteArrayInputStream(bas.toByteArray());
			workBook = ExcelTemplateManager.createTemplate(new HSSFWorkbook(bis), settings, request);
		} else {
			workBook = ExcelTemplateManager.createTemplate(settings, request);
		}
		// Settings are reloaded from the created workbook, so values stored in the template can
		// override those set above.
		settings = ExcelTemplateManager.loadTemplateSettings(workBook, settings);
		
		ContentTypeId cTypeId = requestedContentTypes.get(0);
		ExportExcelUtil.insertCommonOptions(options, cTypeId, propertyTypeIds.get(requestedContentTypes.get(0)),
				request);

		// The template's export-parent setting "true" maps to parent-info level 2 and "primary" to
		// 1; any other value leaves the option as it was.
		if (settings.getExportParentInfo().equals("true")) {
			options.setIncludeParentInfo(2);
		} else if (settings.getExportParentInfo().equals("primary")) {
			options.setIncludeParentInfo(1);
		}

		Map<ContentTypeId, Integer> counts = new HashMap<>();

		// first populate sheets only to determine count
		options.setReturnOnlyCounts(true);
		// The counting pass gets a fresh copy of the queue and a clone of the options, so the data
		// pass below starts again from page 1 with the full type list.
		ExportExcelUtil.populateAllWorkbookSheets(workBook, view, new ArrayDeque<>(requestedContentTypes), propertyTypeIds, counts,
				(HierFindResourceOptions) options.clone(), settings, request); //workbook not modifiable

		//if total counts is too big then don't recurse any more
		int maxExportSize = Registry.getIntValue(
				"/OpenPages/Applications/GRCM/Filtered List/Maximum Export Size", 1000);
		// The counts are normalized so that null or negative totals count as zero when summed.
		counts = normalizeCounts(counts);
		// Example: 800 root objects and 300 children make 1100, which exceeds the default limit of
		// 1000, so the export is refused with the limit, the total and a per-type breakdown.
		if (sumValues(counts.values()) > maxExportSize) {
			List<String> messages = new ArrayList<>();
			for (ContentTypeId cid : requestedContentTypes) {
				messages.add(counts.get(cid) + " " +
						I18NClient.getObjectTypeString(cid, request).getPluralLabel());
			}
			// The HTML breakdown is escaped as a whole before it becomes a message parameter.
			String countsBreakdown = StringEscapeUtils.escapeHtml("<p>"+Joiner.on("<br/>").join(messages)+"</p>");

			// The "downloadExcel" cookie set to "error" on path "/" is added before the exception
			// is thrown, so it reaches the browser with the error response.
			Cookie downloadCookie = new Cookie("downloadExcel", "error");
			downloadCookie.setPath("/");
			response.addCookie(downloadCookie);

			List<Serializable> params = Arrays.<Serializable>asList(maxExportSize,
					sumValues(counts.values()), countsBreakdown);
			throw new ApplicationException(-50543, params);
		}

		// finally populate excel sheets with data
		options.setReturnOnlyCounts(false);
		// The data pass works on the options object itself, so the paging state it changes is not
		// reused afterwards.
		ExportExcelUtil.populateAllWorkbookSheets(workBook, view, new ArrayDeque<>(requestedContentTypes), propertyTypeIds, new HashMap<ContentTypeId, Integer>(),
				options, settings, request);

		ExcelTemplateManager.removeTemplateSheet(workBook);

		// Every sheet except the one named "Definition" is finalized; this runs after the template
		// sheet is removed, so that sheet is not processed.
		for (int i = 0; i < workBook.getNumberOfSheets(); i++) {
			Sheet sheet = workBook.getSheetAt(i);
			if (!sheet.getSheetName().equals("Definition")) {
				ExcelTemplateManager.finalizeObjectSheet(workBook, sheet, settings, request);
			}
		}

		return workBook;
	}

	/**
	 * Guava's transformValues returns a live view, so the null and negative check is applied on
	 * every read rather than copied once.
	 */
	private static Map<ContentTypeId, Integer> normalizeCounts(Map<ContentTypeId, Integer> counts) {
		return Maps.transformValues(counts, new Function<Integer, Integer>() {
			@Override
			public Integer apply(Integer c) {
				if (c == null || c < 0) {
					return 0;
				} else {
					return c;
				}
			}
		});
	}

	/**
	 * Adds the values as int with no overflow check; callers pass normalized counts, so no element
	 * is null.
	 */
	private static int sumValues(Iterable<Integer> vals) {
		int total = 0;
		for (int v : vals) {
			total += v;
		}
		return total;
	}

	/**
	 * Adds count to the running total for key, starting from 0 for a new key; a null map or key is
	 * ignored, and a type reached more than once is summed.
	 */
	private static <T> void addToMapValue(Map<T,Integer> counts, T key, int count) {
		if (counts == null || key == null) {
			return;
		}

		if (!counts.containsKey(key)) {
			counts.put(key, 0);
		}
		counts.put(key, counts.get(key)+count);
	}


	/**
	 * Fills the sheet for the head of the queue, then follows the view tree to the next requested
	 * type, removing each type it handles from the shared queue. The returned map is the same
	 * counts instance that was passed in.
	 */
	private static Map<ContentTypeId,Integer> populateAllWorkbookSheets(Workbook workBook, IProfileView view,
			Queue<ContentTypeId> requestedContentTypes, Map<ContentTypeId, List<PropertyTypeId>> propertyTypeIds,
			Map<ContentTypeId,Integer> counts,
			HierFindResourceOptions options, ExcelOutputSettings settings, HttpServletRequest request) throws Exception {
		if (requestedContentTypes.isEmpty()) {
			return counts;
		}

		AdminService adminService = HttpContext.getAdminService(request);
		ObjectProfileId profileId = AdminClient.getObjectProfile(request).getObjectProfileId();

		ContentTypeId contentTypeId = requestedContentTypes.remove();
		// In the counting pass this returns the query's total result count and creates no sheet;
		// in the data pass it returns the number of rows written.
		int totalParent = populateWorkbookSheet(workBook, contentTypeId, propertyTypeIds.get(contentTypeId),
				options, settings, request);
		addToMapValue(counts, contentTypeId, totalParent);
		List<ProfileViewId> profileViewIds = view.getChildViewIds();

		// when there is no child view and children object types
		if(profileViewIds.isEmpty()) {
			Stack<ContentTypeId> previousExtraTypes = new Stack<>();
			for (ContentTypeId cId : requestedContentTypes) {
				// The stack grows with each type, so for remaining [B, C] the B query uses the
				// view paths plus B, and the C query uses the view paths plus B/C.
				previousExtraTypes.push(cId);
				// The same options object is reused for each extra type; insertCommonOptions
				// resets it to page 1 with a total count before every query.
				HierFindResourceOptions optionsChild = insertNextLevelOptions(view,
						previousExtraTypes, propertyTypeIds.get(cId), options, request);
				int totalChild = populateWorkbookSheet(workBook, cId, propertyTypeIds.get(cId),
						optionsChild, settings, request);
				addToMapValue(counts, cId, totalChild);
			}
			return counts;
		} else {
			for (ProfileViewId childViewId : view.getChildViewIds()) {
				IProfileView childView = adminService.getObjectProfileView(profileId, childViewId);
				ContentTypeId childContentTypeId = adminService.getObjectProfileObjectType(
						profileId, childView.getObjectTypeId()).getContentTypeId();

				// Only the first child view whose type matches the next queued type is followed,
				// on a cloned copy of the options. When no child matches, the remaining types get
				// no sheet on this branch.
				if (childContentTypeId.equals(requestedContentTypes.peek())) {
					populateAllWorkbookSheets(workBook, childView, requestedContentTypes, propertyTypeIds, counts,
							insertNextLevelOptions(
									childViewId, propertyTypeIds.get(childContentTypeId),
									(HierFindResourceOptions) options.clone(), request),
							settings, request);
					break;
				}
			}
		}
		return counts;
	}


	/**
	 * Creates the sheet and writes the result rows page by page, or returns only the total count
	 * when the options ask for it.
	 */
	private static int populateWorkbookSheet(Workbook workBook, ContentTypeId contentTypeId, List<PropertyTypeId> propertyTypeIds,
					HierFindResourceOptions options, ExcelOutputSettings settings, HttpServletRequest request) throws Exception {
		RepositoryService repSvc = HttpContext.getRepositoryService(request);
		if (options.getReturnOnlyCounts()) {
			List<Resource> resourceTotalCount = repSvc.findResources(options);
			return ((FindResourceList)resourceTotalCount).getTotalResultCount();
		}

		// Three new cell styles and two fonts are added to the workbook for each sheet this
		// creates.
		HSSFCellStyle style = getStyle(workBook);
		HSSFCellStyle headerStyle = getHeaderStyle(workBook, style);
		HSSFCellStyle sysHeaderStyle = getSysHeaderStyle(workBook, style);

		List<PropertyTypeField> fields = getPropertyTypeFieldsForSheet(contentTypeId, propertyTypeIds, settings);
		Sheet sheet = ExcelTemplateManager.createObjectSheet(workBook, contentTypeId, fields, sysHeaderStyle,
				headerStyle, style, settings, request);
		int returnedCount = 0;
		int totalCount = 0;
		List<Resource> resourcePage = new ArrayList<>();

		// Page 1 always runs. Later pages run while earlier pages have not covered the total and
		// the last page was non-empty. Example: with a total of 1200 and 500 per page, pages 1, 2
		// and 3 fetch 500, 500 and 200 rows, and page 4 stops because 3 * 500 is not below 1200.
		while (options.getPageNum() == 1 || ((options.getPageNum() - 1) * options.getResultsPerPage() <
				totalCount && !resourcePage.isEmpty())) {
			resourcePage = repSvc.findResources(options);
			ExcelTemplateManager.populateObjectSheet(workBook, sheet, contentTypeId, fields, resourcePage, style, settings, request);
			returnedCount+=resourcePage.size();

			// The total is taken from the first page only; the total count is then turned off for
			// later pages, and column widths are sized from the first page's rows.
			if (options.getPageNum() == 1) {
				totalCount = ((FindResourceList)resourcePage).getTotalResultCount();
				options.setIncludeTotalCount(false);
				ExcelTemplateManager.autoSizeColumnWidth(sheet, settings);
			}
			options.setPageNum(options.getPageNum() + 1);
		}
		return returnedCount;
	}



	/**
	 * Resolves sheet columns from the settings' object profile: an empty or null list uses every
	 * field of the type's detail view; otherwise the ids are kept in order, and ids with no field
	 * on the profile type are skipped.
	 */
	private static List<PropertyTypeField> getPropertyTypeFieldsForSheet(ContentTypeId contentTypeId,
			List<PropertyTypeId> propertyTypeIds, ExcelOutputSettings settings) {
		ProfileObjectType profObjectType =
				ObjectProfileCache.getProfile(settings.getObjectProfileName())
						.getObjectType(contentTypeId);
		if (CollectionUtils.isEmpty(propertyTypeIds)) {
			return profObjectType.getFields(ViewUtil.getDetailView(profObjectType).getViewId());
		} else {
			List<PropertyTypeField> fields = new ArrayList<>();
			for (PropertyTypeId propertyTypeId : propertyTypeIds) { // to keep original order
				IProfileObjectField field = profObjectType.getField(propertyTypeId);
				if (field != null) {
					fields.add((PropertyTypeField) field);
				}
			}
			return fields;
		}
	}


	/**
	 * Base data-cell style with thin black borders on all four sides and wrapped text.
	 */
	private static HSSFCellStyle getStyle(Workbook workBook) {
		HSSFCellStyle style = (HSSFCellStyle) workBook.createCellStyle();
		style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		style.setBottomBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		style.setLeftBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderRight(HSSFCellStyle.BORDER_THIN);
		style.setRightBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderTop(HSSFCellStyle.BORDER_THIN);
		style.setTopBorderColor(IndexedColors.BLACK.getIndex());
		style.setWrapText(true);
		return style;
	}

	/**
	 * Copies the base style, then adds a bold font and centered alignment for column headers.
	 */
	private static HSSFCellStyle getHeaderStyle(Workbook workBook, HSSFCellStyle style) {
		HSSFCellStyle headerStyle = (HSSFCellStyle) workBook.createCellStyle();
		headerStyle.cloneStyleFrom(style);
		Font font = workBook.createFont();
		font.setBoldweight(Font.BOLDWEIGHT_BOLD);
		headerStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		headerStyle.setFont(font);
		return headerStyle;
	}

	/**
	 * Copies the base style, then adds an automatic-color font and centered alignment for the
	 * system header row.
	 */
	private static HSSFCellStyle getSysHeaderStyle(Workbook workBook, HSSFCellStyle style) {
		HSSFCellStyle headerStyle = (HSSFCellStyle) workBook.createCellStyle();
		headerStyle.cloneStyleFrom(style);
		Font font = workBook.createFont();
		font.setColor(IndexedColors.AUTOMATIC.getIndex());
		headerStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		headerStyle.setFont(font);
		return headerStyle;
	}

	/**
	 * Builds a name such as "Export-Risk_Assessment-4821.xls": the localized type label is
	 * URL-encoded as UTF-8, and the '+' that encoding puts for spaces becomes '_'.
	 */
	private static String createFileName(String objectTypeName, HttpServletRequest request) throws Exception {
		ContentType thisContentType = MetadataCache.getContentType(objectTypeName);

		String objectTypeLabel = URLEncoder.encode(I18NClient.getObjectTypeLabel(thisContentType, false, request), StandardCharsets.UTF_8.name()).replaceAll("[+]", "_");
		return new StringBuilder(ExportExcelUtil.EXPORT_LIST).append("-").append(objectTypeLabel)
				.append("-").append((new Random()).nextInt(RANDOM_INDEX + 1)).append(EXCEL_EXTENSION)
				.toString();
	}


	/**
	 * resetBuffer clears body bytes already buffered while keeping headers, so the workbook is the
	 * only content. The filename is appended unquoted to Content-Disposition.
	 */
	public static void downloadFile(String filename, Workbook content, HttpServletResponse response) throws Exception {
		response.resetBuffer();
		response.setHeader("Content-Disposition", new StringBuilder("attachment; filename=").append(filename).toString());
		response.setContentType(MIME_TYPE_EXCEL);
		try(ServletOutputStream outStream = response.getOutputStream()) {
			content.write(outStream);
			outStream.flush();
		}
	}

	/**
	 * Streams an existing file to the response with the same headers; both streams are closed by
	 * try-with-resources.
	 */
	public static void downloadFile(String filename, File workBookContent, HttpServletResponse response) throws Exception {
		response.resetBuffer();
		response.setHeader("Content-Disposition", new StringBuilder("attachment; filename=").append(filename).toString());
		response.setContentType(MIME_TYPE_EXCEL);

		try(ServletOutputStream outStream = response.getOutputStream();
				FileInputStream fileInputStream = new FileInputStream(workBookContent)) {
			IOUtils.copy(fileInputStream, outStream);
			outStream.flush();
			IOUtils.closeQuietly(fileInputStream);
		}
	}



	/**
	 * Inserts content typeId, related associations
	 * @param childViewId child view Id
	 * @param propertyTypeIds Property Type Ids
	 * @param hierOptions find resource options
	 * @param request servlet request object
	 * @return find resource options containing common relations information
	 * @throws Exception
	 */
	private static HierFindResourceOptions insertNextLevelOptions(ProfileViewId childViewId,
			List<PropertyTypeId> propertyTypeIds, HierFindResourceOptions hierOptions, HttpServletRequest request)
					throws Exception {

		// Resolves the child view and its profile object type, which supply the content type for
		// the common options and the view id for its query definitions.
		OpenpagesSession session = HttpContext.getOpenpagesSession(request);
		ObjectProfileId profileId = AdminClient.getObjectProfile(request).getObjectProfileId();
		IProfileView childView = ObjectProfileViewUtil.getView(childViewId, profileId,
				HttpContext.getOpenpagesSession(request));

		ProfileObjectType childObjectType = session.getAdminService().getObjectProfileObjectType(
				profileId, childView.getObjectTypeId());

		ExportExcelUtil.insertCommonOptions(hierOptions, childObjectType.getContentTypeId(), propertyTypeIds, request);

		//material criteria from the associated view
		QueryDefinitionListOptions qdOptions = new QueryDefinitionListOptions();
		qdOptions.setProfileViewId(childView.getViewId());
		// Only the first query definition tied to the child view is used; its criteria are added
		// to the export query.
		List<QueryDefinition> qdList = session.getSearchService().getQueryDefinitions(qdOptions);

		if (qdList != null && qdList.size() > 0) {
			HierFindResourceOptions qdHierOptions = (HierFindResourceOptions)qdList.get(0).getOptions();
			for (ContentTypeCriteria ctc : qdHierOptions.getCriteriaList()) {
				hierOptions.addCriteria(ctc);
				// Each criteria's conditions are resolved against the current user's actor and the
				// profile by FilterUtil.dealWithConditions.
				Actor actor = session.getSecurityService().getActor(session
						.getInfo().getUserName());
				for (Condition condition : ctc.getConditions()) {
					FilterUtil.dealWithConditions(condition, ctc.getContentTypeId(), actor, profileId,
							HttpContext.getAdminService(request));
				}

			}
		}

		// Path criteria come from the child view's object-type paths with no extra levels; types
		// already present from the query definition are not added twice.
		ExportExcelUtil.addContentTypeCriteria(childView, Collections.<ContentTypeId> emptyList(), hierOptions);

		//set order by
		hierOptions.getSortOrders().clear();
		String orderList = childView.getExtendedAttribute(IProfileView.AttributeType.SORT_ORDER);
		if (orderList != null) {
			// SORT_ORDER is read as comma-separated "propertyId:direction" pairs; entries without
			// exactly two parts are skipped, and the stored direction is passed on incremented by
			// 1. Example: "123:0,456:1" sorts on property 123 with 1, then on 456 with 2.
			for (String order : orderList.split(",")) {
				String[] orderComponents = order.split(":");
				if (orderComponents.length == 2) {
					hierOptions.addSortOrder(new QuerySortOrder(childObjectType.getContentTypeId(), new PropertyTypeId(
							Long.parseLong(orderComponents[0])), Integer.parseInt(orderComponents[1]) + 1));
				}
			}
		}

		addLastModifiedSorting(request, hierOptions, childObjectType.getContentTypeId());

		return hierOptions;
	}

	/**
	 * Used when the view has no child views: the query returns the type on top of the stack, its
	 * path criteria extend the view's paths with every stacked type, and only the optional
	 * last-modified sort is kept.
	 */
	private static HierFindResourceOptions insertNextLevelOptions(IProfileView parentView,
			Stack<ContentTypeId> childContentTypeIds, List<PropertyTypeId> propertyTypeIds,
			HierFindResourceOptions hierOptions, HttpServletRequest request) throws Exception {
		ExportExcelUtil.insertCommonOptions(hierOptions, childContentTypeIds.peek(), propertyTypeIds, request);

		ExportExcelUtil.addContentTypeCriteria(parentView, childContentTypeIds, hierOptions);

		hierOptions.getSortOrders().clear();
		addLastModifiedSorting(request, hierOptions, childContentTypeIds.peek());

		return hierOptions;
	}

	/**
	 * Adds one criteria per type on the view's paths unless the options already have a criteria
	 * for that type. The criteria for the returned type is set not to recurse.
	 */
	private static void addContentTypeCriteria(IProfileView view,
			Iterable<ContentTypeId> childContentTypeIds, HierFindResourceOptions hierOptions) {

		Collection<ContentTypeCriteria> pathCriteria = buildPathCriteriaList(view, childContentTypeIds);
		for (ContentTypeCriteria pathCTC : pathCriteria) {
			if (!containsCriteriaOfType(hierOptions, pathCTC)) {
				if (pathCTC.getContentTypeId().equals(hierOptions.getReturnType())) {
					pathCTC.setRecurseContentType(false);
				}
				hierOptions.addCriteria(pathCTC);
			}
		}
	}

	private static void addLastModifiedSorting(HttpServletRequest request, HierFindResourceOptions hierOptions,
			ContentTypeId contentTypeId) throws OpenpagesException {
		// Runs only when the registry flag is on (default false); the sort on "Last Modification
		// Date" from the "System Fields" bundle is appended after any sorts already present.
		if (Registry.getBooleanValue("/OpenPages/Applications/GRCM/List View/Sort By Modification Date", false)) {
			MetaDataService metaDataService = HttpContext.getOpenpagesSession(request).getMetaDataService();
			BundleTypeId bundleTypeId = metaDataService.getBundleTypeId("System Fields");
			PropertyTypeId lastModifiedPropTypeId = metaDataService.getPropertyTypeId(bundleTypeId,
					"Last Modification Date");
			hierOptions.addSortOrder(new QuerySortOrder(contentTypeId, lastModifiedPropTypeId, 2));
		}
	}




	/**
	 * Matches on content type id only, so an existing criteria for a type blocks any path criteria
	 * for the same type.
	 */
	private static boolean containsCriteriaOfType(HierFindResourceOptions options, ContentTypeCriteria criteria) {
		for (ContentTypeCriteria ctc : options.getCriteriaList()) {
			if (criteria.getContentTypeId().equals(ctc.getContentTypeId()))
				return true;
		}
		return false;
	}

	/**
	 * Turns content type ids into the numeric strings used in slash-separated paths.
	 */
	private static Function<ContentTypeId, String> contentTypeIdToId = new Function<ContentTypeId,String>() {
		@Override
		public String apply(ContentTypeId contentTypeId) {
			return String.valueOf(contentTypeId.getId());
		}
	};

	private static final Joiner JOINER_SLASH = Joiner.on('/').skipNulls();
	/**
	 * Splitting drops empty segments and trims whitespace, so "10//20 " yields "10" and "20".
	 */
	private static final Splitter SPLITTER_SLASH = Splitter.on('/').omitEmptyStrings().trimResults();

	/**
	 * Builds one criteria per type id on the view's paths, each type's parent associations being
	 * the ids that come just before it in any path. Example: paths "10/20,10/30" with extra [40]
	 * become 10/20/40 and 10/30/40, so 40 gets parents 20 and 30, and 20 and 30 get parent 10.
	 */
	private static Collection<ContentTypeCriteria> buildPathCriteriaList(IProfileView view, Iterable<ContentTypeId> extra) {
		String pathList = com.openpages.apps.service.util.ObjectProfileUtil.getObjectTypePaths(view);
		if (pathList == null) { // view has no paths defined
			return Collections.emptyList();
		}

		Map<ContentTypeId, ContentTypeCriteria> ctcMap = new HashMap<>();
		for (String path : pathList.split(",")) {
			ContentTypeId parentId = null;
			// The extra ids are appended to every path, so each branch leads to the same extra
			// types.
			path = JOINER_SLASH.join(Iterables.concat(SPLITTER_SLASH.split(path), Iterables.transform(extra, contentTypeIdToId)));
			for (String ctStr : SPLITTER_SLASH.split(path)) {
				// Segments must be numeric ids; anything else throws NumberFormatException from
				// Long.parseLong.
				ContentTypeId ctId = new ContentTypeId(Long.parseLong(ctStr));
				if (!ctcMap.containsKey(ctId)) {
					ctcMap.put(ctId, new ContentTypeCriteria(ctId));
				}
				if (parentId != null && !ctcMap.get(ctId).getParentAssociations().contains(parentId)) {
					ctcMap.get(ctId).addParentAssociation(parentId);
				}
				parentId = ctId;
			}
		}
		// The values come from a HashMap, so the criteria order is not fixed.
		return ctcMap.values();
	}

	/**
	 * Prepares options for the first page of a query returning contentTypeId: 500 results per
	 * page, a total count, the selected reporting period, custom properties and locks.
	 */
	private static HierFindResourceOptions insertCommonOptions(HierFindResourceOptions findResourceOptions,
			ContentTypeId contentTypeId, List<PropertyTypeId> propertyTypeIds, HttpServletRequest request) {
		findResourceOptions.setPagingOn(true);
		findResourceOptions.setResultsPerPage(500);
		findResourceOptions.setPageNum(1);
		findResourceOptions.setIncludeTotalCount(true);
		findResourceOptions.setCheckAclFor(1);

		LabelId reportingPeriodId = ResourceClient.getReportingPeriodSelection(request);
		findResourceOptions.setLabelId(reportingPeriodId);
		findResourceOptions.setIncludeCustomProperties(true);
		findResourceOptions.setIncludeLocks(true);

		
		ContentType cType = MetadataCache.getContentType(contentTypeId);
		if (findResourceOptions instanceof HierFindResourceOptions) {
			// This condition is added only for types whose getType() is 1; any failure, including
			// a missing criteria for the type, is caught and the query continues without it.
			if (cType.getType() == 1) {
				HierFindResourceOptions hierOptions = findResourceOptions;
				ContentTypeCriteria ctCriteria = hierOptions.getCriteria(contentTypeId);
				try {
					// exclude objects stored under the FastMap templates folder
					PropertyType pType = BundlePropertyUtil.getPropertyType("Location", "System Fields", request);
					ctCriteria.addCondition(new SimpleCondition(pType.getPropertyTypeId(),
							11, "/Templates/FastMap%"));
				} catch (Exception e) {
					// Continue
				}
			}
		}
		findResourceOptions.setReturnType(contentTypeId);

		// The requested property ids are filtered, and the enum properties of the type are added
		// before they are set as return properties.
		List<PropertyTypeId> queryPropertyIds = getQueryProperties(cType, propertyTypeIds);

		findResourceOptions.setReturnProperties(queryPropertyIds);

		return findResourceOptions;
	}
	/**
	 * Keeps the requested ids except properties with data type 11 whose length qualifier is not 1,
	 * then appends every enum-type property from each of the type's bundles.
	 */
	private static List<PropertyTypeId> getQueryProperties(ContentType objectType, List<PropertyTypeId> propertyTypeIds) {
		List<PropertyTypeId> pTypeIds = new ArrayList<>();
		for (PropertyTypeId pTypeId: propertyTypeIds) {
			PropertyType pType = MetadataCache.getPropertyType(pTypeId);
			if (pType.getDataType() == 11 &&
					pType.getLengthQualifier() != 1) {
				// noop
			} else {
				pTypeIds.add(pTypeId);
			}
		}
		List<BundleType> bTypes = objectType.getBundleTypes();
		for (BundleType bType: bTypes) {
			for (PropertyType pType: bType.getPropertyTypes()) {
				if (ObjectPropertyUtil.isEnumMetadataType(pType)) {
					pTypeIds.add(pType.getPropertyTypeId());
				}
			}
		}
		return pTypeIds;

	}
}
