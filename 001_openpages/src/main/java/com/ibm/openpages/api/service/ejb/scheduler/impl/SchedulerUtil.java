/*
 * Converts the find-option objects of the scheduler API into persistence filters. Each of the
 * three static builders collects equality conditions in a Criteria and attaches it to a new
 * filter. It then copies the paging options: start row, last row and a maximum row count derived
 * from maxResults, followed by an optional sort order. The two job builders produce a
 * ScheduleJobFilter distinguished by its query name, while the instance builder produces a
 * SchedulerJobInstanceFilter. The methods hold no state and depend only on their argument.
 */
package com.ibm.openpages.api.service.ejb.scheduler.impl;

import com.ibm.openpages.api.scheduler.IScheduleJobFindOptions;
import com.ibm.openpages.api.scheduler.ISchedulerJobInstanceFindOptions;
import com.openpages.aurora.service.persistence.Criteria;
import com.openpages.aurora.service.persistence.PersistenceUtil;
import com.openpages.aurora.service.persistence.filter.ScheduleJobFilter;
import com.openpages.aurora.service.persistence.filter.SchedulerJobInstanceFilter;
import com.openpages.sdk.util.StringUtil;

/**
 * Helper methods
 * 
 */
public class SchedulerUtil
{
	public static ScheduleJobFilter createScheduleJobFilter( IScheduleJobFindOptions findOptions )
	{
		// The name passed here is the only difference in construction from
		// createScheduleJobSchedFilter, which builds the same filter type under another name.
		ScheduleJobFilter filter = new ScheduleJobFilter( "findScheduleJobDetail" ); //$NON-NLS-1$
		Criteria criteria = new Criteria();

		// Text criteria are added only for values StringUtil.isGood accepts, and they go through
		// objectToWhereClauseValue before being used as where-clause values.
		if ( StringUtil.isGood( findOptions.getJobName() ) )
		{
			criteria.addCondition( "name", "=", //$NON-NLS-1$
				PersistenceUtil.getDataTypeUtil().objectToWhereClauseValue( findOptions.getJobName() ) );
		}
		if ( StringUtil.isGood( findOptions.getCategory() ) )
		{
			criteria.addCondition( "category", "=", //$NON-NLS-1$
				PersistenceUtil.getDataTypeUtil().objectToWhereClauseValue( findOptions.getCategory() ) );
		}

		if ( StringUtil.isGood( findOptions.getJobClass() ) )
		{
			criteria.addCondition( "class", "=", //$NON-NLS-1$
				PersistenceUtil.getDataTypeUtil().objectToWhereClauseValue( findOptions.getJobClass() ) );
		}

		// The enabled and disabled flags map to the isDisabled column: only disabled gives 'Y',
		// only enabled gives 'N', both add no condition, and neither adds both conditions.
		if ( findOptions.getIncludeDisabledJobs() && !findOptions.getIncludeEnabledJobs() )
		{
			criteria.addCondition( "isDisabled", "=", "'Y'" );
		}
		if ( !findOptions.getIncludeDisabledJobs() && findOptions.getIncludeEnabledJobs() )
		{
			criteria.addCondition( "isDisabled", "=", "'N'" );
		}
		if ( !findOptions.getIncludeDisabledJobs() && !findOptions.getIncludeEnabledJobs() )
		{
			criteria.addCondition( "isDisabled", "=", "'Y'" );
			criteria.addCondition( "isDisabled", "=", "'N'" );
		}

		filter.setFilter( criteria );

		if ( findOptions.getIsPagingOn() )
		{
			filter.setIsPagingEnabled( true );
		}

		// set starting row
		if ( findOptions.getReturnStartRow() > -1 )
		{
			filter.setStartRow( findOptions.getReturnStartRow() );
		}
		else
		{
			// Any start row of -1 or below means starting at row 0.
			filter.setStartRow( 0 );
		}
		// set last row
		if ( findOptions.getReturnLastRow() > -1 )
		{
			filter.setLastRow( findOptions.getReturnLastRow() );
		}
		else
		{
		    // With no last row given, the last row equals maxResults; for example, start -1, last
		    // -1 and maxResults 50 give startRow 0, lastRow 50 and maxRows 50.
		    filter.setLastRow( findOptions.getMaxResults() );
		}

		// figure out what to return

		boolean returnMaxResults = findOptions.getMaxResults() != Integer.MAX_VALUE;

		// maxRows is set only when maxResults differs from Integer.MAX_VALUE; in that case lastRow
		// may still receive MAX_VALUE from the branch above.
		if ( returnMaxResults )
		{
			filter.setMaxRows( findOptions.getMaxResults() );
		}

		Criteria sortOrder = new Criteria();

		// A sort order is attached only when a sort field is given; otherwise none is set here.
		if ( findOptions.getSortFieldName() != null )
		{
			sortOrder.setOrderBy( findOptions.getSortFieldName(), findOptions.getSortDirection().toString() );
			filter.setSortOrder( sortOrder );
		}

		return filter;
	}

	public static SchedulerJobInstanceFilter createSchedulerJobInstanceFilter( ISchedulerJobInstanceFindOptions findOptions )
	{
		SchedulerJobInstanceFilter filter = new SchedulerJobInstanceFilter();

		Criteria criteria = new Criteria();
		if ( findOptions.getJobId() != null )
		{
			// The job Id is used through toString, without objectToWhereClauseValue, unlike the
			// text fields.
			criteria.addCondition( "schdJobId", "=", //$NON-NLS-1$
				findOptions.getJobId().toString() );
		}
		if ( StringUtil.isGood( findOptions.getCategory() ) )
		{
			criteria.addCondition( "category", "=", //$NON-NLS-1$
				PersistenceUtil.getDataTypeUtil().objectToWhereClauseValue( findOptions.getCategory() ) );
		}
		// When getIsManual is true, only instances whose schdJobScheduleId is null match; when
		// false, no condition is added on that column.
		if ( findOptions.getIsManual() )
		{
			criteria.addCondition( "schdJobScheduleId", "is", //$NON-NLS-1$
				"null" );
		}

		filter.setFilter( criteria );

		if ( findOptions.getIsPagingOn() )
		{
			filter.setIsPagingEnabled( true );
		}

		// set starting row
		if ( findOptions.getReturnStartRow() > -1 )
		{
			filter.setStartRow( findOptions.getReturnStartRow() );
		}
		else
		{
			filter.setStartRow( 0 );
		}
		// set last row
		if ( findOptions.getReturnLastRow() > -1 )
		{
			filter.setLastRow( findOptions.getReturnLastRow() );
		}
		else
		{
		    filter.setLastRow( findOptions.getMaxResults() );
		}

		// figure out what to return

		boolean returnMaxResults = findOptions.getMaxResults() != Integer.MAX_VALUE;

		if ( returnMaxResults )
		{
			filter.setMaxRows( findOptions.getMaxResults() );
		}

		Criteria sortOrder = new Criteria();

		if ( findOptions.getSortFieldName() != null )
		{
			sortOrder.setOrderBy( findOptions.getSortFieldName(), findOptions.getSortDirection().toString() );
		}
		else
		{
			// Unlike the two job filters, instance filters always get a sort order, defaulting to
			// modifiedDate descending.
			sortOrder.setOrderBy( "modifiedDate", "desc" ); //$NON-NLS-1$
		}
		filter.setSortOrder( sortOrder );

		return filter;
	}

	public static ScheduleJobFilter createScheduleJobSchedFilter( IScheduleJobFindOptions findOptions )
	{
		// Uses the same paging and sorting rules as createScheduleJobFilter, but filters by
		// category, class and job Id, never by name or enabled state.
		ScheduleJobFilter filter = new ScheduleJobFilter( "findScheduleJobSched" ); //$NON-NLS-1$
		Criteria criteria = new Criteria();

		if ( StringUtil.isGood( findOptions.getCategory() ) )
		{
			criteria.addCondition( "category", "=", //$NON-NLS-1$
				PersistenceUtil.getDataTypeUtil().objectToWhereClauseValue( findOptions.getCategory() ) );
		}

		if ( StringUtil.isGood( findOptions.getJobClass() ) )
		{
			criteria.addCondition( "class", "=", //$NON-NLS-1$
				PersistenceUtil.getDataTypeUtil().objectToWhereClauseValue( findOptions.getJobClass() ) );
		}

		if ( findOptions.getJobId() != null )
		{
			criteria.addCondition( "schdJobId", "=", //$NON-NLS-1$
				findOptions.getJobId().toString() );
		}

		filter.setFilter( criteria );

		if ( findOptions.getIsPagingOn() )
		{
			filter.setIsPagingEnabled( true );
		}

		// set starting row
		if ( findOptions.getReturnStartRow() > -1 )
		{
			filter.setStartRow( findOptions.getReturnStartRow() );
		}
		else
		{
			filter.setStartRow( 0 );
		}
		// set last row
		if ( findOptions.getReturnLastRow() > -1 )
		{
			filter.setLastRow( findOptions.getReturnLastRow() );
		}
		else
		{
		    filter.setLastRow( findOptions.getMaxResults() );
		}

		// figure out what to return

		boolean returnMaxResults = findOptions.getMaxResults() != Integer.MAX_VALUE;

		if ( returnMaxResults )
		{
			filter.setMaxRows( findOptions.getMaxResults() );
		}

		Criteria sortOrder = new Criteria();

		if ( findOptions.getSortFieldName() != null )
		{
			sortOrder.setOrderBy( findOptions.getSortFieldName(), findOptions.getSortDirection().toString() );
			filter.setSortOrder( sortOrder );
		}

		return filter;
	}
}
