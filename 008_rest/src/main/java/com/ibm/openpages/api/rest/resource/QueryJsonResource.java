package com.ibm.openpages.api.rest.resource;

import com.ibm.openpages.api.marshalling.QueryResultType;
import com.ibm.openpages.api.marshalling.QueryType;
import com.ibm.openpages.api.query.IPage;
import com.ibm.openpages.api.query.IQuery;
import com.ibm.openpages.api.query.IResultSetRow;
import com.ibm.openpages.api.query.ITabularResultSet;
import com.ibm.openpages.api.rest.resource.utils.RowEntry;
import com.ibm.openpages.api.service.IQueryService;
import com.ibm.openpages.api.service.IServiceFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.wink.common.annotations.Workspace;
import org.apache.wink.common.internal.uri.UriEncoder;
import org.apache.wink.common.model.synd.SyndLink;
import org.apache.wink.server.utils.LinkBuilders;

/**
 * Query rest resource. 
 */
@Workspace(workspaceTitle = "OpenPages", collectionTitle = "query")
@Path("/query")
public class QueryJsonResource extends BaseResource
{
	/**
	 * Builds a query.
	 * 
	 * @param request The HTTP servlet request.
	 * @param response The HTTP servlet response.
	 * @param sqlStatement The SQL statement.
	 * @return The query.
	 */
	protected IQuery buildQuery(
			final HttpServletRequest request, 
			final HttpServletResponse response,
			final String sqlStatement)
	{
		// Queries are built from the service factory of the current request.
		IServiceFactory factory = getServiceFactory(request, response);
		
		IQueryService queryService = factory.createQueryService();
		
		IQuery query = queryService.buildQuery(sqlStatement);
		
		return query;
	}

	/**
	 * Gets the page iterator.
	 * 
	 * @param skipCount	The skip count.
	 * @param query	The query to page through.
	 * @return The page iterator.
	 */
	protected Iterator<IPage> pageIterator(
			final int skipCount, 
			final IQuery query) 
	{
		// Rows start after skipCount. Page size and the other settings must already be set on the
		// query before this call.
		ITabularResultSet resultset = query.fetchRows(skipCount);
		return resultset.getPages().iterator();
	}
	
	/**
	 * Builds references where the user can navigate through the results.
	 * 
	 * @param linkBuilders The link builders.
	 * @param syndLinks The array where the links will be written.
	 * @param mediaType	The media type.
	 * @param sqlStatement The SQL statement.
	 * @param skipCount The skip count.
	 * @param pageSize The page size.
	 * @param isCurrentPageEmpty Is the current page empty.
	 * @param hasNextPage	Does the query have a next page.
	 */
	protected void paginationLinks(
			final LinkBuilders linkBuilders,
			final List<SyndLink> syndLinks, 
			final MediaType mediaType,
			final String sqlStatement, 
			final int skipCount, 
			final int pageSize, 
			final boolean isCurrentPageEmpty, 
			final boolean hasNextPage) 
	{
		// escape percent signs in the statement before it is used as a query parameter
		String sqlEncoded = sqlStatement.replace("%", UriEncoder.encodeString("%"));

		// The system links repeat the current skipCount and statement, so the current page can be
		// requested again.
		linkBuilders.createSystemLinksBuilder().
			relativize(true). // to make the linkBuilder create relative links (rather than absolute links) in the queryLink field
			queryParam("skipCount", String.valueOf(skipCount)).
			queryParam("q", sqlEncoded).
			build(syndLinks);
		
		// The "first" link is added only when a page came back at the current offset.
		if (!isCurrentPageEmpty) {
			
			linkBuilders.createSingleLinkBuilder().
				rel("first").
				type(mediaType).
				relativize(true).
				queryParam("skipCount", "0").
				queryParam("q", sqlEncoded).
				build(syndLinks);
		}
		
		// For example, skipCount 120 with pageSize 50 gives a "prev" offset of 70. skipCount 40
		// gives -10, so no "prev" link is added.
		int prevCount = skipCount - pageSize;
		
		if (prevCount >= 0) {
			
			linkBuilders.createSingleLinkBuilder().
				rel("prev").
				type(mediaType).
				relativize(true).
				queryParam("skipCount", String.valueOf(prevCount)).
				queryParam("q", sqlEncoded).
				build(syndLinks);
		}
		
		if (hasNextPage) {
			
			// For example, skipCount 100 with pageSize 50 gives a "next" offset of 150.
			int nextCount = skipCount + pageSize;
			
			linkBuilders.createSingleLinkBuilder().
				rel("next").
				type(mediaType).
				relativize(true).
				queryParam("skipCount", String.valueOf(nextCount)).
				queryParam("q", sqlEncoded).
				build(syndLinks);
		}
	}
	
	/**
	 * Does the query as JSON.
	 * 
	 * @param request The HTTP servlet request.
	 * @param response The HTTP servlet response.
	 * @param linkBuilders The link builders.
	 * @param sqlStatement The SQL statement.
	 * @param skipCount The skip count.
	 * @param caseInsensitive Is the query case insensitive.
	 * @param pageSize The page size.
	 * @param maxRows The max rows.
	 * @param honorPrimary Should the query honor primary.
	 * @param includeLinks Should links be included in the result.
	 * 
	 * @return The JSON results.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public QueryResultType queryJson(
			final @Context HttpServletRequest request, 
			final @Context HttpServletResponse response,
			final @Context LinkBuilders linkBuilders,
			@QueryParam("q") final String sqlStatement, 
			@DefaultValue("0") @QueryParam("skipCount") final int skipCount,
			@DefaultValue("false") @QueryParam("caseInsensitive") final boolean caseInsensitive,
			@DefaultValue("50") @QueryParam("pageSize") final int pageSize,
			@DefaultValue("0") @QueryParam("maxRows") final int maxRows,
			@DefaultValue("false") @QueryParam("honorPrimary") final boolean honorPrimary,
			@DefaultValue("true") @QueryParam("includeLinks") final boolean includeLinks) 
					throws Exception 
	{
		IQuery query = buildQuery(request, response, sqlStatement);
		// All settings are applied before pageIterator fetches rows, since fetching uses them.
		query.setCaseInsensitive(caseInsensitive);
		query.setPageSize(pageSize);
		query.setMaxRows(maxRows);
		query.setHonorPrimary(honorPrimary);
		
		Iterator<IPage> iterator = pageIterator(skipCount, query);
		// Only the first page from the offset is returned. Whether the iterator has another page
		// decides the "next" link.
		IPage page = iterator.hasNext() ? iterator.next() : null;

		List<SyndLink> syndLinks = new ArrayList<SyndLink>();
		
		if (includeLinks) {
			
			paginationLinks(
					linkBuilders,
					syndLinks,
					MediaType.APPLICATION_JSON_TYPE, 
					sqlStatement, 
					skipCount, 
					query.getPageSize(),
					page == null,
					iterator.hasNext());			
		}
		
		QueryResultType qrt = new QueryResultType();
		
		// Links are attached even when the list is empty or includeLinks is false.
		addLinks(syndLinks, qrt);
		
		// With no page at the offset, the result carries no rows.
		if (page != null) {
			
			for (IResultSetRow row : page) {
				
				RowEntry rowEntry = new RowEntry(row, linkBuilders);
				
				qrt.getRows().add(rowEntry.getType());
			}			
		}
			
		return qrt;
	}
	
	/**
	 * Does the query as JSON (POST).
	 * 
	 * @param queryType The query type.
	 * @param request The HTTP servlet request.
	 * @param response The HTTP servlet response.
	 * @param linkBuilders The link builders.
	 * 
	 * @return The JSON results.
	 */
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public QueryResultType queryJson(
			final QueryType queryType,
			final @Context HttpServletRequest request, 
			final @Context HttpServletResponse response,
			final @Context LinkBuilders linkBuilders) 
					throws Exception 
	{
		String statement = queryType.getStatement();
		// Absent fields get the same defaults as the GET parameters: skipCount 0, pageSize 50,
		// maxRows 0.
		int skipCount = queryType.getSkipCount() == null ? 0 : queryType.getSkipCount();
		boolean caseInsensitive = queryType.isCaseInsensitive();
		int pageSize = queryType.getPageSize() == null ? 50 : queryType.getPageSize();
		int maxRows = queryType.getMaxRows() == null ? 0 : queryType.getMaxRows();
		boolean honorPrimary = queryType.isHonorPrimary();
		// includeLinks arrives as text. When absent it defaults to true. Otherwise only "true", in
		// any case, enables links.
		boolean includeLinks = queryType.getIncludeLinks() == null ? true : Boolean.parseBoolean(queryType.getIncludeLinks());
		
		QueryResultType qrt = queryJson(
				request, 
				response, 
				linkBuilders, 
				statement,
				skipCount,
				caseInsensitive,
				pageSize,
				maxRows,
				honorPrimary,
				includeLinks);
		
		return qrt;
	}	
}
